package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

public class BikingTips {

	/**
	 * All fields start as "", so a key missing from the JSON leaves "" and not null. An explicit
	 * JSON null still sets null.
	 */
	@SerializedName("tip_id")
	private String tipId = "";

	/**
	 * There is no SerializedName here, so the JSON key is the field name, "country".
	 */
	private String country = "";

	@SerializedName("tip_title")
	private String tipTitle = "";

	@SerializedName("tip_category")
	private String tipCategory = "";

	@SerializedName("tip_description")
	private String tipDescription = "";

	/**
	 * @return the country
	 */
	public String getCountry() {
		return country;
	}

	/**
	 * @param country
	 *            the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @return the tipId
	 */
	public String getTipId() {
		return tipId;
	}

	/**
	 * @param tip_id
	 *            the tipId to set
	 */
	public void setTipId(String tip_id) {
		this.tipId = tip_id;
	}

	/**
	 * @return the tipTitle
	 */
	public String getTipTitle() {
		return tipTitle;
	}

	/**
	 * @param tip_title
	 *            the tipTitle to set
	 */
	public void setTipTitle(String tip_title) {
		this.tipTitle = tip_title;
	}

	/**
	 * @return the tipCategory
	 */
	public String getTipCategory() {
		return tipCategory;
	}

	/**
	 * @param tip_category
	 *            the tipCategory to set
	 */
	public void setTipCategory(String tip_category) {
		this.tipCategory = tip_category;
	}

	/**
	 * @return the tipDescription
	 */
	public String getTipDescription() {
		return tipDescription;
	}

	/**
	 * @param tip_description
	 *            the tipDescription to set
	 */
	public void setTipDescription(String tip_description) {
		this.tipDescription = tip_description;
	}

}
