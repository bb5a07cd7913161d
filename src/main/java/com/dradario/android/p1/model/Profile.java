/*
 * Holds one rider profile as String fields that Gson fills from the JSON keys named in each
 * @SerializedName annotation, or from the field name where there is no annotation. Most accessors
 * just read or write one field, but two groups of fields are linked. setEarnedBadges derives
 * riderLevel and shareLevel from the badge list, and the cover picture id accessors keep
 * coverPictureId and latestActivity in step. Gson sets fields by reflection without calling
 * setters, so these links hold only when the setters or that getter run. matchQuery searches by
 * name, and toString prints a subset of fields on one line.
 */
package com.dradario.android.p1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Profile {

    /**
     * Has no annotation, so Gson maps it by its own name; otherwise only setCoverPictureId and
     * getCoverPictureId write it, both copying it to or from latestActivity.
     */
    private String coverPictureId;

    /**
     * These are package-private and not annotated, so Gson reads them from keys spelled like the
     * field names; setEarnedBadges also overwrites both.
     */
    String riderLevel;
    String shareLevel;

    public String getCustomMessage() {
        return customMessage;
    }

    public void setCustomMessage(String customMessage) {
        this.customMessage = customMessage;
    }

    /**
     * The JSON key differs from the field name, so renaming the field is harmless, but changing
     * the annotation value stops the key being read.
     */
    @SerializedName("user_custom_message")
    private String customMessage;

    public String getRiderLevel() {
        return riderLevel;
    }

    public void setRiderLevel(String riderLevelString) {
        this.riderLevel = riderLevelString;
    }

    public String getShareLevel() {
        return shareLevel;
    }

    public void setShareLevel(String shareLevelString) {
        this.shareLevel = shareLevelString;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @SerializedName("status")
    private String status;


    @SerializedName("profile_name")
    private String name;

    @SerializedName("profile_title")
    private String title;

    @SerializedName("profile_location")
    private String location;

    @SerializedName("profile_date_of_birth")
    private String dateOfBirth;

    @SerializedName("profile_bike_manufacturer")
    private String bikeManufacturer;

    @SerializedName("profile_bike_model")
    private String bikeModel;

    public String getProfilePictureUrl() {
		return profilePictureUrl;
	}

	public void setProfilePictureUrl(String profilePictureUrl) {
		this.profilePictureUrl = profilePictureUrl;
	}

	@SerializedName("profile_picture_url")
	private String profilePictureUrl;

	@SerializedName("profile_bike_year")
    private String bikeYear;

    @SerializedName("profile_burnt_rubber_for")
    private String burntRubberFor;
    
    @SerializedName("profile_cover_picture")
    private String profile_cover_picture;

    public String getProfile_cover_picture() {
		return profile_cover_picture;
	}

	public void setProfile_cover_picture(String profile_cover_picture) {
		this.profile_cover_picture = profile_cover_picture;
	}

	public String getProfile_cover_picture_url() {
		return profile_cover_picture_url;
	}

	public void setProfile_cover_picture_url(String profile_cover_picture_url) {
		this.profile_cover_picture_url = profile_cover_picture_url;
	}
	@SerializedName("profile_twitter_id")
    private String twitterId;

	@SerializedName("profile_cover_picture_url")
	private String profile_cover_picture_url; 
	
	@SerializedName("profile_mobile_number")
    private String profile_mobile_number;

	public String getProfile_mobile_number() {
		return profile_mobile_number;
	}

	public void setProfile_mobile_number(String profile_mobile_number) {
		this.profile_mobile_number = profile_mobile_number;
	}

	public String getTwitterId() {
		return twitterId;
	}

	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}

	@SerializedName("profile_picture")
    private String profilePicture;

    public String getProfilePicture() {
		return profilePicture;
	}

	public void setProfilePicture(String profilePicture) {
		this.profilePicture = profilePicture;
	}

	/**
	 * When Gson fills this field directly, riderLevel and shareLevel are not derived from it.
	 */
	@SerializedName("profile_badges")
    private List<Badge> earnedBadges;

    /**
     * Counts are kept as the Strings received, so callers parse them before any arithmetic and
     * must handle null when the key was absent.
     */
    @SerializedName("profile_trip_count")
    private String tripCount;

    @SerializedName("profile_club_count")
    private String clubCount;

    @SerializedName("profile_id")
    private String id;

    @SerializedName("profile_on_the_road_for")
    private String onTheRoadFor;

    @SerializedName("profile_latest_activity")
    private String latestActivity;
    
    @SerializedName("profile_buddy_count")
    private String buddyCount;

    public String getBuddyCount() {
		return buddyCount;
	}

	public void setBuddyCount(String buddyCount) {
		this.buddyCount = buddyCount;
	}

	@SerializedName("profile_completed_trip_count")
    private String completedTripCount;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

    public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getBikeManufacturer() {
        return bikeManufacturer;
    }

    public void setBikeManufacturer(String bikeManufacturer) {
        this.bikeManufacturer = bikeManufacturer;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    public String getBikeYear() {
        return bikeYear;
    }

    public void setBikeYear(String bikeYear) {
        this.bikeYear = bikeYear;
    }

    public String getBurntRubberFor() {
        return burntRubberFor;
    }

    public void setBurntRubberFor(String burntRubberFor) {
        this.burntRubberFor = burntRubberFor;
    }

    public List<Badge> getEarnedBadges() {
        return earnedBadges;
    }

    // The first badge holds the rider level, the second the share level.
    public void setEarnedBadges( List<Badge> earnedBadges) {
        this.earnedBadges = earnedBadges;
        this.setRiderLevel(earnedBadges.get(0).getBadgevalue());
        this.setShareLevel(earnedBadges.get(1).getBadgevalue());
    }

    public String getTripCount() {
        return tripCount;
    }

    public void setTripCount(String tripCount) {
        this.tripCount = tripCount;
    }

    public String getClubCount() {
        return clubCount;
    }

    public void setClubCount(String clubCount) {
        this.clubCount = clubCount;
    }

    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOnTheRoadFor() {
        return onTheRoadFor;
    }

    public void setOnTheRoadFor(String onTheRoadFor) {
        this.onTheRoadFor = onTheRoadFor;
    }

    // The cover picture id is kept in the latest activity field.
    public String getCoverPictureId() {
        coverPictureId = latestActivity;
        return coverPictureId;
    }

    /**
     * Writes both fields, so the value survives in latestActivity, and Gson serializes it under
     * both profile_latest_activity and coverPictureId.
     */
    public void setCoverPictureId(String coverPictureId) {
        this.coverPictureId = coverPictureId;
        this.latestActivity = coverPictureId;
    }

    public String getCompletedTripCount() {
        return completedTripCount;
    }

    public void setCompletedTripCount(String completedTripCount) {
        this.completedTripCount = completedTripCount;
    }

    @Override
    public String toString() {

    	// Only a subset of fields is printed: status, custom message, badges, levels, twitter id,
    	// profile picture and cover picture URL are left out, and null fields print as the text
    	// null.
    	String toStringValue = "bikeManufacturer:" + bikeManufacturer
    			+ ",bikeModel:" + bikeModel
        			+ ",bikeYear:" + bikeYear
        				+ ",buddyCount:" + buddyCount
            				+ ",burntRubberFor:" + burntRubberFor
            					+ ",clubCount:" + clubCount
            						+",completedTripCount:" + completedTripCount
            							+ ",dateOfBirth:" + dateOfBirth
				                				+ ",id:" + id
				                					+ ",coverPictureId:" + coverPictureId
				                						+ ",location:" + location
				                							+",name:" + name
				                								+ ",onTheRoadFor:" + onTheRoadFor
				                									+ ",profilePictureUrl:" + profilePictureUrl
					                        								+",title:" + title
				                        										+ ",tripCount:" + tripCount
				                                								+ ",profile_mobile_number:" + profile_mobile_number
    	     + ",profile_cover_picture:" + profile_cover_picture;
    	return toStringValue;
    }
    
    /**
     * Does a case-sensitive substring test on name only: for the name "Road Runner", "Road"
     * matches, "road" does not, and an empty query matches any name. name must be non-null, and a
     * null query makes String.contains throw.
     */
    public boolean matchQuery(String searchQuery) {

    	boolean matches = false;
    	
    	if(this.name.contains(searchQuery)) {
    		matches = true;
    	}
    	
    	return matches;
    }
}
