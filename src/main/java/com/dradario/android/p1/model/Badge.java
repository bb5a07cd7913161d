package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

public class Badge {

	/**
	 * The name and level start as "", so a key missing from the JSON leaves "" rather than null.
	 * buddy_id has no default.
	 */
	@SerializedName("badge_name")
	private String badgeName = "";
	@SerializedName("badge_level")
	private String badgevalue = "";
	@SerializedName("buddy_id")
	private String buddy_id;

	/**
	 * @return the badgeName
	 */
	public String getBadgeName() {
		return badgeName;
	}

	/**
	 * @param badgeName
	 *            the badgeName to set
	 */
	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	/**
	 * @return the badgevalue
	 */
	public String getBadgevalue() {
		return badgevalue;
	}

	/**
	 * @return the level as a number; a level that is not one counts as 0
	 */
	public int getBadgeLevel() {
		try {
			return Integer.valueOf(badgevalue);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * @param badgevalue
	 *            the badgevalue to set
	 */
	public void setBadgevalue(String badgevalue) {
		this.badgevalue = badgevalue;
	}

	/**
	 * @return the buddy_id
	 */
	public String getBuddy_id() {
		return buddy_id;
	}

	/**
	 * @param buddy_id
	 *            the buddy_id to set
	 */
	public void setBuddy_id(String buddy_id) {
		this.buddy_id = buddy_id;
	}

}
