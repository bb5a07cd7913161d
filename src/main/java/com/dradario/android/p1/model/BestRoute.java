package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps the JSON keys below onto these fields. Coordinates and distance stay as the strings
 * sent.
 */
public class BestRoute {

	@SerializedName("id")
	private String id;

	@SerializedName("source")
	private String best_route_source;

	@SerializedName("destination")
	private String best_route_destination;

	@SerializedName("distance")
	private String best_route_distance;

	@SerializedName("description")
	private String best_route_discription;

	@SerializedName("source_lattitude")
	private String source_lattitude;

	@SerializedName("source_longitude")
	private String source_longitude;

	@SerializedName("destination_lattitude")
	private String destination_lattitude;

	@SerializedName("destination_longitude")
	private String destination_longitude;

	@SerializedName("best_route_short_description")
	private String best_route_short_description;

	@SerializedName("country")
	private String best_route_country;

	@SerializedName("owner")
	private String best_route_owner;

	@SerializedName("image")
	private String best_route_image;

	/**
	 * The JSON key here is camelCase, unlike the snake_case keys above.
	 */
	@SerializedName("updatedAt")
	private String Updated_at;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param route_id
	 *            the id to set
	 */
	public void setBestRouteId(String route_id) {
		this.id = route_id;
	}

	/**
	 * @return the best_route_source
	 */
	public String getBest_route_source() {
		return best_route_source;
	}

	/**
	 * @param strBest_route_source
	 *            the best_route_source to set
	 */
	public void setBest_route_source(String strBest_route_source) {
		this.best_route_source = strBest_route_source;
	}

	/**
	 * @return the best_route_destination
	 */
	public String getBest_route_destination() {
		return best_route_destination;
	}

	/**
	 * @param strBest_route_destination
	 *            the best_route_destination to set
	 */
	public void setBest_route_destination(String strBest_route_destination) {
		this.best_route_destination = strBest_route_destination;
	}

	/**
	 * @return the best_route_distance
	 */
	public String getBest_route_distance() {
		return best_route_distance;
	}

	/**
	 * @param strBest_route_distance
	 *            the best_route_distance to set
	 */
	public void setBest_route_distance(String strBest_route_distance) {
		this.best_route_distance = strBest_route_distance;
	}

	/**
	 * @return the best_route_discription
	 */
	public String getBest_route_discription() {
		return best_route_discription;
	}

	/**
	 * @param strBest_route_discription
	 *            the best_route_discription to set
	 */
	public void setBest_route_discription(String strBest_route_discription) {
		this.best_route_discription = strBest_route_discription;
	}

	/**
	 * @return the source_lattitude
	 */
	public String getSource_lattitude() {
		return source_lattitude;
	}

	/**
	 * @param strSource_lattitude
	 *            the source_lattitude to set
	 */
	public void setSource_lattitude(String strSource_lattitude) {
		this.source_lattitude = strSource_lattitude;
	}

	/**
	 * @return the source_longitude
	 */
	public String getSource_longitude() {
		return source_longitude;
	}

	/**
	 * @param strSource_longitude
	 *            the source_longitude to set
	 */
	public void setSource_longitude(String strSource_longitude) {
		this.source_longitude = strSource_longitude;
	}

	/**
	 * @return the destination_lattitude
	 */
	public String getDestination_lattitude() {
		return destination_lattitude;
	}

	/**
	 * @param strDestination_lattitude
	 *            the destination_lattitude to set
	 */
	public void setDestination_lattitude(String strDestination_lattitude) {
		this.destination_lattitude = strDestination_lattitude;
	}

	/**
	 * @return the destination_longitude
	 */
	public String getDestination_longitude() {
		return destination_longitude;
	}

	/**
	 * @param strDestination_longitude
	 *            the destination_longitude to set
	 */
	public void setDestination_longitude(String strDestination_longitude) {
		this.destination_longitude = strDestination_longitude;
	}

	/**
	 * @return the best_route_short_description
	 */
	public String getBest_route_short_description() {
		return best_route_short_description;
	}

	/**
	 * @param strBest_route_short_description
	 *            the best_route_short_description to set
	 */
	public void setBest_route_short_description(
			String strBest_route_short_description) {
		this.best_route_short_description = strBest_route_short_description;
	}

	/**
	 * @return the best_route_country
	 */
	public String getBest_route_country() {
		return best_route_country;
	}

	/**
	 * @param strBest_route_country
	 *            the best_route_country to set
	 */
	public void setBest_route_country(String strBest_route_country) {
		this.best_route_country = strBest_route_country;
	}

	/**
	 * @return the best_route_owner
	 */
	public String getBest_route_owner() {
		return best_route_owner;
	}

	/**
	 * @param strBest_route_owner
	 *            the best_route_owner to set
	 */
	public void setBest_route_owner(String strBest_route_owner) {
		this.best_route_owner = strBest_route_owner;
	}

	/**
	 * @return the best_route_image
	 */
	public String getBestRouteImage() {
		return best_route_image;
	}

	/**
	 * @param strBestRouteImage
	 *            the best_route_image to set
	 */
	public void setBestRouteImage(String strBestRouteImage) {
		this.best_route_image = strBestRouteImage;

	}

	/**
	 * This fills only id, endpoints, distance and both descriptions. Coordinates, country, owner,
	 * image and update time stay null.
	 */
	public BestRoute(String id, String source, String destinition,
			String distance, String short_discription, String discription) {

		this.id = id;
		this.best_route_source = source;
		this.best_route_destination = destinition;
		this.best_route_distance = distance;
		this.best_route_short_description = short_discription;
		this.best_route_discription = discription;

	}

	/**
	 * This constructor has to be declared, because the six-argument constructor removes the
	 * implicit one. Gson and callers building empty routes depend on it.
	 */
	public BestRoute() {

	}

	/**
	 * @return the updated_at
	 */
	public String getUpdated_at() {
		return Updated_at;
	}

	/**
	 * @param updated_at
	 *            the updated_at to set
	 */
	public void setUpdated_at(String updated_at) {
		this.Updated_at = updated_at;
	}

}
