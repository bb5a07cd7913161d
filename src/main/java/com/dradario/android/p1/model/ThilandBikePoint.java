/*
 * Maps one Thai store JSON object onto string fields through SerializedName keys, with the owner's
 * name in three parts and updatedAt read into a Date; there is no logic beyond the accessors. Its
 * names do not line up with BikePoints (storeName against shopName, ownerFirstName against
 * firstName), so code moving data between the two has to pair them explicitly.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Gson model of a Thai bike point (store), as stored in Store_Thai.
 */
public class ThilandBikePoint {

	@SerializedName("parent_id")
	private String parentId;

	@SerializedName("district")
	private String district;

	/**
	 * state, town and pinCode have getters but no setters, so outside Gson they stay null.
	 */
	@SerializedName("state")
	private String state;

	@SerializedName("town")
	private String town;

	@SerializedName("store_name")
	private String storeName;

	@SerializedName("address1")
	private String address1;

	@SerializedName("address2")
	private String address2;

	@SerializedName("phone1")
	private String phone1;

	@SerializedName("phone2")
	private String phone2;

	@SerializedName("pin_code")
	private String pinCode;

	@SerializedName("owner_first_name")
	private String ownerFirstName;

	@SerializedName("owner_middle_name")
	private String ownerMiddleName;

	@SerializedName("owner_last_name")
	private String ownerLastName;

	/**
	 * A date string the Gson instance cannot parse makes fromJson throw JsonSyntaxException.
	 */
	@SerializedName("updatedAt")
	private Date updatedAt;

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getState() {
		return state;
	}

	public String getTown() {
		return town;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getPinCode() {
		return pinCode;
	}

	public String getOwnerFirstName() {
		return ownerFirstName;
	}

	public void setOwnerFirstName(String ownerFirstName) {
		this.ownerFirstName = ownerFirstName;
	}

	public String getOwnerMiddleName() {
		return ownerMiddleName;
	}

	public void setOwnerMiddleName(String ownerMiddleName) {
		this.ownerMiddleName = ownerMiddleName;
	}

	public String getOwnerLastName() {
		return ownerLastName;
	}

	public void setOwnerLastName(String ownerLastName) {
		this.ownerLastName = ownerLastName;
	}

	/**
	 * No setter exists, so a missing updatedAt key leaves this null.
	 */
	public Date getUpdatedAt() {
		return updatedAt;
	}
}
