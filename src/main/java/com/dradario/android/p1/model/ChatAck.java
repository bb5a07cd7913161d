/*
 * Pairs a list of message ids with one profile id for Gson under the keys message_id and
 * profile_id; the getter returns the stored list itself, not a copy.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatAck {

	@SerializedName("message_id")
	public List<String> message_id;

	@SerializedName("profile_id")
	private String profile_id;

	


	public List<String> getMessage_id() {
		return message_id;
	}

	public void setMessage_id(List<String> message_id) {
		this.message_id = message_id;
	}

	public String getProfile_id() {
		return profile_id;
	}

	public void setProfile_id(String profile_id) {
		this.profile_id = profile_id;
	}






	
}
