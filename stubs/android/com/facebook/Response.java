// Stand-in for the Facebook Android SDK 3 Response (not the real SDK).
package com.facebook;

import com.facebook.model.GraphUser;

public class Response {

	final GraphUser graphUser;
	private final FacebookRequestError error;

	Response(GraphUser graphUser, FacebookRequestError error) {
		this.graphUser = graphUser;
		this.error = error;
	}

	public final FacebookRequestError getError() {
		return error;
	}
}
