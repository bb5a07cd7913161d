/*
 * Holds one bike point's shop, address, phone, owner-name and location values as strings plus a
 * Date, with plain accessors and no other logic. It carries no serialization annotations, so a
 * Gson or other reflective mapper would match JSON keys to the field names as written, such as
 * bikepoint_id and middaleName.
 */
package com.dradario.android.p1.model;

import java.util.Date;

/**
 * A bike point (store) of India or Indonesia, as stored in Store / Store_Indo.
 */
public class BikePoints {

	private String shopParentId;

	/**
	 * Has a setter but no getter in this class.
	 */
	private String bikepoint_id;

	private String shopName;

	private String addressLine1;

	private String addressLine2;

	private String townName;

	/**
	 * Has a getter but no setter, so it stays null unless filled reflectively.
	 */
	private String townCode;

	private String district;

	private String stateName;

	/**
	 * Phone numbers and pinCode are Strings, so a leading zero survives where a numeric type would
	 * drop it.
	 */
	private String phone1;

	private String phone2;

	private String pinCode;

	private String firstName;

	private String middaleName;

	private String lastName;

	private String location;

	/**
	 * Like stateName, this can be set here but has no getter.
	 */
	private String stdCode;

	/**
	 * Only a getter exists, so callers must expect null unless a reflective mapper filled it.
	 */
	private Date updated_at;

	public String getShopParentId() {
		return shopParentId;
	}

	public void setShopParentId(String shopParentId) {
		this.shopParentId = shopParentId;
	}

	public void setBikepoint_id(String bikepoint_id) {
		this.bikepoint_id = bikepoint_id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getTownName() {
		return townName;
	}

	public void setTownName(String townName) {
		this.townName = townName;
	}

	public String getTownCode() {
		return townCode;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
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

	public void setPinCode(String pinCode) {
		this.pinCode = pinCode;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getMiddaleName() {
		return middaleName;
	}

	public void setMiddaleName(String middaleName) {
		this.middaleName = middaleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStdCode(String stdCode) {
		this.stdCode = stdCode;
	}

	public Date getUpdated_at() {
		return updated_at;
	}
}
