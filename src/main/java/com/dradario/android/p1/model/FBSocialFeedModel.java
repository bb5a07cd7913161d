package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

public class FBSocialFeedModel {

	/**
	 * Gson fills this class from the keys "id", "message", "from" and "link".
	 */
	@SerializedName("id")
	private String id;

	@SerializedName("message")
	private String feed_message_text;

	/**
	 * "from" is mapped to a String. If the payload holds an object under this key, Gson cannot
	 * parse it into this field and the parse fails.
	 */
	@SerializedName("from")
	private String feed_message_from;

	@SerializedName("link")
	private String feed_link;

	/**
	 * @return the String feed_id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param <code>id</code> sets the feed id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the String value of feed message in Facebook
	 */
	public String getFeed_message_text() {
		return feed_message_text;
	}

	/**
	 * @param <code>feed_message_text</code> sets the feed message text
	 */
	public void setFeed_message_text(String feed_message_text) {
		this.feed_message_text = feed_message_text;
	}

	/**
	 * @return the String value of feed message from in Facebook
	 */
	public String getFeed_message_from() {
		return feed_message_from;
	}

	/**
	 * @param <code>feed_message_from</code> sets the String feed message from
	 *            in Facebook
	 */
	public void setFeed_message_from(String feed_message_from) {
		this.feed_message_from = feed_message_from;
	}

	/**
	 * @return the String value of feed link in Facebook
	 */
	public String getFeed_link() {
		return feed_link;
	}

	/**
	 * @param <code>feed_link</code> sets the String feed link
	 */
	public void setFeed_link(String feed_link) {
		this.feed_link = feed_link;
	}

}
