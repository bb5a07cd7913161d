/*
 * Holds coupon data that Gson maps to and from JSON, with each accessor touching a single field
 * and no checks.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

public class CouponCode {

	@SerializedName("Coupon_code")
	private String Coupon_code;

	/**
	 * The JSON key user_coupanDate differs from the Java name, so payloads must use the key as
	 * spelled.
	 */
	@SerializedName("user_coupanDate")
	private String Coupon_date;

	@SerializedName("user_coupan")
	private String user_coupon;

	public String getCoupon_date() {
		return Coupon_date;
	}

	public void setCoupon_date(String coupon_date) {
		Coupon_date = coupon_date;
	}

	public String getCoupon_code() {
		return Coupon_code;
	}

	public void setCoupon_code(String coupon_code) {
		Coupon_code = coupon_code;
	}

	public String getUserCoupon() {
		return user_coupon;
	}

	public void setUserCoupon(String strUserCoupon) {
		this.user_coupon = strUserCoupon;
	}

	@SerializedName("user_id")
	private String user_id;

	public String getUserId() {
		return user_id;
	}

	public void setUserId(String strUserId) {
		this.user_id = strUserId;
	}

	/**
	 * Kept as a String, so the used flag arrives as text and is not parsed here.
	 */
	@SerializedName("user_coupanUsed")
	private String user_coupanUsed;

	public String getUser_CoupanUsed() {
		return user_coupanUsed;
	}

	public void setUser_CoupanUsed(String strUser_Coupon_Used_Flag) {
		this.user_coupanUsed = strUser_Coupon_Used_Flag;
	}

}
