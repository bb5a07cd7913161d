/*
 * Shows one biking tip's title and description, chosen by row position among the tips stored for
 * the selected country, and lets the user step to the next or previous tip. onCreate reads the
 * clicked row, and getData loads the tip cursor, keeps it in maincursor and shows that row. The
 * two click handlers then move rownumber within that cursor and redisplay. A local
 * "app_notifications_updated" broadcast refreshes the header notification count; the receiver is
 * registered in onCreate and removed in onDestroy.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BikeTipsDbHelper;
import com.dradario.android.p1.pref.SharedPreferenceManager;

public class BikeTipDetailActivity extends BaseActivity {
	private Context context;
	TextView Headtv, Detailtv;
	String Heading, Details;
	ImageView Tipicon;
	/**
	 * Static, so every instance of this activity shares one current position; each handler reads
	 * and updates it.
	 */
	static int rownumber;
	/**
	 * Set only when the query returned at least one row; while null, both step handlers do
	 * nothing.
	 */
	Cursor maincursor;
	private BikeTipsDbHelper bikeTipDbHelper ;
	String TAG = BikeTipDetailActivity.class.getName();
	private LocalBroadcastManager localBroadcastManager;
	private TextView appNotificationCountTextView;
	private BroadcastReceiver appNotificationReceiver;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_detail_view_activity);
		context = this;
		((DradarioApplication) getApplication()).sendScreen(TAG);
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
        registerForAppNotification();
		// A missing extra defaults to 0, which shows the first tip.
		rownumber = getIntent().getIntExtra("myclickedrow", 0);

		Headtv = (TextView) findViewById(R.id.tvViewHead);
		Detailtv = (TextView) findViewById(R.id.tvViewDetial);
		// Must run after both text views are found, because it writes to them through setText.
		getData(rownumber);
		Tipicon = (ImageView) findViewById(R.id.tipicon);
		setNotificationCount();
	}

	/**
	 * The position is meaningful because the list screen builds its rows from the same queueAll
	 * query for the same selected country, so the same index points at the same tip.
	 */
	public void getData(int clickedrow) {
		bikeTipDbHelper = new BikeTipsDbHelper(this);
		bikeTipDbHelper.openToRead();
		Cursor tipCursor = bikeTipDbHelper.queueAll(SharedPreferenceManager.getSelectedCountry(context));
		if (tipCursor != null && tipCursor.getCount() > 0) {
			maincursor = tipCursor;
			tipCursor.moveToPosition(clickedrow);
			Heading = tipCursor.getString(tipCursor
					.getColumnIndex("tip_title"));
			Details = tipCursor.getString(tipCursor
					.getColumnIndex("tip_description"));
			setText(Heading, Details);
		}
	}

	private void setText(String heading, String details) {
		Headtv.setText(heading);
		Detailtv.setText(details);
	}

	/**
	 * Moves forward only while a later row exists: with 5 tips (rows 0 to 4), a tap at row 3 shows
	 * row 4, and a tap at row 4 does nothing.
	 */
	public void myClickHandler(View v) {
		if (maincursor != null
				&& rownumber < maincursor.getCount() - 1) {
			rownumber++;
			maincursor.moveToPosition(rownumber);
			Heading = maincursor.getString(maincursor
					.getColumnIndex("tip_title"));
			Details = maincursor
					.getString(maincursor
							.getColumnIndex("tip_description"));
			setText(Heading, Details);
		}
	}

	public void myClickHandlerprevious(View v) {

		// Only the lower bound is checked here, besides making sure a row was loaded.
		if (maincursor != null && rownumber > 0) {
			rownumber--;
			maincursor.moveToPosition(rownumber);
			Heading = maincursor.getString(maincursor
					.getColumnIndex("tip_title"));
			Details = maincursor
					.getString(maincursor
							.getColumnIndex("tip_description"));
			setText(Heading, Details);
		}
	}
	 /**
	  * A positive count is shown as text; zero or less hides the badge with INVISIBLE, which keeps
	  * its layout space.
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
	        // Each matching broadcast re-reads the count from the database.
	        appNotificationReceiver = new BroadcastReceiver() {
	            @Override
	            public void onReceive(Context context, Intent intent) {
	                setNotificationCount();
	            }
	        };
	        localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	    }
	@Override
	protected void onStop() {
	    super.onStop();
	    // Closes the helper that getData opened for reading.
	    if (bikeTipDbHelper != null) {
	    	bikeTipDbHelper.close();
	    }
	}

	@Override
	protected void onDestroy() {
	    // Unregisters only when registration set up both objects.
	    if (localBroadcastManager != null && appNotificationReceiver != null) {
	        localBroadcastManager.unregisterReceiver(appNotificationReceiver);
	    }
	    super.onDestroy();
	}
}
