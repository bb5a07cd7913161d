/*
 * Shows four resource pages in a swipeable ViewPager and keeps a row of four tab headers in step
 * with whichever page is shown. Tapping a header moves the pager to that index, and the
 * page-change listener then shows the chosen icon at full opacity and the other three at half.
 * Only the chosen header's bottom line stays visible. Below API 11 the opacity comes from
 * zero-length, fill-after alpha animations; on API 11 and above it comes from View.setAlpha. An
 * "SOS_Call" extra equal to "SOS_Value" opens the SOS page. A header badge shows the stored
 * notification count, refreshed at creation and on each "app_notifications_updated" local
 * broadcast until onDestroy unregisters the receiver.
 */
package com.dradario.android.p1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.fragment.DradarioBikePointsFragment;
import com.dradario.android.p1.fragment.EmergancyContactFragment;
import com.dradario.android.p1.fragment.SOSFragment;
import com.dradario.android.p1.fragment.TripCheckListFragment;

@SuppressLint("NewApi")
public class ResourcesActivity extends BaseFragmentActivity {
	Context context;
	private MyResourceAdapter resourceAdapter;
	private ViewPager pagerResource ;
	
	/**
	 * Icons and bottom lines follow page order: bike points 0, emergency 1, SOS 2, checklist 3.
	 * The styling helpers take their arguments in that same order.
	 */
	ImageView imgresource_bikepoint_icon, imgresource_emergency_icon,
			imgresource_sos_icon, imgresource_checklist_icon; ImageView imgresource_bikepoint_bottom_line,
					imgresource_emergency_bottom_line,
							imgresource_sos_bottom_line,
							imgresource_checklist_bottom_line;AlphaAnimation animFade,animFull;
	

	FragmentTabHost fragmentTabHost;
	Cursor PassCursor;
	int Rowclicked;
	Button HealthTipBut;
	Button BikeTipBut;
	
	/**
	 * Holds the "SOS_Call" extra, or stays null when the intent lacks it.
	 */
	String resource_called_from;
	
	boolean IsHealthTipEnabled = false;
	private TextView appNotificationCountTextView;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		setContentView(R.layout.resourcres_activity);

		resourceAdapter = new MyResourceAdapter(getSupportFragmentManager());
		
		pagerResource = (ViewPager) findViewById(R.id.resourcepager);
		pagerResource.setAdapter(resourceAdapter);
		
		
		// Duration 0 with fillAfter makes each animation act as a fixed alpha: animFade holds a
		// view at 0.5 and animFull at 1.0. One instance of each is shared by all four icons.
		animFade = new AlphaAnimation(0.0f, 0.5f);
		animFade.setDuration(0);
		animFade.setFillAfter(true);
		
		animFull = new AlphaAnimation(0.0f, 1.0f);
		animFull.setDuration(0);
		animFull.setFillAfter(true);

		// The badge view must be found before setNotificationCount runs, because that method
		// writes to it at once.
		appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
		registerForAppNotification();
		setNotificationCount();
		
		LinearLayout linearBikePointButtonView = (LinearLayout) findViewById(R.id.linear_resource_bike_point_button);
		LinearLayout linearEmergencyButtonView = (LinearLayout) findViewById(R.id.linear_resource_emergency_button);
		LinearLayout linearSOSButtonView = (LinearLayout) findViewById(R.id.linear_resource_sos_button);
		LinearLayout linearChecklistButtonView = (LinearLayout) findViewById(R.id.linear_resource_checklist_button);
		
		imgresource_bikepoint_icon = (ImageView) findViewById(R.id.imgresource_bikepoint_icon);
		imgresource_emergency_icon = (ImageView) findViewById(R.id.imgresource_emergency_icon);
		imgresource_sos_icon = (ImageView) findViewById(R.id.imgresource_sos_icon);
		imgresource_checklist_icon = (ImageView) findViewById(R.id.imgresource_checklist_icon);
		
		imgresource_bikepoint_bottom_line = (ImageView) findViewById(R.id.imgresource_bikepoint_bottom_line);
		imgresource_emergency_bottom_line = (ImageView) findViewById(R.id.imgresource_emergency_bottom_line);
		imgresource_sos_bottom_line = (ImageView) findViewById(R.id.imgresource_sos_bottom_line);
		imgresource_checklist_bottom_line = (ImageView) findViewById(R.id.imgresource_checklist_bottom_line);
		
		
		// Default styling marks page 0, the pager's first page, as selected.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			setAnimation(true, false, false, false, View.VISIBLE , View.INVISIBLE , View.INVISIBLE , View.INVISIBLE);
		else 
		setAlphaAndVisibilityForAll(1.0f, 0.5f, 0.5f, 0.5f, View.VISIBLE , View.INVISIBLE , View.INVISIBLE , View.INVISIBLE);
		
		if(getIntent().getStringExtra("SOS_Call") != null)
		resource_called_from = getIntent().getStringExtra("SOS_Call");
		
		// The match ignores case, so "sos_value" also opens page 2. The styling is applied by hand
		// here because the page-change listener is only attached further down, so this jump never
		// reaches it.
		if(resource_called_from != null && !resource_called_from.isEmpty() && resource_called_from.equalsIgnoreCase("SOS_Value")) {
			pagerResource.setCurrentItem(2);
			
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				setAnimation(false, false, true, false, View.INVISIBLE , View.INVISIBLE , View.VISIBLE , View.INVISIBLE);
			else
			setAlphaAndVisibilityForAll(0.5f, 0.5f, 1.0f, 0.5f, View.INVISIBLE , View.INVISIBLE , View.VISIBLE , View.INVISIBLE);
		}
			
		
		
		// Header indices 0 to 3 must match the cases in MyResourceAdapter.getItem.
		linearBikePointButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pagerResource.setCurrentItem(0);
			}
		});

		linearEmergencyButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pagerResource.setCurrentItem(1);
			}
		});

		linearSOSButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pagerResource.setCurrentItem(2);
			}
		});

		linearChecklistButtonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pagerResource.setCurrentItem(3);
			}
		});
		// Only onPageSelected acts. A position outside 0 to 3 leaves the current styling as it is.
		// For example, position 1 gives the emergency icon alpha 1.0 with its line VISIBLE, and
		// the other three 0.5 with their lines INVISIBLE.
		pagerResource.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						setAnimation(true, false, false, false, View.VISIBLE , View.INVISIBLE , View.INVISIBLE , View.INVISIBLE);
					else 
					setAlphaAndVisibilityForAll(1.0f, 0.5f, 0.5f, 0.5f, View.VISIBLE , View.INVISIBLE , View.INVISIBLE , View.INVISIBLE);
					
				} else if (position == 1) {
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						setAnimation(false, true, false, false,  View.INVISIBLE , View.VISIBLE , View.INVISIBLE , View.INVISIBLE);
					else
						setAlphaAndVisibilityForAll(0.5f, 1.0f, 0.5f, 0.5f,  View.INVISIBLE , View.VISIBLE , View.INVISIBLE , View.INVISIBLE);
			
				} else if (position == 2) {
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						setAnimation(false, false, true, false,  View.INVISIBLE , View.INVISIBLE , View.VISIBLE , View.INVISIBLE);
					else
						setAlphaAndVisibilityForAll(0.5f, 0.5f, 1.0f, 0.5f,  View.INVISIBLE , View.INVISIBLE , View.VISIBLE , View.INVISIBLE);

				} else if (position == 3) {
					
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						setAnimation(false, false, false, true, View.INVISIBLE , View.INVISIBLE , View.INVISIBLE , View.VISIBLE);
					else
						setAlphaAndVisibilityForAll(0.5f, 0.5f, 0.5f, 1.0f, View.INVISIBLE , View.INVISIBLE , View.INVISIBLE , View.VISIBLE);

				}

			}
			
		});
	}

	
	/**
	 * Pre-Honeycomb styling. Each boolean attaches animFull when true or animFade when false to
	 * its icon. The four ints go straight to the bottom lines' setVisibility. The two groups are
	 * independent, so callers must pass matching values themselves.
	 */
	private void setAnimation(boolean isBikePointValueFull, boolean isEmergencyValueFull, boolean isSOSValueFull, boolean isCheckListValueFull,
	int bikePointLineVisibility, int emergencyLineVisibility, int sosLineVisibility, int checkListLineVisibility) {
		
		if(isBikePointValueFull)
			imgresource_bikepoint_icon.setAnimation(animFull);
		else
		     imgresource_bikepoint_icon.setAnimation(animFade);
			if(isEmergencyValueFull)
			imgresource_emergency_icon.setAnimation(animFull);
			else 
			imgresource_emergency_icon.setAnimation(animFade);
		
			if(isSOSValueFull)
			imgresource_sos_icon.setAnimation(animFull);
			else
			imgresource_sos_icon.setAnimation(animFade);
			
		
			if(isCheckListValueFull)
			imgresource_checklist_icon.setAnimation(animFull);
			else
			imgresource_checklist_icon.setAnimation(animFade);
		
			
			// Expects View.VISIBLE, View.INVISIBLE or View.GONE. INVISIBLE keeps the line's space,
			// so the header row does not shift between pages.
			imgresource_bikepoint_bottom_line.setVisibility(bikePointLineVisibility);
					imgresource_emergency_bottom_line.setVisibility(emergencyLineVisibility);
							imgresource_sos_bottom_line.setVisibility(sosLineVisibility);
							imgresource_checklist_bottom_line.setVisibility(checkListLineVisibility);
	}
	
	/**
	 * API 11+ path. The floats are alpha values from 0.0 to 1.0, and the ints are View visibility
	 * constants.
	 */
	@SuppressLint("NewApi")
	protected void setAlphaAndVisibilityForAll(float bikePointAlpha,
            float emergencyAlpha,
	        float sosAlpha,
	        float checkListAlpha,
	        int bikePointLineVisibility,
	        int emergencyLineVisibility,
	        int sosLineVisibility,
	        int checkListLineVisibility) {
	    // setAlpha(float) exists only from API 11, which is why every caller checks Build.VERSION
	    // first.
	    imgresource_bikepoint_icon.setAlpha(bikePointAlpha);
	    imgresource_emergency_icon.setAlpha(emergencyAlpha);
	    imgresource_sos_icon.setAlpha(sosAlpha);
	    imgresource_checklist_icon.setAlpha(checkListAlpha);


	    imgresource_bikepoint_bottom_line
	                    .setVisibility(bikePointLineVisibility);
	    imgresource_emergency_bottom_line
	                    .setVisibility(emergencyLineVisibility);
		       imgresource_sos_bottom_line
		                    .setVisibility(sosLineVisibility);
		       imgresource_checklist_bottom_line
		                    .setVisibility(checkListLineVisibility);

	}
	
	
	/**
	 * Supplies a fixed set of four fragments, built through each fragment's static init with the
	 * page index. FragmentPagerAdapter calls getItem only when the FragmentManager does not
	 * already hold that page's fragment.
	 */
	public static class MyResourceAdapter extends FragmentPagerAdapter {

		public MyResourceAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Must equal the number of headers and of the switch cases, or a header would point at
			// a missing page.
			return 4;
		}

		@Override
		public Fragment getItem(int position) {
			
			Fragment fragment = null;

			switch (position) {
			case 0:
				fragment =  DradarioBikePointsFragment.init(position);
				break;
				
			case 1:
				fragment = EmergancyContactFragment.init(position);
				break;
				
			case 2:
				fragment =SOSFragment.init(position);
				break;
				
			case 3:
				fragment =  TripCheckListFragment.init(position);
				break;

			default:
			 // Any index beyond 3 falls back to a bike points fragment, so getItem never returns
			 // null.
			 fragment = DradarioBikePointsFragment.init(position);
				break;
			}

			return fragment;
		}
	}
	@Override
	void showToast(String textToShow) {
		// Uses the context field set in onCreate, so calling this before onCreate would pass null
		// to makeText.
		Toast.makeText(context, textToShow, Toast.LENGTH_SHORT).show();
	}
	@Override
	protected void onDestroy() {
		// Both fields are set together in registerForAppNotification. Clearing the receiver
		// afterwards keeps a repeated onDestroy from unregistering it twice.
		if (localBroadcastManager != null && appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
			appNotificationReceiver = null;
		}
		super.onDestroy();
	}
	/**
	 * Refreshes the badge whenever an "app_notifications_updated" local broadcast arrives. The
	 * receiver is unregistered in onDestroy.
	 */
	private void registerForAppNotification() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("app_notifications_updated");

		// LocalBroadcastManager delivers only broadcasts sent inside this app process, on the main
		// thread, so onReceive can update the badge view directly.
		localBroadcastManager = LocalBroadcastManager.getInstance(context);

		appNotificationReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				setNotificationCount();
			}
		};
		localBroadcastManager.registerReceiver(appNotificationReceiver, filter);

	}
	
	/**
	 * Builds a new AppNotificationDBHelper on each call and reads its count. A count of 3 shows
	 * "3" and makes the badge visible. A count of 0 or below hides it with INVISIBLE, leaving its
	 * space in the header.
	 */
	private void setNotificationCount(){
		AppNotificationDBHelper appNotificationDBHelper = new AppNotificationDBHelper(
				context);
		int appNotificationDatabaseCount = appNotificationDBHelper
				.getAppNotificationCount();

		if (appNotificationDatabaseCount > 0) {
			appNotificationCountTextView.setText(String
					.valueOf(appNotificationDatabaseCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		} else {
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
		}
	}
}
