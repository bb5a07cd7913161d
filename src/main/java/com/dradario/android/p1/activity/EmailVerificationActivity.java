/*
 * Collects an email address, checks its format, and looks up the user profile for it through
 * ProfileManager, attaching the Twitter id that onCreate read from preferences. If the profile is
 * found, it is updated on the server with that id and made the current profile, a GCM id is
 * registered, and the dashboard opens. If the server says no profile exists, the user is sent to
 * EditProfileActivity with the email instead. One progress dialog is shown before the lookup and
 * is dismissed by the callbacks that end the flow.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.NotificationManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;

public class EmailVerificationActivity extends Activity {

    private static final String TAG = EmailVerificationActivity.class.getName();
    private ProgressDialog mConnectionProgressDialog;
    private Context context;
    /**
     * Read once in onCreate from the "twitter_id" preference and attached to the fetched profile
     * before it is sent back to the server.
     */
    private String twitterId;
    private EditText emailEditText;
    private ProfileManager profileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.email_verification_activity);

        context = EmailVerificationActivity.this;

        // Passes null for the login details on entry. Both exits that move forward, to profile
        // creation or to the dashboard, save "Login_Method_TWITTER" again.
        SharedPreferenceManager.saveLoginDetails(context, null);

        twitterId = SharedPreferenceManager.getString(context, "twitter_id");

        // Created once and reused across button presses; the nested callbacks dismiss it only
        // after checking that it is showing.
        mConnectionProgressDialog = new ProgressDialog(context);
        mConnectionProgressDialog.setMessage("Loading...Please wait");

        emailEditText = (EditText) findViewById(R.id.editText_email_verification_activity);

        profileManager = new ProfileManager(context);
    }

    public void onClick(View view) {
        // Only the proceed button id is handled; any other view id falls through the switch and
        // does nothing.
        switch (view.getId()) {
            case R.id.button_email_verification_activity_proceed: {
                final String email = emailEditText.getText().toString().trim();
                boolean emailValid = validateEmail(email);
                if (!emailValid) {
                    Toast.makeText(context, getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
                } else {
                    // Shown only after validation passes, so the invalid-email toast never leaves
                    // the dialog on screen.
                    mConnectionProgressDialog.show();
                    profileManager.getUserProfile(email, new CustomListener.UserProfileListener() {
                        @Override
                        public void onNoConnectionAvailable() {
                            if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                                mConnectionProgressDialog.dismiss();
                            }
                            Toast.makeText(context, getString(R.string.no_internet_connection_available), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onFailed(CustomError error) {
                            if (error != null) {
                                if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                                    mConnectionProgressDialog.dismiss();
                                }
                                // Failures are told apart by substring matching on the message
                                // text. A message containing the profile-does-not-exist string
                                // counts as a new user, who goes to EditProfileActivity with the
                                // email. finish() then removes this screen from the back stack.
                                if (error.getErrorMessage() != null && error.getErrorMessage().contains(getString(R.string.error_profile_does_not_exist))) {
                                    SharedPreferenceManager.saveLoginDetails(context, "Login_Method_TWITTER");

                                    Intent intent = new Intent(context, EditProfileActivity.class);
                                    intent.putExtra("email", email);
                                    startActivity(intent);

                                    finish();
                                } else if (error.getErrorMessage() != null && error.getErrorMessage().contains("Server error. Please try again.")) {
                                    Toast.makeText(context, getString(R.string.error_occured_at_server), Toast.LENGTH_LONG).show();
                                    if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                                        mConnectionProgressDialog.dismiss();
                                    }
                                } else {
                                    if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                                        mConnectionProgressDialog.dismiss();
                                    }
                                    Toast.makeText(context, "Login failed", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                                    mConnectionProgressDialog.dismiss();
                                }
                                Toast.makeText(context, "Login failed", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void onComplete(final Profile profile) {
                            if (profile != null) {
                                Log.i(TAG, profile.toString());
                                // The profile is updated on the server with the Twitter id, and
                                // only a successful update makes it the current profile locally.
                                profile.setTwitterId(twitterId);
                                profileManager.updateUser(profile, new CustomListener.RequestListener() {
                                    @Override
                                    public void onNoConnectionAvailable() {
                                        if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                                            mConnectionProgressDialog.dismiss();
                                        }
                                        Toast.makeText(context, getString(R.string.no_internet_connection_available), Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailed(CustomError error) {
                                        if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
                                            mConnectionProgressDialog.dismiss();
                                        }
                                        Toast.makeText(context, "Login failed", Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onComplete() {
                                        // Runs only after the server accepts the update, setting
                                        // the current profile before recording the last logged-in
                                        // profile id.
                                        profileManager.setCurrentProfile(profile);
                                        profileManager.setLastLoggedInUserProfileId();

                                        NotificationManager notificationManager = new NotificationManager(context);
                                        // All three registration outcomes call
                                        // redirectToNextScreen, so no internet connection or a
                                        // failed GCM registration still completes the login.
                                        notificationManager.registerGCMId(new CustomListener.RequestListener() {
                                            @Override
                                            public void onNoConnectionAvailable() {
                                                redirectToNextScreen();
                                            }

                                            @Override
                                            public void onFailed(CustomError error) {
                                                redirectToNextScreen();
                                            }

                                            @Override
                                            public void onComplete() {
                                                redirectToNextScreen();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    });
                }
                break;
            }
        }
    }

    /**
     * Shared end of the successful path: it dismisses the dialog, records the Twitter login
     * method, opens NewMyDashboardActivity and finishes this screen so back does not return here.
     */
    private void redirectToNextScreen() {
        if (mConnectionProgressDialog != null && mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.dismiss();
        }

        SharedPreferenceManager.saveLoginDetails(context, "Login_Method_TWITTER");

        Intent intent = new Intent(context, NewMyDashboardActivity.class);
        startActivity(intent);

        finish();
    }

    private boolean validateEmail(String profileId) {
        boolean flag = false;
        if (profileId == null) {
            flag = false;
        } else {
            flag = Patterns.EMAIL_ADDRESS.matcher(profileId).matches();
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, LoginActivity is started directly rather than relying
        // on whatever is beneath this screen in the back stack.
        super.onBackPressed();

        Intent intent = new Intent(context, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
