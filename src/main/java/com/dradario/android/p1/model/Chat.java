/*
 * Holds one chat message as fields that Gson reads from and writes to JSON, with each annotated
 * field bound to a snake_case key; each getter and setter reads or writes one field with no
 * checks.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

public class Chat {

	@SerializedName("message_body")
	private String Message_Boday;
	
	@SerializedName("receiver_id")
	private String Receive_Id;
	
	@SerializedName("sender_id")
	private String Sender_Id;

	@SerializedName("message_type")
	String Type;
	
	/**
	 * Has no SerializedName, so under Gson's default naming its JSON key is the field name
	 * Time_Stamp as written.
	 */
	private String Time_Stamp;
	
	@SerializedName("message_id")
	public String message_id;

	/**
	 * The empty no-argument constructor lets Gson create an instance before filling its fields.
	 */
	public Chat() {

	}

	
	

	public String getType() {
		return Type;
	}




	public String getMessage_id() {
		return message_id;
	}

	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}




	public void setType(String type) {
		Type = type;
	}




	public String getSender_Id() {
		return Sender_Id;
	}

	public void setSender_Id(String sender_Id) {
		Sender_Id = sender_Id;
	}

	public String getReceive_Id() {
		return Receive_Id;
	}

	public void setReceive_Id(String receive_Id) {
		Receive_Id = receive_Id;
	}

	public String getMessage_Boday() {
		return Message_Boday;
	}

	public void setMessage_Boday(String message_Boday) {
		Message_Boday = message_Boday;
	}

	public String getTime_Stamp() {

		return Time_Stamp;
	}

	public void setTime_Stamp(String time_Stamp) {
		Time_Stamp = time_Stamp;
	}

}
