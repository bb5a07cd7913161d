/*
 * Fills a form from the current profile and, on save, validates it, copies the fields back onto
 * that profile and sends it to the server through ProfileManager. isNewProfile, set once in
 * onCreate, decides three things: whether the email can be edited, whether it is validated, and
 * whether createUser or updateUser runs. Each server callback ends in either showError or
 * goToNextScreen. Both dismiss the non-cancelable progress dialog, so no path leaves it showing.
 * On success the result is made the current profile and written to ProfileDBHelper before the next
 * screen opens.
 */
package com.dradario.android.p1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;

/**
 * Creates the rider's profile, or edits it. A profile with no id, or with the id of a Twitter
 * login, is new: its email becomes the profile id (the extra "email" fills it in), and once the
 * server has created it the app goes on to the landing page. An existing profile is updated and
 * the dashboard shows it. Name and email are required.
 */
public class EditProfileActivity extends BaseActivity {

	private static final String TAG = EditProfileActivity.class.getName();
	private Context context;
	private ProfileManager profileManager;
	private Profile currentProfile;
	/**
	 * Fixed in onCreate; saveProfile relies on it rather than checking the id again.
	 */
	private boolean isNewProfile;
	private DradarioProgressDialog progressDialog;
	private EditText emailEditText, nameEditText, titleEditText, locationEditText, dateOfBirthEditText,
			bikeManufacturerEditText, bikeModelEditText, bikeYearEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_activity);
		context = this;
		DradarioApplication application = (DradarioApplication) getApplication();
		application.sendScreen(TAG);

		profileManager = new ProfileManager(context);
		currentProfile = profileManager.getCurrentProfile();
		// An id such as one containing "twitter" from a Twitter login still counts as new, so the
		// rider must supply an email that becomes the real id.
		isNewProfile = currentProfile.getId() == null || currentProfile.getId().contains("twitter");

		emailEditText = (EditText) findViewById(R.id.editText_edit_profile_email);
		nameEditText = (EditText) findViewById(R.id.editText_edit_profile_name);
		titleEditText = (EditText) findViewById(R.id.editText_edit_profile_title);
		locationEditText = (EditText) findViewById(R.id.editText_edit_profile_location);
		dateOfBirthEditText = (EditText) findViewById(R.id.editText_edit_profile_date_of_birth);
		bikeManufacturerEditText = (EditText) findViewById(R.id.editText_edit_profile_bike_manufacturer);
		bikeModelEditText = (EditText) findViewById(R.id.editText_edit_profile_bike_model);
		bikeYearEditText = (EditText) findViewById(R.id.editText_edit_profile_bike_year);

		if (isNewProfile) {
			// A new profile takes its email from the launching intent and leaves the field
			// editable.
			emailEditText.setText(getIntent().getStringExtra("email"));
		} else {
			// The email is the profile id, so an existing profile keeps it.
			emailEditText.setText(currentProfile.getId());
			emailEditText.setEnabled(false);
		}
		nameEditText.setText(currentProfile.getName());
		titleEditText.setText(currentProfile.getTitle());
		locationEditText.setText(currentProfile.getLocation());
		dateOfBirthEditText.setText(currentProfile.getDateOfBirth());
		bikeManufacturerEditText.setText(currentProfile.getBikeManufacturer());
		bikeModelEditText.setText(currentProfile.getBikeModel());
		bikeYearEditText.setText(currentProfile.getBikeYear());

		Button saveButton = (Button) findViewById(R.id.button_edit_profile_save);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});
	}

	private void saveProfile() {
		String email = emailEditText.getText().toString().trim();
		String name = nameEditText.getText().toString().trim();
		// Only a new profile's email is checked, since an existing one cannot be edited.
		if (isNewProfile && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			Toast.makeText(context, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
			return;
		}
		if (name.isEmpty()) {
			Toast.makeText(context, getString(R.string.enter_your_name), Toast.LENGTH_LONG).show();
			return;
		}

		// The rest of the stored profile (counts, badges, pictures) is sent unchanged.
		final Profile profile = currentProfile;
		profile.setName(name);
		profile.setTitle(titleEditText.getText().toString().trim());
		profile.setLocation(locationEditText.getText().toString().trim());
		profile.setDateOfBirth(dateOfBirthEditText.getText().toString().trim());
		profile.setBikeManufacturer(bikeManufacturerEditText.getText().toString().trim());
		profile.setBikeModel(bikeModelEditText.getText().toString().trim());
		profile.setBikeYear(bikeYearEditText.getText().toString().trim());

		// Not cancelable by back, so the rider cannot leave the screen while the request runs.
		progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, false);
		progressDialog.show();
		if (isNewProfile) {
			// Assigned only now, after validation, so a new profile's id is the checked email.
			profile.setId(email);
			// The login method is compared case-insensitively; only a Twitter login copies the
			// stored Twitter id onto the profile.
			if ("Login_Method_TWITTER".equalsIgnoreCase(SharedPreferenceManager.getLoginDetails(context))) {
				profile.setTwitterId(SharedPreferenceManager.getString(context, "twitter_id"));
			}
			profileManager.createUser(profile, new CustomListener.UserProfileListener() {

				@Override
				public void onNoConnectionAvailable() {
					showError(getString(R.string.no_internet_connection_available));
				}

				@Override
				public void onFailed(CustomError error) {
					// The server's message is shown when present, otherwise a generic text.
					showError(error != null && error.getErrorMessage() != null ? error.getErrorMessage()
							: getString(R.string.unable_to_create_profile));
				}

				@Override
				public void onComplete(Profile createdProfile) {
					// The server's returned profile is stored, not the local one that was sent.
					storeProfile(createdProfile);
					// Runs after storeProfile has made the created profile current.
					profileManager.setLastLoggedInUserProfileId();
					// As after a login, the device registers for push messages before the app goes
					// on, whatever the result.
					NotificationManager notificationManager = new NotificationManager(context);
					notificationManager.registerGCMId(new CustomListener.RequestListener() {

						@Override
						public void onNoConnectionAvailable() {
							goToNextScreen(LandingPageActivity.class);
						}

						@Override
						public void onFailed(CustomError error) {
							goToNextScreen(LandingPageActivity.class);
						}

						@Override
						public void onComplete() {
							goToNextScreen(LandingPageActivity.class);
						}
					});
				}
			});
		} else {
			// An existing profile keeps its id; only the edited fields change.
			profileManager.updateUser(profile, new CustomListener.RequestListener() {

				@Override
				public void onNoConnectionAvailable() {
					showError(getString(R.string.no_internet_connection_available));
				}

				@Override
				public void onFailed(CustomError error) {
					showError(error != null && error.getErrorMessage() != null ? error.getErrorMessage()
							: getString(R.string.error_occured_at_server));
				}

				@Override
				public void onComplete() {
					// The local profile is stored because updateUser returns no profile.
					storeProfile(profile);
					goToNextScreen(NewMyDashboardActivity.class);
				}
			});
		}
	}

	private void storeProfile(Profile profile) {
		profileManager.setCurrentProfile(profile);
		ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);
		profileDBHelper.insertOrUpdate(profile);
	}

	/**
	 * The rider stays on the form with the entries kept and can save again.
	 */
	private void showError(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	private void goToNextScreen(Class<?> nextScreen) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		startActivity(new Intent(context, nextScreen));
		// The editor is closed so going back does not return to it.
		finish();
	}
}
