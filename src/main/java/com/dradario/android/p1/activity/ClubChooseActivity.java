/*
 * Lets the user pick one of their clubs from a list and hands the choice back to the calling
 * activity as a result. On creation it first fills the list from the local club table. Then, if a
 * profile id arrived in the intent, it fetches the clubs from the server, stores them locally,
 * sorts them by name and replaces the adapter. The select button is hidden whenever the current
 * adapter is empty. A header badge shows the stored app-notification count and is refreshed by a
 * local broadcast receiver registered in onCreate and unregistered in onDestroy.
 */
package com.dradario.android.p1.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.ClubChooseListAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Club;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class ClubChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Passed to sendScreen as this screen's name.
     */
    private static final String TAG = ClubChooseActivity.class.getName();
    private Context context;
    private List<Club> userClubList;
    private ClubChooseListAdapter clubChooseListAdapter;
    private ProgressDialog progressDialog;
    private ListView clubListView;
    private ProfileManager profileManager;
    /**
     * Stays null unless the launching intent or a later one carries "profile_id"; while it is null
     * or empty no server request is made.
     */
    private String profileId;
    TextView emptyText;
    Button btnSelectClub;
    private TextView appNotificationCountTextView;
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver appNotificationReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_choose);

        context = this;
        ((DradarioApplication) getApplication()).sendScreen(TAG);

        appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
        // The badge is filled once here so it is correct at once; the receiver registered next
        // only reacts to later updates.
        setNotificationCount();
        registerForAppNotification();


        if (getIntent().getStringExtra("profile_id") != null) {
            profileId = getIntent().getStringExtra("profile_id");
        }

        clubListView = (ListView) findViewById(R.id.listView_club_list);

        btnSelectClub = (Button) findViewById(R.id.buttonAddClub);
        btnSelectClub.setOnClickListener(this);

        profileManager = new ProfileManager(context);

        // Loading from the database first shows the cached clubs at once and attaches the empty
        // view; a server result arriving later replaces this adapter.
        getUsersClubListFromDB();

        getUsersClubListFromServer();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getStringExtra("profile_id") != null) {
            profileId = intent.getStringExtra("profile_id");
        }
    }

    private void getUsersClubListFromServer() {
        if (profileId != null && !profileId.isEmpty()) {
            // Not cancelable, so the screen stays blocked until one of the three callbacks below
            // dismisses it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.fetching_club_list));
            progressDialog.show();

            ClubManager objClubManager = new ClubManager(context);

            long updatedMaxTime = 0;

            objClubManager.getUsersClubs(profileId, updatedMaxTime, new CustomListener.GetClubsListener() {

                @Override
                public void onNoConnectionAvailable() {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showToast(getString(R.string.no_internet_connection_available));
                }

                @Override
                public void onFailed(CustomError error) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    showToast(getString(R.string.unable_to_get_list));
                }

                @Override
                public void onComplete(List<Club> clubs) {

                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }

                    // A null result leaves the database-loaded list on screen, while an empty list
                    // replaces it and hides the select button.
                    if (clubs != null) {
                        // Clubs are stored in the order the server sent them, before sorting
                        // reorders the same list for display.
                        saveClubInDB(clubs);

                        Collections.sort(clubs, comparator);
                        clubChooseListAdapter = new ClubChooseListAdapter(context, R.layout.club_choose_list_item, clubs);
                        clubListView.setAdapter(clubChooseListAdapter);

                        if (clubChooseListAdapter.isEmpty()) {
                            btnSelectClub.setVisibility(View.INVISIBLE);
                        } else {
                            btnSelectClub.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Writes each club with insertOrUpdate and returns only the value from the last call, or 0 for
     * an empty list, since each call overwrites insertClubCount.
     */
    protected long saveClubInDB(List<Club> clubs) {
        ClubDBHelper objClubDbHelper = new ClubDBHelper(context);
        objClubDbHelper.getWritableDatabase();
        long insertClubCount = 0;

        Club objClub = new Club();
        ListIterator<Club> listClub = clubs.listIterator();
        while (listClub.hasNext()) {
            objClub = listClub.next();

            insertClubCount = objClubDbHelper.insertOrUpdate(objClub);
        }

        objClubDbHelper.close();

        return insertClubCount;
    }

    /**
     * Unlike the server path, this list is not sorted, so clubs appear in the order getUserClubs
     * returns them.
     */
    private void getUsersClubListFromDB() {
        ClubDBHelper objClubDBHelper = new ClubDBHelper(context);
        objClubDBHelper.getReadableDatabase();

        userClubList = objClubDBHelper.getUserClubs();

        objClubDBHelper.close();

        //show club list from DB
        clubChooseListAdapter = new ClubChooseListAdapter(context, R.layout.club_choose_list_item, userClubList);
        clubListView.setAdapter(clubChooseListAdapter);

        if (clubChooseListAdapter.isEmpty()) {
            btnSelectClub.setVisibility(View.INVISIBLE);
        } else {
            btnSelectClub.setVisibility(View.VISIBLE);
        }

        // Set once on the ListView, so it also applies to the adapter that the server callback
        // installs later.
        emptyText = (TextView) findViewById(android.R.id.empty);
        clubListView.setEmptyView(emptyText);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonAddClub:
                // Does nothing when no adapter exists. Otherwise the launching intent is reused as
                // the result, so its existing extras such as "profile_id" travel back with the
                // selected club id and name.
                if (clubChooseListAdapter != null) {

                    Intent intent = getIntent();
                    String selectedClubId = clubChooseListAdapter.getselectedClubId();
                    String selectedClubName = clubChooseListAdapter.getselectedClubName();
                    intent.putExtra("selected_clubid_for_trip", selectedClubName);
                    intent.putExtra("selected_clubname_for_trip", selectedClubId);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * Orders clubs by name ignoring case, so "alpha" sorts before "Beta" even though 'B' precedes
     * 'a' in plain string order.
     */
    Comparator<Club> comparator = new Comparator<Club>() {
        @Override
        public int compare(Club club1, Club club2) {
            return club1.getClubName().compareToIgnoreCase(club2.getClubName());
        }
    };


    /**
     * Any count above zero is shown as its number. Zero hides the badge with INVISIBLE, which
     * keeps its layout space.
     */
    private void setNotificationCount() {
        AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
        int appNotificationCount = appNotificationDBHelper.getAppNotificationCount();
        if (appNotificationCount > 0) {
            appNotificationCountTextView.setText(String.valueOf(appNotificationCount));
            appNotificationCountTextView.setVisibility(View.VISIBLE);
        } else {
            appNotificationCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void registerForAppNotification() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app_notifications_updated");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // The receiver is assigned to the field inside the call so onDestroy can unregister the
        // same instance.
        localBroadcastManager.registerReceiver(appNotificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Rereads the count from the notification table rather than trusting data in the
                // broadcast.
                setNotificationCount();
            }
        }, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the LocalBroadcastManager singleton from holding a receiver that
        // refers to this destroyed activity.
        if (localBroadcastManager != null && appNotificationReceiver != null) {
            localBroadcastManager.unregisterReceiver(appNotificationReceiver);
        }
        super.onDestroy();
    }

}
