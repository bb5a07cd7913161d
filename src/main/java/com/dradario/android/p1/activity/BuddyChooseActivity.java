/*
 * Lets the user pick from their confirmed buddies and stores the chosen profile ids in the
 * "CPB_Shared_Preferences" file for the screen that opened it. onCreate restores earlier
 * selections from two indexed key sets, reads the optional "buddy_choose" extra, and binds the
 * list from the local database. It then fetches the buddy list from the server; on success it
 * saves profiles and buddy links, sorts by name and rebinds. The Add button writes the selection
 * back as indexed keys plus a size and finishes with RESULT_OK or RESULT_CANCELED. Back returns
 * RESULT_OK with a "selected_buddies" extra.
 */
package com.dradario.android.p1.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.BuddyChooseListAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class BuddyChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final String TAG = BuddyChooseActivity.class.getName();

    private Context context;

    private ListView buddyListView;
    private ProgressDialog progressDialog;

    /**
     * The list currently given to the adapter, replaced on every bindListView call.
     */
    private List<Profile> buddyProfiles;

    // holds the result of getusersbuddylist
    private List<Profile> buddyProfilesServiceResult;

    private ProfileManager profileManager;

    private BuddyChooseListAdapter buddyChooseListAdapter;

    /**
     * Stays null until Add is pressed and the adapter returns a selection; onBackPressed sends
     * whatever it holds.
     */
    private ArrayList<String> selectedBuddies = null;

    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver appNotificationReceiver;
    private TextView appNotificationCountTextView;
    Button buttonAdd;
	SharedPreferences sharedPreferences;
	/**
	 * Filled by getSharedPrefData and passed to every adapter instance, so earlier choices carry
	 * into the list.
	 */
	private ArrayList<String> addNewClubSelectedBuddies;
	private ArrayList<String> existingMemberSelectedBuddies;
    /**
     * Null when the caller supplies no "buddy_choose" extra; it is passed as-is to the adapter.
     */
    String buddy_choose_value=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buddy_choose_list_activity);

        context = this;
        ((DradarioApplication) getApplication()).sendScreen(TAG);
        appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);

        profileManager = new ProfileManager(context);

        buddyListView = (ListView) findViewById(R.id.listView_buddy_list);
        buttonAdd = (Button) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(this);
        TextView emptyText = (TextView) findViewById(android.R.id.empty);
        buddyListView.setEmptyView(emptyText);
       sharedPreferences =  context.getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE); 
       if(getIntent().getStringExtra("buddy_choose") != null){
    	   buddy_choose_value = getIntent().getStringExtra("buddy_choose");
       }
        // Must run before bindListView, because the adapter is built with both restored selection
        // lists.
        getSharedPrefData();
        bindListView(false);

        // The server fetch follows the database bind, so stored buddies appear while the request
        // runs.
        getUsersBuddyList();
        setNotificationCount();
        registerForAppNotification();
    }

    /**
     * Each set is read as a size key followed by that many indexed keys, whose key text ends in a
     * space and the index. A stored size of 2 reads "add_new_selected_member_profileId 0" and
     * "add_new_selected_member_profileId 1". An absent entry is added as null.
     */
    private void getSharedPrefData() {
    	addNewClubSelectedBuddies = new ArrayList<String>();
    	int addNewMemberArraySize = sharedPreferences.getInt("add_new_member_array_size", 0);
       	if(addNewMemberArraySize > 0){
       		for (int j = 0; j < addNewMemberArraySize; j++) {
       			addNewClubSelectedBuddies.add(sharedPreferences.getString("add_new_selected_member_profileId " + j , null));
   	        }
       	}
    	existingMemberSelectedBuddies = new ArrayList<String>();
    	int existingMemberArraySize = sharedPreferences.getInt("existing_member_array_size", 0);
       	if(existingMemberArraySize > 0){
       		for (int j = 0; j < existingMemberArraySize; j++) {
       			existingMemberSelectedBuddies.add(sharedPreferences.getString("existing_member_profileId " + j , null));
   	        }
       	}
	
	}

	/**
     * Method used to bind the list with the buddy list
     *
     * @param fromServiceResult true if we have to take it from local variable, false if we have to take it from the DB.
     *                          If false, we have to grab it from the DB
     */
    private void bindListView(boolean fromServiceResult) {

        // if the usersbuddylist have not been downloaded yet, then we have to grab it from the DB
        if (fromServiceResult) {
            // A null service result leaves the previously bound list in place, and that list is
            // bound again.
            if (buddyProfilesServiceResult != null) {
                this.buddyProfiles = buddyProfilesServiceResult;
            }
        } else {
            this.buddyProfiles = getUsersBuddyListFromDB();
        }

        // A new adapter is built on every bind, so selections inside the old adapter are not
        // carried over.
        buddyChooseListAdapter = new BuddyChooseListAdapter(context, R.layout.buddy_choose_list_item, this.buddyProfiles,addNewClubSelectedBuddies,existingMemberSelectedBuddies,buddy_choose_value);
        buddyListView.setAdapter(buddyChooseListAdapter);

        // The Add button is shown only when there is at least one buddy to pick.
        if(buddyChooseListAdapter.isEmpty()){
        	buttonAdd.setVisibility(View.INVISIBLE);
        } else {
        	buttonAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Row clicks are not handled here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

	  @Override
	  public void onClick(View view) {
		  	switch (view.getId()) {
		  	case R.id.buttonAdd:
			  	// If the adapter returns null, no result is set and the activity finishes with the
			  	// platform default, RESULT_CANCELED.
			  	if(buddyChooseListAdapter.getselectedbuddy() != null){
				  	selectedBuddies = buddyChooseListAdapter.getselectedbuddy();
		
					if (selectedBuddies != null && selectedBuddies.size() > 0) {
						SharedPreferences prefs = context.getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE);
						SharedPreferences.Editor sEdit = prefs.edit();
						// This commits through its own editor before sEdit commits. Readers trust
						// only indexes below the stored size, so entries left from a longer
						// earlier selection are never read.
						clearSharedPreferences();
						for (int j = 0; j < selectedBuddies.size(); j++) {
							sEdit.putString("add_new_selected_member_profileId " + j, selectedBuddies.get(j));
						}
						// Written together with the indexed ids; getSharedPrefData reads them back
						// with the same key names.
						sEdit.putInt("add_new_member_array_size", selectedBuddies.size());
						sEdit.commit();
						setResult(RESULT_OK);
					} else {
						// Removing the size key makes getSharedPrefData read 0, so the next visit
						// restores no add-new selections.
						clearSharedPreferences();
						setResult(RESULT_CANCELED);
					}
			  	}
			  	finish();
		  	break;
		  	default:
			  break;
	  	}
  }

	/**
	 * Removes the size key and the key spelled without an index; the indexed entries remain in the
	 * file.
	 */
	private void clearSharedPreferences() {
		SharedPreferences.Editor sEdit = sharedPreferences.edit();
		sEdit.remove("add_new_selected_member_profileId");
		sEdit.remove("add_new_member_array_size");
		sEdit.commit();
	}


    /**
     * Get users buddy list
     * get list of buddies for a specific user.
     * If all was successful, then we have to populate the view with the item.
     */
    private void getUsersBuddyList() {
        // Requests the current user's profiles that have the "buddy" status.
        BuddyManager objBuddyManager = new BuddyManager(context);
        objBuddyManager.getUsersBuddyList(profileManager.getCurrentProfile().getId(), "buddy"
                , new CustomListener.GetUserProfilesListener() {
            @Override
            public void onNoConnectionAvailable() {
                showToast(getString(R.string.no_internet_connection_available));
            }

            @Override
            public void onFailed(CustomError error) {
                // A toast appears only when the error message contains the unable-to-get-list
                // text; other failures stay silent.
                if (error != null && error.getErrorMessage() != null && error.getErrorMessage().contains(getString(R.string.unable_to_get_list))) {
                    showToast(getString(R.string.unable_to_get_list));
                }
            }

            @Override
            public void onComplete(List<Profile> profiles) {
                // profiles and buddyProfilesServiceResult are the same list, so it is saved in
                // server order and then sorted in place before binding.
                buddyProfilesServiceResult = profiles;
                saveBuddiesInDB(profiles);
                Collections.sort(buddyProfilesServiceResult, comparator);
                bindListView(true);
            }
        });
    }


    /**
     * Save buddies in DB
     */
    private void saveBuddiesInDB(List<Profile> profiles) {
        // Each profile is upserted, along with a Buddy row linking the current user to it with
        // status "buddy". Rows for buddies missing from the server result are not removed.
        ProfileDBHelper objProfileDBHelper = new ProfileDBHelper(context);
        BuddyDBHelper objBuddyDBHelper = new BuddyDBHelper(context);

        // put in DB
        Profile objProfile = new Profile();
        ListIterator<Profile> listProfile = profiles.listIterator();
        while (listProfile.hasNext()) {
            objProfile = listProfile.next();

            objProfileDBHelper.insertOrUpdate(objProfile);

            // put in DB
            Buddy objBuddy = new Buddy(profileManager.getCurrentProfile().getId(), objProfile.getId());
            objBuddy.setBuddyStatus("buddy");

            objBuddyDBHelper.insertOrUpdate(objBuddy);
        }
        objBuddyDBHelper.close();
        objProfileDBHelper.close();
    }

    /**
     * Also reassigns the buddyProfiles field as it builds the list. Buddy ids whose profile is not
     * found in the database are skipped.
     */
    private List<Profile> getUsersBuddyListFromDB() {
        List<Buddy> buddyList = new ArrayList<>();
        buddyProfiles = new ArrayList<>();

        BuddyDBHelper objBuddyDBHelper = new BuddyDBHelper(context);
        // open DB in read
        objBuddyDBHelper.getReadableDatabase();

        buddyList = objBuddyDBHelper.getUsersConfirmedBuddyList(profileManager.getCurrentProfile().getId());

        Profile objProfile;
        // get current user details
        ProfileDBHelper profileDBHelper = new ProfileDBHelper(context);
        // open DB in read
        profileDBHelper.getReadableDatabase();
        for (int j = 0; j < buddyList.size(); j++) {
            // Profiles are looked up one by one for each confirmed buddy id.
            objProfile = profileDBHelper.getProfile(buddyList.get(j).getBuddyId());
            if (objProfile != null) {
                buddyProfiles.add(objProfile);
            }
        }

        if (buddyProfiles != null) {
            Collections.sort(buddyProfiles, comparator);
        }
        profileDBHelper.close();
        objBuddyDBHelper.close();
        return buddyProfiles;
    }

    /**
     * Orders by name ignoring case, so "anna" sorts before "Bob".
     */
    Comparator<Profile> comparator = new Comparator<Profile>() {
        @Override
        public int compare(Profile profile1, Profile profile2) {
            return (profile1.getName().compareToIgnoreCase(profile2.getName()));
        }
    };

    /**
     * Shows a positive count, otherwise hides the badge with INVISIBLE.
     */
    private void setNotificationCount() {
        AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(context);
        int count = appNotificationDBHelper.getAppNotificationCount();
        if (count > 0) {
            appNotificationCountTextView.setText(String.valueOf(count));
            appNotificationCountTextView.setVisibility(View.VISIBLE);
        } else {
            appNotificationCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    private void registerForAppNotification() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app_notifications_updated");
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Each matching broadcast re-reads the count.
        appNotificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setNotificationCount();
            }
        };
        localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        if (localBroadcastManager != null && appNotificationReceiver != null) {
            localBroadcastManager.unregisterReceiver(appNotificationReceiver);
            // Cleared after unregistering, so a repeated onDestroy skips the unregister.
            appNotificationReceiver = null;
        }
        super.onDestroy();
    }
    @Override
    public void onBackPressed() { 
        // Returns the intent that started this activity, so its original extras go back to the
        // caller along with "selected_buddies".
        Intent i = getIntent();
        i.putStringArrayListExtra("selected_buddies", selectedBuddies);

        setResult(RESULT_OK, i);
        finish();
    }

}
