package com.drarofen.android.sharedlib.model;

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
	 * Get error message
	 * 
	 * @return <code>errorMessage</code> - may be null
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
}
