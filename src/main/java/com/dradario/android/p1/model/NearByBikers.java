package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson fills this class from the keys "name", "lattitude", "longitude", "profile_id", "distance"
 * and "picture_url".
 */
public class NearByBikers {
	
	@SerializedName("name")
	private String nearby_biker_nane;
	
	/**
	 * The JSON key is spelt "lattitude" and must stay that way to match the payload.
	 */
	@SerializedName("lattitude")
	private String nearby_biker_lattitude;
	
	/**
	 * Both coordinates are kept as strings, so they must be parsed before use in map or distance
	 * calculations, and that parsing must allow for null or non-numeric values.
	 */
	@SerializedName("longitude")
	private String nearby_biker_longitude;
	
	@SerializedName("profile_id")
	private String profile_Id;
	
	/**
	 * The distance is a string with no unit stated in this class, so it must be parsed before any
	 * comparison or sorting.
	 */
	@SerializedName("distance")
	private String nearby_biker_distance;
	
	/**
	 * This maps to the "picture_url" key, and the getter and setter are named after the Java
	 * field, not the key.
	 */
	@SerializedName("picture_url")
	private String biker_img_url;

	/**
	 * @return <code>nearby_biker_name</code> - String: gives the name of the
	 *         biker who is our neighbourhood
	 */
	public String getNearby_biker_nane() {
		return nearby_biker_nane;
	}

	/**
	 * @param <code>setNearby_biker_nane</code> - Sets the name of the biker who
	 *            is our neighbourhood
	 * @return void
	 */
	public void setNearby_biker_nane(String nearby_biker_nane) {
		this.nearby_biker_nane = nearby_biker_nane;
	}

	/**
	 * @return <code>getNearby_biker_lattitude</code> - String: gives the
	 *         lattitude of the biker who is in our neighbourhood
	 */
	public String getNearby_biker_lattitude() {
		return nearby_biker_lattitude;
	}

	/**
	 * @param <code>setNearby_biker_lattitude</code> - Sets the lattitude of the
	 *            biker who is in our neighbourhood
	 * @return void
	 */
	public void setNearby_biker_lattitude(String nearby_biker_lattitude) {
		this.nearby_biker_lattitude = nearby_biker_lattitude;
	}

	/**
	 * @return <code>getNearby_biker_longitude</code> - String: gives the
	 *         longitude of the biker who is in our neighbourhood
	 */
	public String getNearby_biker_longitude() {
		return nearby_biker_longitude;
	}

	/**
	 * @param <code>setNearby_biker_longitude</code> - Sets the longitude of the
	 *            biker who is in our Neighbourhood.
	 * @return void
	 */
	public void setNearby_biker_longitude(String nearby_biker_longitude) {
		this.nearby_biker_longitude = nearby_biker_longitude;
	}

	/**
	 * @return <code>getProfile_Id</code> -String: gives the Profile Id of the
	 *         biker who is in our Nighbourhood.
	 */
	public String getProfile_Id() {
		return profile_Id;
	}

	/**
	 * @param <code>setProfile_Id</code> -Sets the Profile Id of the biker who
	 *            is in our Nighbourhood.
	 * @return void
	 */
	public void setProfile_Id(String str_profile_Id) {
		this.profile_Id = str_profile_Id;
	}

	/**
	 * @return <code>getNearby_biker_distance</code> - String: gives the
	 *         distance from the biker who is in our neighbourhood
	 */
	public String getNearby_biker_distance() {
		return nearby_biker_distance;
	}

	/**
	 * @param <code>setNearby_biker_distance</code> - sets the distance of the
	 *            biker who is in our neighbourhood
	 * @return void
	 */
	public void setNearby_biker_distance(String nearby_biker_distance) {
		this.nearby_biker_distance = nearby_biker_distance;
	}

	
	/**
	 * @return <code>getBiker_img_url</code>-String: gives the image url of the biker
	 *  who is in our neighbourhood.
	 */
	 
	public String getBiker_img_url() {
		return biker_img_url;
	}
	/**
	 * @param <code>setBiker_imgurl</code>-Sets the image url of the biker who is in our Neighbourhood.
	 */

	public void setBiker_img_url(String biker_img_url) {
		this.biker_img_url = biker_img_url;
	}
	
	

}
