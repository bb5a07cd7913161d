package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * This class represents attributes of a CheckList object
 * 
 */

public class CheckList {

	/**
	 * The keys here are capitalised ("Id", "Title", "Description") and must match the payload
	 * exactly.
	 */
	@SerializedName("Id")
	private String checkListId ="";

	@SerializedName("Title")
	private String checkListText ="";

	@SerializedName("Description")
	private String Description ="";
	
	/**
	 * Get Description of CheckList
	 * @return <code>Description</code> - String: Description of CheckList
	 */
	public String getDescription() {
		return Description;
	}

	/**
	 * Set Description of CheckList
	 * @param strDescription - String: Description of CheckList
	 * @return void
	 */
	public void setDescription(String strDescription) {
		Description = strDescription;
	}

	/**
	 * Get check-list id
	 * @return <code>checkListId</code> - checklist id
	 */
	public String getCheckListId() {
		return checkListId;
	}

	/**
	 * Set checklist id
	 * @param checkListId
	 * @return void
	 */
	public void setCheckListId(String checkListId) {
		this.checkListId = checkListId;
	}

	/**
	 * Get checklist text
	 * @return <code>checkListText</code> - String: Checklist text
	 */
	public String getCheckListText() {
		return checkListText;
	}

	/**
	 * Set checklist text
	 * @param <code>checkListText</code> - String: Checklist text
	 * @return void
	 */
	public void setCheckListText(String checkListText) {
		this.checkListText = checkListText;
	}
}
