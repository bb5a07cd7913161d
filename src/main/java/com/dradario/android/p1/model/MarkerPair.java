package com.dradario.android.p1.model;

//This is to save the mapping between marker id and the unique profile id
public class MarkerPair {
	/**
	 * The pairing links a marker id to a profile id. The fields have no Gson annotations and
	 * package access.
	 */
	String Markerid;
	String Profileid;
	
	/**
	 * Both ids are stored exactly as given, with no null check.
	 */
	public MarkerPair(String markerID, String profileID) {
		this.Markerid=markerID;
		this.Profileid=profileID;
	}

	public String getMarkerid() {
		return Markerid;
	}

	public void setMarkerid(String markerid) {
		Markerid = markerid;
	}

	public String getProfileid() {
		return Profileid;
	}

	public void setProfileid(String profileid) {
		Profileid = profileid;
	}
	

}
