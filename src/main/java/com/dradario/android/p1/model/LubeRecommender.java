package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/*
 * This class is the model for the lube recommendation details.
 */

public class LubeRecommender {

	/**
	 * Gson maps these capitalised fields by their annotated keys, so the Java names do not need to
	 * match the payload.
	 */
	@SerializedName("id")
	private String Id;

	@SerializedName("bike_manufacturer")
	private String Brand;

	@SerializedName("bike_model")
	private String Model;

	/**
	 * The JSON key is spelt "viscocity" and must stay that way to match the payload, even though
	 * the Java field is spelt "Viscosity".
	 */
	@SerializedName("viscocity")
	private String Viscosity;

	@SerializedName("recommendation")
	private String Oil_Recommendation;

	@SerializedName("reference_url")
	private String Reference_URL;

	/**
	 * This image URL and the reference URL are kept as strings and are not checked for a valid
	 * format.
	 */
	@SerializedName("image_url")
	private String Lube_img_url;

	/**
	 * This is a Date, so Gson has to parse "updatedAt" with its configured date format; a value it
	 * cannot parse makes the whole object fail to parse.
	 */
	@SerializedName("updatedAt")
	private java.util.Date Updated_at;

	/*
	 * Default CONSTRUCTOR
	 */
	public LubeRecommender() {
	}

	/*
	 * Get the lube id
	 * 
	 * @return id - String
	 */
	public String getId() {
		return Id;
	}

	/*
	 * Set the lube id
	 * 
	 * @return void
	 */
	public void setId(String id) {
		this.Id = id;
	}

	/*
	 * Get the bike brand for which the lube is recommended
	 * 
	 * @return bike brand - String
	 */
	public String getBrand() {
		return Brand;
	}

	/*
	 * Set the bike brand for which the lube is recommended
	 * 
	 * @return void
	 */
	public void setBrand(String brand) {
		this.Brand = brand;
	}

	/*
	 * Get the bike model for which the lube is recommended
	 * 
	 * @return bike model - String
	 */
	public String getModel() {
		return Model;
	}

	/*
	 * Set the bike model for which the lube is recommended
	 * 
	 * @return void
	 */
	public void setModel(String model) {
		this.Model = model;
	}

	/*
	 * Get the lube viscosity recommended
	 * 
	 * @return viscosity - String
	 */
	public String getViscosity() {
		return Viscosity;
	}

	/*
	 * Set the lube viscosity recommended
	 * 
	 * @return void
	 */
	public void setViscosity(String viscosity) {
		this.Viscosity = viscosity;
	}

	/*
	 * Get the lube Oil Recommendation
	 * 
	 * @return Oil Recommendation- String
	 */
	public String getOil_Recommendation() {
		return Oil_Recommendation;
	}

	/*
	 * Set the lube Oil Recommendation
	 * 
	 * @return void
	 */
	public void setOil_Recommendation(String oil_Recommendation) {
		this.Oil_Recommendation = oil_Recommendation;
	}

	/*
	 * Get the lube Reference URL
	 * 
	 * @return Reference URL- String
	 */
	public String getReference_URL() {
		return Reference_URL;
	}

	/*
	 * Set the lube Reference URL
	 * 
	 * @return void
	 */
	public void setReference_URL(String reference_URL) {
		Reference_URL = reference_URL;
	}

	/*
	 * Get the lube image URL
	 * 
	 * @return Lube image URL- String
	 */
	public String getLube_img_url() {
		return Lube_img_url;
	}

	/*
	 * Set the lube image URL
	 * 
	 * @return void
	 */
	public void setLube_img_url(String lube_img_url) {
		this.Lube_img_url = lube_img_url;
	}

	/*
	 * Get the updated date and time
	 * 
	 * @return updatedAt- Date
	 */
	public java.util.Date getUpdated_at() {
		return Updated_at;
	}

	/*
	 * Set the updated date and time
	 * 
	 * @return void
	 */
	public void setUpdated_at(java.util.Date updated_at) {
		this.Updated_at = updated_at;
	}

}
