/*
 * Shows a dialog-style screen with no title and a transparent window for a tapped buddy marker. It
 * keeps the current profile's trimmed id and the buddy id from the intent's
 * "STRING_CLICKED_BUDDY_ID" extra.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.manager.ProfileManager;

public class MarkerClickDialogueActivity extends Activity {
    private final String TAG = MarkerClickDialogueActivity.class.getName();
    String buddyId;
    String strProfileId;

    Context context;
    private BuddyDBHelper buddyDBHelper;
    private ProfileManager objProfileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.activity_marker_click);

        context = this;
        objProfileManager = new ProfileManager(context);

        // A null id, or one that is blank after trimming, leaves strProfileId null.
        if (objProfileManager.getCurrentProfile().getId() != null
                && !objProfileManager.getCurrentProfile().getId().trim().isEmpty())
            strProfileId = objProfileManager.getCurrentProfile().getId().trim();

        Intent clicked_buddy_intent = getIntent();
        Bundle bundle_buddy_intent = clicked_buddy_intent.getExtras();
        if (bundle_buddy_intent != null) {
            // buddyId stays null when the intent carries no extras.
            buddyId = (String) bundle_buddy_intent.get("STRING_CLICKED_BUDDY_ID");
        }

        Log.d(TAG, "$$$$$$ Buddy id: " + buddyId);
    }

    /**
     * Checks the stored status for the buddy and the current profile, ignoring case, and only logs
     * when it is not "buddy". buddyDBHelper must be assigned before this is called.
     */
    private void CheckBuddyStatus(String buddy_id) {

        if (!buddyDBHelper.getBuddyStatus(buddy_id, strProfileId).equalsIgnoreCase("buddy")) {
            Log.d(TAG, "aaaaaaaaaaaaaaaaaaaaaaaaaaaa");
        }
    }

}
