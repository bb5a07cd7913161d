package com.drarofen.android.sharedlib.model;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

/**
 * Error message carried to the UI. Managers also parse 400/500 response bodies into it with Gson,
 * so the server sends {"error_message": "..."}.
 */
public class CustomError {

	@SerializedName("error_message")
	private String errorMessage;

	public CustomError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The error that a response body holds; an empty or unreadable body gives one with the
	 * fallback message instead.
	 */
	public static CustomError fromBody(String body, String fallbackMessage) {
		CustomError error = null;
		try {
			// Gson gives null for an empty body, which is why the null check below is needed.
			error = new Gson().fromJson(body, CustomError.class);
		} catch (JsonParseException e) {
			Log.e(CustomError.class.getName(), "unreadable error body", e);
		}
		return error != null ? error : new CustomError(fallbackMessage);
	}

	/**
	 * Get error message
	 * 
	 * @return <code>errorMessage</code> - may be null
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
