/*
 * Lists the biking tips stored for the selected country, then refreshes them from the server.
 * onCreate shows a progress dialog only on first login and fills the list from the database right
 * away. It then asks BikeTipsManager for tips; on success, saveTipsInDB replaces the stored tips
 * and rebinds the list. Tapping a row opens BikeTipDetailActivity at that row's position. A local
 * "app_notifications_updated" broadcast keeps the header notification count current.
 */
package com.dradario.android.p1.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BikeTipsDbHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BikeTipsManager;
import com.dradario.android.p1.model.BikingTips;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.List;
import java.util.ListIterator;

public class BikeTipsListActivity extends BaseActivity {

	private static String TAG = BikeTipsListActivity.class.getName();
	ListView lv;
	Button BikeTipBut;
	Cursor PassCursor;
	int Rowclicked;
	private Context context;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	private TextView appNotificationCountTextView;
	/**
	 * Stays null unless this is the first login, so every dismissal checks it first.
	 */
	DradarioProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_list_activity);
		context = this;
		((DradarioApplication) getApplication()).sendScreen(TAG);
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
		registerForAppNotification();
		lv = (ListView) findViewById(R.id.biketiplist);
		lv.setOnItemClickListener(onItemClickListener);
		if(SharedPreferenceManager.isFirstLogin(context)) {
        	progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);
            if (progressDialog != null) {
            	progressDialog.show();
            }
        }
		// Cached tips are shown first, so the list has content while the server request is still
		// running.
		fillData();
		getServerBikeTips();
		setNotificationCount();
	}

	/**
	 * Passes the tapped position as "myclickedrow", plus false for "IsHealthTipEnabled".
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent,
				final View view, final int position, final long id) {
			Intent opendetail = new Intent(context,
					BikeTipDetailActivity.class);
			opendetail.putExtra("myclickedrow", position);
			opendetail.putExtra("IsHealthTipEnabled", false);
			startActivity(opendetail);
		}
	};

	/**
	 * No connection or failure only dismisses the dialog, so the list keeps whatever the database
	 * held.
	 */
	private void getServerBikeTips() {
		BikeTipsManager objBikeTipsManager = new BikeTipsManager(context);
		objBikeTipsManager.getBikingTips(new CustomListener.BikeTipsListener() {
			
			@Override
			public void onNoConnectionAvailable() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onFailed(CustomError error) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onComplete(List<BikingTips> listBikingTips) {
				saveTipsInDB(listBikingTips);
			}
		});
	}

	/**
	 * Each tip is tagged with the currently selected country before it is stored, so fillData's
	 * per-country query finds it. returnCount is overwritten on each pass, so only the last
	 * insertOrUpdate result decides whether the list is rebound. For example, if the three inserts
	 * return 1, 2 and 3, the final 3 is positive and fillData runs.
	 */
	protected void saveTipsInDB(List<BikingTips> listBikingTips) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		BikeTipsDbHelper bikeTipDbHelper = new BikeTipsDbHelper(context);
		bikeTipDbHelper.openToWrite();
		// The table is cleared before inserting, so an empty server list leaves no tips. The list
		// adapter is then removed, because returnCount stays 0.
		bikeTipDbHelper.deleteAll();

		BikingTips objBikingTips = new BikingTips();
		ListIterator<BikingTips> listBikingTipsIterator = listBikingTips
				.listIterator();
		// Logs the received list size at error level under the "TIPS" tag.
		Log.e("TIPS", "listBikingTips Size: " + listBikingTips.size());
		long returnCount = 0;
		while (listBikingTipsIterator.hasNext()) {
			objBikingTips = listBikingTipsIterator.next();
			objBikingTips.setCountry(SharedPreferenceManager.getSelectedCountry(context));
			returnCount = bikeTipDbHelper.insertOrUpdate(objBikingTips);
		}
		// Closed before fillData, which opens its own helper for reading.
		bikeTipDbHelper.close();
		if (returnCount > 0) {
			fillData();
		} else if (listBikingTips.isEmpty()) {
			lv.setAdapter(null);
		}
	}

	/**
	 * The adapter pairs from and to by index and binds only as many columns as there are view ids.
	 * With one id, only tip_title is written into tvViewRow.
	 */
	private void fillData() {
		BikeTipsDbHelper bikeTipDbHelper = new BikeTipsDbHelper(this);
		bikeTipDbHelper.openToRead();
		Cursor tipCursor = bikeTipDbHelper.queueAll(SharedPreferenceManager
				.getSelectedCountry(context));
		// An empty result leaves whatever adapter the list already has in place.
		if (tipCursor != null && tipCursor.getCount() > 0) {
			tipCursor.moveToFirst();
			String[] from = new String[] { "tip_title", "tip_description" };
			int[] to = new int[] { R.id.tvViewRow };

			SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
					R.layout.biketips_view_row, tipCursor, from, to);

			lv.setAdapter(adapter);
		}
		bikeTipDbHelper.close();
	}

	/**
	 * Adds nothing beyond the superclass behaviour.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
			// Cleared after unregistering, so a second onDestroy call skips the unregister.
			appNotificationReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows a positive count, otherwise hides the badge with INVISIBLE, keeping its space in the
	 * header.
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
}
