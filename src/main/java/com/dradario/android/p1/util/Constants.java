package com.dradario.android.p1.util;

/**
 * Constants shared across the app.
 */
public class Constants {

	// text file on the asset server holding the Facebook page access token
	public static final String FACEBOOK_ACCESS_TOKEN_FILE_NAME = "fb_access_token.txt";
}
