package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

/**
 * 
 * This class represents attributes of a news feed object
 * 
 */

public class NewsFeedModel {

	/**
	 * Gson fills this class from the keys "news_title", "news_description" and "image_url". Any
	 * key that is absent leaves its field null.
	 */
	@SerializedName("news_title")
	private String newsTitle;

	@SerializedName("news_description")
	private String newsDescription;

	/**
	 * The image URL is kept as a string and is not checked for a valid format.
	 */
	@SerializedName("image_url")
	private String imageURL;

	/**
	 * @return the String news title
	 */
	public String getNewsTitle() {
		return newsTitle;
	}

	/**
	 * @param <code>newstitle</code> Sets the news title
	 */
	public void setNewsTitle(String newstitle) {
		this.newsTitle = newstitle;
	}

	/**
	 * @return <code>newsDescription</code>-String the news description
	 */
	public String getNewsDescription() {
		return newsDescription;
	}

	/**
	 * @param <code>newsDescription</code>sets the news description
	 */
	public void setNewsDescription(String newsDescription) {
		this.newsDescription = newsDescription;
	}

	/**
	 * @return the String image URL
	 */
	public String getImageURL() {
		return imageURL;
	}

	/**
	 * @param <code>imageURL</code> Sets the image URL
	 */
	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

}
