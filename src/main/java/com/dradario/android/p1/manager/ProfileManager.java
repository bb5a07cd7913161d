/*
 * Keeps the signed-in rider's profile in the app's private shared preferences and calls the user
 * web service to create, update, fetch and search profiles. getCurrentProfile and
 * setCurrentProfile map each Profile field to one preference key and back, so a new field needs a
 * matching key in both methods, and setLastLoggedInUserProfileId reads back what setCurrentProfile
 * stored. Each network method builds a JSON body with Gson or JSONObject, sends it by POST through
 * a new ConnectionManager, and maps the reply's status code onto the caller's listener: 200 is
 * success, a 400 body is parsed as a CustomError, and any other code becomes a localized
 * server-error message.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.Badge;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileManager {

	/**
	 * Used as the log tag for the debug message in getUserProfile.
	 */
	private final String TAG = ProfileManager.class.getName();
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
	/**
	 * The only state the class holds; it is used to open preferences, build each ConnectionManager
	 * and look up localized error strings.
	 */
	private Context context;
	
	public ProfileManager(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns the id saved by setLastLoggedInUserProfileId, or the supplied default when none was
	 * saved; setCurrentProfile never writes this key, so it is kept separately from the stored
	 * profile.
	 */
	public String getLastLoggedInUserProfileId() {
		// Every method opens the same private preferences file by this name, so data saved under
		// another name would not be found.
		SharedPreferences sharedPreferences = context.getSharedPreferences("CPB_Shared_Preferences",
				Context.MODE_PRIVATE);
		return sharedPreferences.getString("last_logged_in_user_profile_id", "");
	}
	
	/**
	 * Persist information about the logged in user
	 */
	public void setLastLoggedInUserProfileId() {
		SharedPreferences sharedPreferences = context.getSharedPreferences("CPB_Shared_Preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The id comes from the stored profile rather than from a parameter, so setCurrentProfile
		// must run first; with no stored id getString yields null, and putting null removes the
		// key instead of saving a value.
		editor.putString("last_logged_in_user_profile_id", getCurrentProfile().getId());
		// commit writes synchronously on the calling thread, and its boolean result is not
		// checked.
		editor.commit();
	}

	/**
	 * Get the current profile of the user from the persistent storage.
	 */
	public Profile getCurrentProfile() {

		// Keys that were never saved leave their fields null, so before any profile is stored this
		// returns a Profile with every text field null but still holding two badges.
		Profile profile = new Profile();
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"CPB_Shared_Preferences", Context.MODE_PRIVATE);
		profile.setName(sharedPreferences.getString("name", null));
		profile.setTitle(sharedPreferences.getString("title", null));
		profile.setLocation(sharedPreferences.getString("location", null));
		profile.setBikeManufacturer(sharedPreferences.getString(
				"bike_manufacturer", null));
		profile.setBikeModel(sharedPreferences.getString(
				"bike_model", null));
		profile.setBikeYear(sharedPreferences.getString(
				"bike_year", null));
		profile.setBurntRubberFor(sharedPreferences.getString(
				"burnt_rubber_for", null));
		profile.setProfilePictureUrl(sharedPreferences.getString(
				"profile_picture_url", null));
		profile.setProfile_cover_picture_url(sharedPreferences.getString(
				"profile_cover_picture_url", null));
		profile.setProfile_mobile_number(sharedPreferences.getString(
				"profile_mobile_number", null));
		profile.setId(sharedPreferences.getString(
				"profile_id", null));
		profile.setDateOfBirth(sharedPreferences.getString(
				"date_of_birth", null));
		profile.setBuddyCount(sharedPreferences.getString(
				"buddy_count", null));
		profile.setClubCount(sharedPreferences.getString(
				"club_count", null));
		profile.setCompletedTripCount(sharedPreferences.getString(
				"completed_trip_count", null));
		profile.setCoverPictureId(sharedPreferences.getString(
				"cover_picture_id", null));
		profile.setOnTheRoadFor(sharedPreferences.getString(
				"on_the_road_for", null));
		// The custom message is stored under my_status, the same key setCurrentProfile writes.
		profile.setCustomMessage(sharedPreferences.getString(
				"my_status", null));
		profile.setTripCount(sharedPreferences.getString(
				"trip_count", null));


        // Each badge uses two keys: rider_badge and share_badge hold the values and default to
        // "0", while badge_rider and badge_sharer hold the names and default to the key text
        // itself.
        Badge rider_badge = new Badge();
        rider_badge.setBadgevalue(sharedPreferences.getString("rider_badge", "0"));
        rider_badge.setBadgeName(sharedPreferences.getString("badge_rider", "badge_rider"));

        Badge share_badge = new Badge();
        share_badge.setBadgevalue(sharedPreferences.getString("share_badge", "0"));
        share_badge.setBadgeName(sharedPreferences.getString("badge_sharer", "badge_sharer"));

        // Order matters: index 0 is always the rider badge and index 1 the sharer badge, the same
        // positions setCurrentProfile reads when saving.
        List<Badge> earnedBadge= new ArrayList<>();
        earnedBadge.add(0,rider_badge);
        earnedBadge.add(1,share_badge);
        profile.setEarnedBadges(earnedBadge);

		return profile;
	}

	/**
	 * Set the new user in the persistent storage.
	 * 
	 * @param profile
	 */
	public void setCurrentProfile(Profile profile) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"CPB_Shared_Preferences", Context.MODE_PRIVATE);
		// All puts go into one editor and are applied together by the single commit at the end of
		// the method.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A null value from a getter removes that key, so the next getCurrentProfile returns null
		// for that field.
		editor.putString("name", profile.getName());
		editor.putString("title", profile.getTitle());
		editor.putString("location", profile.getLocation());
		// Date of birth is the only field skipped when null, so a previously saved date survives
		// when a profile without one is stored.
		if (profile.getDateOfBirth() != null) {
			editor.putString("date_of_birth", profile.getDateOfBirth());
		}
		editor.putString("bike_manufacturer",
				profile.getBikeManufacturer());
		editor.putString("bike_model",
				profile.getBikeModel());
		editor.putString("bike_year",
				profile.getBikeYear());
		editor.putString("burnt_rubber_for",
				profile.getBurntRubberFor());
        editor.putString("on_the_road_for",
                profile.getOnTheRoadFor());
		editor.putString("profile_picture_url",
				profile.getProfilePictureUrl());
		editor.putString("profile_cover_picture_url",
				profile.getProfile_cover_picture_url());
		editor.putString("profile_mobile_number",
				profile.getProfile_mobile_number());
		editor.putString("profile_id",
				profile.getId());
		editor.putString("club_count",
				profile.getClubCount());
		editor.putString("trip_count",
				profile.getTripCount());
		editor.putString("completed_trip_count",
				profile.getCompletedTripCount());
		editor.putString("my_status",
				profile.getCustomMessage());
		editor.putString("buddy_count",
				profile.getBuddyCount());
		editor.putString("cover_picture_id",
				profile.getCoverPictureId());

        // Save badge values and names; a list with fewer than two badges leaves the stored ones unchanged
        if(profile.getEarnedBadges()!=null && profile.getEarnedBadges().size() > 1) {
            editor.putString("rider_badge", profile.getEarnedBadges().get(0).getBadgevalue());
            editor.putString("share_badge", profile.getEarnedBadges().get(1).getBadgevalue());
            editor.putString("badge_rider", profile.getEarnedBadges().get(0).getBadgeName());
            editor.putString("badge_sharer", profile.getEarnedBadges().get(1).getBadgeName());
        }
        // Synchronous write on the calling thread; the result is not checked.
        editor.commit();
	}

	/**
	 * Register a user on the server
	 * 
	 * @param profile
	 * @param userProfileListener
	 */
	public void createUser(final Profile profile,
			final CustomListener.UserProfileListener userProfileListener) {
		try {
			// With no listener the method does nothing at all, and no request is sent.
			if (userProfileListener != null) {
				if (profile == null) {
					CustomError error = new CustomError("Profile is null");
					userProfileListener.onFailed(error);
				} else {
					// The id must already be set on the client; a null or empty id fails at once
					// without any network call.
					if ( profile.getId() == null || profile.getId().isEmpty()) {
						CustomError error = new CustomError("Profile Id is null or empty.");
						userProfileListener.onFailed(error);
					} else {
							
						ConnectionManager connectionManager = new ConnectionManager(
								this.context);

						String url = "https://rideapp.example/api/user/adduser";
						String requestType = "POST";
						final Gson gson = new Gson();
						// The whole profile is serialized, so the request body follows Profile's
						// fields.
						String postData = gson.toJson(profile);
						HashMap<String, String> urlParams = null;

						connectionManager.performRequest(url, requestType, postData, urlParams,
								new CustomListeners.PerformRequestListener() {

									@Override
									public void onNoConnectionAvailable(String url) {
										userProfileListener.onNoConnectionAvailable();
									}

									@Override
									public void onFailed(String url, CustomError error) {
										// A null error is not forwarded, so in that case the
										// listener receives no callback.
										if (error != null) {
											userProfileListener.onFailed(error);
										}
									}

									@Override
									public void onComplete(String url, int statusCode,
											String data) {
										// 200, 400 and 500 are handled; any other status code is
										// reported as a server error.
										switch (statusCode) {
										case 200:
											try {
												// Gson returns null for an empty body; in that case
												// the id supplied by the caller is kept.
												Profile responseProfile = gson.fromJson(data, Profile.class);
												if (responseProfile != null) {
													profile.setId(responseProfile
															.getId());													
												}													
												// The listener receives the same Profile instance
												// that was passed in, with only its id possibly
												// replaced by the server's.
												userProfileListener.onComplete(profile);
											} catch (JsonSyntaxException e) {
												e.printStackTrace();
												CustomError error = new CustomError(e.getLocalizedMessage());
												userProfileListener.onFailed(error);
											}
	
											break;
										case 400:
											try {
												// A 400 body is read as a CustomError; if it cannot
												// be parsed, the user sees the localized
												// unable-to-create message instead.
												CustomError error = gson.fromJson(data,CustomError.class);
												userProfileListener.onFailed(error);												
											} catch (JsonSyntaxException e) {
												e.printStackTrace();
												userProfileListener.onFailed(new CustomError(context.getString(R.string.unable_to_create_profile)));
											}
											break;
	
										case 500:
											// The 500 body is not read, so the user only sees the
											// localized generic message.
											CustomError error = new CustomError(context.getString(R.string.error_occured_at_server));
											userProfileListener.onFailed(error);
											break;
										default:
											userProfileListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
											break;
										}
									}

								});
					}
				}
			}
		} catch (IllegalStateException e) {
			// An IllegalStateException raised within this try is only printed, and the listener
			// receives no callback for it.
			e.printStackTrace();
		}
	}

	/**
	 * Sends the full profile for update with the same preconditions as createUser, but a 200 reply
	 * carries no data: its body is ignored and local storage is not changed.
	 */
	public void updateUser(final Profile profile,
			final CustomListener.RequestListener requestListener) {
		if (requestListener != null) {
			if (profile == null) {
				CustomError error = new CustomError("Profile is null");
				requestListener.onFailed(error);
			} else {
				if ( profile.getId() == null || profile.getId().isEmpty()) {
					CustomError error = new CustomError("Profile ID is null or empty.");
					requestListener.onFailed(error);					
				} else {
					ConnectionManager connectionManager = new ConnectionManager(
							this.context);

					String url = "https://rideapp.example/api/user/updateuser";
					String requestType = "POST";
					final Gson gson = new Gson();
					String postData = gson.toJson(profile);
					HashMap<String, String> urlParams = null;

					connectionManager.performRequest(url, requestType, postData, urlParams,
							new CustomListeners.PerformRequestListener() {

								@Override
								public void onNoConnectionAvailable(String url) {
									requestListener
											.onNoConnectionAvailable();
								}

								@Override
								public void onFailed(String url, CustomError error) {
									// Unlike createUser, the error is passed on unchanged even
									// when it is null.
									requestListener.onFailed(error);
								}

								@Override
								public void onComplete(String url, int statusCode,
										String data) {
									// 200, 400 and 500 are handled; any other status code is
									// reported as a server error.
									switch (statusCode) {
									case 200:
										requestListener.onComplete();
										break;

									case 400:
										try {
											CustomError error = gson.fromJson(data,CustomError.class);
											requestListener.onFailed(error);												
										} catch (JsonSyntaxException e) {
											e.printStackTrace();
											// Here an unparseable 400 body reports the parser's
											// message rather than a localized string.
											CustomError error = new CustomError(e.getLocalizedMessage());
											requestListener.onFailed(error);
										}
										break;
									case 500:
										CustomError error = new CustomError(context.getString(R.string.error_occured_at_server));
										requestListener.onFailed(error);
										break;
									default:
										requestListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
										break;
									}
								}
							});
				}
			}
		}
	}

	/**
	 * Fetches a profile by id; the callback gets whatever Gson parses from a 200 reply, which is
	 * null for an empty body, and the result is not saved to preferences here.
	 */
	public void getUserProfile(final String profileId, final CustomListener.UserProfileListener userProfileListener) {
		Log.d(TAG, "Get USER Profile i called");
		if (userProfileListener!= null) {
			if (profileId == null || profileId.isEmpty()) {
				userProfileListener.onFailed(new CustomError("Profile ID is null or empty."));
			} else {
				ConnectionManager connectionManager = new ConnectionManager(this.context);

				String url = "https://rideapp.example/api/user/getuser";
				String requestType = "POST";
				final Gson gson = new Gson();
				HashMap<String, String> urlParams = null;

				// Only the id is set on this request Profile; Gson leaves out null fields by
				// default, so unset fields of this object do not appear in the body.
				Profile profile = new Profile();
				profile.setId(profileId);
				String postData = gson.toJson(profile);

				connectionManager.performRequest(url, requestType, postData, urlParams, new CustomListeners.PerformRequestListener() {

					@Override
					public void onNoConnectionAvailable(String url) {
						userProfileListener.onNoConnectionAvailable();
					}

					@Override
					public void onFailed(String url, CustomError error) {
						userProfileListener.onFailed(error);
					}

					@Override
					public void onComplete(String url, int statusCode, String data) {
						// 200, 400 and 500 are handled; any other status code is reported as a
						// server error.
						switch (statusCode) {
							case 200:
								try {
									// This local variable shadows the request Profile declared
									// above.
									Profile profile = gson.fromJson(data, Profile.class);
									userProfileListener.onComplete(profile);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									CustomError error = new CustomError(e.getLocalizedMessage());
									userProfileListener.onFailed(error);
								}
								break;
							case 400:
								try {
									CustomError error = gson.fromJson(data, CustomError.class);
									userProfileListener.onFailed(error);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									CustomError error = new CustomError(e.getLocalizedMessage());
									userProfileListener.onFailed(error);
								}
								break;
							case 500:
								CustomError error = new CustomError(context.getString(R.string.error_occured_at_server));
								userProfileListener.onFailed(error);
								break;
							default:
								userProfileListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
								break;
						}
					}
				});
			}
		}
	}

	
	/**
	 * Searches profiles by free text; unlike the other methods it sends a hand-built JSONObject
	 * with a single search_query field, and the query is not checked before sending.
	 */
	public void searchUserProfile(String searchQuery, final CustomListener.GetUserProfilesListener getUserProfilesListener) {
		if (getUserProfilesListener != null) {
			try {
				ConnectionManager connectionManager = new ConnectionManager(this.context);

				String url = "https://rideapp.example/api/user/searchuser";
				String requestType = "POST";
				HashMap<String, String> urlParams = null;

				JSONObject requestJsonObject = new JSONObject();
				requestJsonObject.put("search_query", searchQuery);
				String postData = requestJsonObject.toString();

				connectionManager.performRequest(url, requestType, postData, urlParams,	new CustomListeners.PerformRequestListener() {

					@Override
					public void onNoConnectionAvailable(String url) {
						getUserProfilesListener.onNoConnectionAvailable();
					}

					@Override
					public void onFailed(String url, CustomError error) {
						getUserProfilesListener.onFailed(error);
					}

					@Override
					public void onComplete(String url, int statusCode, String data) {
							// A new Gson is created per reply; it holds no state between calls.
							Gson gson = new Gson();
							switch (statusCode) {
							case 200:
								try {
									// The TypeToken keeps the generic element type, so Gson builds
									// Profile objects rather than maps.
									Type collectionType = new TypeToken<Collection<Profile>>(){}.getType();
									List<Profile> profileList = gson.fromJson(data, collectionType);
									// An empty body makes fromJson return null, and that null is
									// passed on as the list.
									getUserProfilesListener.onComplete(profileList);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									CustomError error = new CustomError(e.getLocalizedMessage());
									getUserProfilesListener.onFailed(error);								
								}
								break;
							case 400:
								try {
									CustomError error = gson.fromJson(data, CustomError.class);
									getUserProfilesListener.onFailed(error);
								} catch (JsonSyntaxException e) {
									e.printStackTrace();
									CustomError error = new CustomError(e.getLocalizedMessage());
									getUserProfilesListener.onFailed(error);								
								}
								break;
							case 500:
								CustomError error = new CustomError(context.getString(R.string.error_occured_at_server));
								getUserProfilesListener.onFailed(error);
								break;
							default:
								getUserProfilesListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
								break;
							}
						}
					});
			} catch (JSONException e) {
				// If building the body throws, no request is sent and the listener is not called.
				e.printStackTrace();
			}
		}
	}

}
