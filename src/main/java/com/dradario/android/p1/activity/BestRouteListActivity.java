/*
 * Lists the stored routes for the country saved in preferences and refreshes them from the server.
 * onCreate sets up the notification badge and an empty adapter, then fillData loads the country's
 * local table and getServerBestRoutes asks BestRoutesManager for routes using the table's
 * getMaxBestRouteData value. On completion saveBestRoutesInDB writes the routes and calls fillData
 * again to rebuild the adapter. Tapping a row opens BestRouteDetailActivity with its position, and
 * an unrecognised country sends the user to SelectCountry.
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
import android.widget.TextView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.BestRouteListAdapter;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.BestRouteDBHelper;
import com.dradario.android.p1.dbcontroller.BestRouteDBHelperIndo;
import com.dradario.android.p1.dbcontroller.BestRouteDBHelperThai;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BestRoutesManager;
import com.dradario.android.p1.model.BestRoute;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.facebook.AppEventsLogger;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class BestRouteListActivity extends BaseActivity {
	ListView lv;
	Cursor PassCursor;
	int Rowclicked;
	BestRouteDBHelper bestRouteDBHelper;
	BestRouteListAdapter bestRouteListAdapter;
	private Context context;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	private TextView appNotificationCountTextView;

	private static String TAG = BestRouteListActivity.class.getName();

	DradarioProgressDialog progressDialog;
	/**
	 * Static, so it is shared by all instances and refreshed from preferences in each onCreate.
	 */
	static String SelectedCountry = "";
	/**
	 * Only the helper matching the country is created in fillData; onPause closes whichever are
	 * non-null.
	 */
	BestRouteDBHelperThai bestRouteDBHelperThai;
	BestRouteDBHelperIndo bestRouteDBHelperIndo;

	Button BikeTipBut;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.best_route_list_activity);

		this.context = BestRouteListActivity.this;
		
		SelectedCountry = SharedPreferenceManager.getSelectedCountry(context);

		// tracking
		((DradarioApplication) getApplication()).sendScreen(TAG);

		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);

		setNotificationCount();

		registerForAppNotification();

		lv = (ListView) findViewById(R.id.biketiplist);

		// An empty adapter is attached first so the list has one before any data is read.
		bestRouteListAdapter = new BestRouteListAdapter(context, R.layout.best_route_view_row, new ArrayList<BestRoute>());

		lv.setAdapter(bestRouteListAdapter);

		lv.setOnItemClickListener(onItemClickListener);

		// AddNew Bt

		findViewById(R.id.layout_add_best_route).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BestRouteListActivity.this, AddBestRouteActivity.class);
				startActivity(intent);
				finish();
			}
		});

		// Created before fillData, which shows it when the local table is empty.
		progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);

		// fillData must run first because it creates the helper that getServerBestRoutes reads;
		// for an unmatched country no branch runs there and updated_at stays 0.
		fillData();
		getServerBestRoutes();

		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// logging facebook event for Facebook analytics
		AppEventsLogger.activateApp(context, getResources().getString(R.string.app_id));
	}

	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent opendetail = new Intent(context, BestRouteDetailActivity.class);
			// The detail screen reloads the list itself and indexes it with this position, so both
			// screens rely on getBestRoutes returning rows in the same order.
			opendetail.putExtra("myclickedrow", position);
			startActivity(opendetail);
		}

	};

	private void fillData() {
		// A new helper is created on every call, including each reload from saveBestRoutesInDB.
		if (SelectedCountry.equalsIgnoreCase("India")) {
			bestRouteDBHelper = new BestRouteDBHelper(this);
		} else if(SelectedCountry.equalsIgnoreCase("Indonesia")) {
			bestRouteDBHelperIndo = new BestRouteDBHelperIndo(this);
		} else if(SelectedCountry.equalsIgnoreCase("Thailand")) {
			bestRouteDBHelperThai = new BestRouteDBHelperThai(this);
		}
		
		ArrayList<BestRoute> bestRouteList = null;
		
		// India is matched ignoring case here, as it is when the helper is created.
		if (SelectedCountry.equalsIgnoreCase("India")) {
			bestRouteList = bestRouteDBHelper.getBestRoutes();
		} else if(SelectedCountry.equalsIgnoreCase("Indonesia")) {
			bestRouteList = bestRouteDBHelperIndo.getBestRoutes();
		} else if(SelectedCountry.equalsIgnoreCase("Thailand")) {
			bestRouteList = bestRouteDBHelperThai.getBestRoutes();
		}

		// The list stays null when no country name matched, and the user is sent to choose a
		// country.
		if (bestRouteList == null) {
			startActivity(new Intent(BestRouteListActivity.this, SelectCountry.class));
			finish();
		} else {
			// With an empty local table the spinner stays up until a server callback dismisses it.
			if (bestRouteList.size() < 1 && progressDialog != null) {
				progressDialog.show();
			}

			
			Log.d(TAG, "bestRouteList list Size :" + bestRouteList.size());

			// A new adapter over the loaded list replaces the previous one.
			bestRouteListAdapter = new BestRouteListAdapter(context, R.layout.best_route_view_row, bestRouteList);

			lv.setAdapter(bestRouteListAdapter);

			
		}
	}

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
		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//close DB
		if (bestRouteDBHelper != null) {
			bestRouteDBHelper.close();
		}
		if (bestRouteDBHelperIndo != null) {
			bestRouteDBHelperIndo.close();
		}
		if (bestRouteDBHelperThai != null) {
			bestRouteDBHelperThai.close();
		}
	}

	@Override
	protected void onDestroy() {
		if (localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
		}
		super.onDestroy();
	}

	private void getServerBestRoutes() {
		BestRoutesManager objBestRoutesManager = new BestRoutesManager(context);
		long updated_at = 0;
		// The country's getMaxBestRouteData value is passed to getBestRoutes as updated_at; 0 when
		// no country matched.
		if (SelectedCountry.equalsIgnoreCase("India")) {
			updated_at = bestRouteDBHelper.getMaxBestRouteData();
		} else if(SelectedCountry.equalsIgnoreCase("Indonesia")) {
			updated_at = bestRouteDBHelperIndo.getMaxBestRouteData();
		} else if(SelectedCountry.equalsIgnoreCase("Thailand")) {
			updated_at = bestRouteDBHelperThai.getMaxBestRouteData();
		}
		

		objBestRoutesManager.getBestRoutes(updated_at, new CustomListener.GetBestRoutesListener() {

			@Override
			public void onNoConnectionAvailable() {
				// Failure and no-connection only dismiss the spinner; the list keeps its local
				// data.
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
			public void onComplete(List<BestRoute> bestRoute) {
				saveBestRoutesInDB(bestRoute);
			}
		});
	}

	/**
	 * Dismisses the dialog first, then writes every route with the country's helper. Only the last
	 * insertOrUpdate result decides whether the list reloads, so an earlier insert with a zero
	 * last result does not refresh the screen. Country names are matched ignoring case here.
	 */
	protected void saveBestRoutesInDB(List<BestRoute> bestRoute) {
		
		
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		long returnCount = 0;
		if(SelectedCountry.equalsIgnoreCase("India")){
			BestRouteDBHelper bestRouteDbHelper = new BestRouteDBHelper(context);
			// Opened for writing before the loop and closed after it; this helper is separate from
			// the field one read by fillData. An empty server list leaves returnCount at 0, so
			// nothing reloads.
			bestRouteDbHelper.openToWrite();
			BestRoute objBestRoute = new BestRoute();
			ListIterator<BestRoute> listBestRoutes = bestRoute.listIterator();
			while (listBestRoutes.hasNext()) {
				objBestRoute = listBestRoutes.next();
				returnCount = bestRouteDbHelper.insertOrUpdate(objBestRoute);
			}

			bestRouteDbHelper.close();
			// With three routes whose inserts return 1, 1 and 0, returnCount ends at 0 and the
			// screen is not refreshed.
			if (returnCount > 0) {
				fillData();
			}
		}
		else if(SelectedCountry.equalsIgnoreCase("Indonesia")){
			BestRouteDBHelperIndo bestRouteDbHelper = new BestRouteDBHelperIndo(context);
			bestRouteDbHelper.openToWrite();
			BestRoute objBestRoute = new BestRoute();
			ListIterator<BestRoute> listBestRoutes = bestRoute.listIterator();
			while (listBestRoutes.hasNext()) {
				objBestRoute = listBestRoutes.next();
				returnCount = bestRouteDbHelper.insertOrUpdate(objBestRoute);
			}

			bestRouteDbHelper.close();
			if (returnCount > 0) {
				fillData();
			}
		}
		else if(SelectedCountry.equalsIgnoreCase("Thailand")){
			BestRouteDBHelperThai bestRouteDbHelper = new BestRouteDBHelperThai(context);
			bestRouteDbHelper.openToWrite();
			BestRoute objBestRoute = new BestRoute();
			ListIterator<BestRoute> listBestRoutes = bestRoute.listIterator();
			while (listBestRoutes.hasNext()) {
				objBestRoute = listBestRoutes.next();
				returnCount = bestRouteDbHelper.insertOrUpdate(objBestRoute);
			}

			bestRouteDbHelper.close();
			if (returnCount > 0) {
				fillData();
			}
		}
		
		
		
	}
}
