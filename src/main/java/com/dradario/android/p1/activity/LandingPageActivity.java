/*
 * Shows the landing screen: a two-page pager of news feed fragments with tab headers, plus a
 * header badge that counts unseen app notifications. onCreate first checks the stored current
 * profile; if it has no id, or its id contains "twitter", it opens the profile editor and finishes
 * without building the screen. Otherwise it wires up the pager, the tab click handlers and a page
 * listener. The listener dims the unselected tab icons and shows only the selected tab's bottom
 * line, using setAlpha on Honeycomb and later and zero-length AlphaAnimations before that. A local
 * broadcast receiver refreshes the badge from the notification database and is unregistered in
 * onDestroy.
 */
package com.dradario.android.p1.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.fragment.RequestNewsFeedFragment;
import com.dradario.android.p1.fragment.SocialNewsFeedFragment;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Profile;

/**
 * Activity which implements the Landing Page screen.
 */
@SuppressLint("NewApi")
public class LandingPageActivity extends BaseFragmentActivity {

	/**
	 * Page count returned by the adapter; the pager indices used below, 0 for social and 1 for
	 * request, stay below it.
	 */
	static final int ITEMS = 2;

	private final String TAG = LandingPageActivity.class.getName();
	private ProfileManager profileManager;
	private Profile currentProfile;
	private DradarioProgressDialog progressDialog;
	private LocalBroadcastManager localBroadcastManager;
	private BroadcastReceiver appNotificationReceiver;
	private TextView appNotificationCountTextView;

	private Button btnNewsFeedAll, btnNewsFeedSocial, btnNewsFeedChat,
			btnNewsFeedRequests;
	private ListView listNewsFeedContent;
	private MyNewsFeedAdapter newsFeedAdapter;
	private ViewPager pagerNewsFeed;
	/**
	 * Set to this activity in onCreate; showToast and the notification database helper read it
	 * from here.
	 */
	private static Context context;
    /**
     * Both animations jump straight to their end alpha because the duration is 0 and fillAfter
     * keeps it there: animFade holds 0.5 and animFull holds 1.0.
     */
    AlphaAnimation animFade,animFull;
	ImageView imgfeed_all_icon,imgfeed_chat_icon,imgfeed_request_icon,imgfeed_social_icon;
	ImageView imgfeed_all_bottom_line,imgfeed_chat_bottom_line,imgfeed_request_bottom_line,imgfeed_social_bottom_line;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing_page);
		context = LandingPageActivity.this;
		profileManager = new ProfileManager(this);
		currentProfile = profileManager.getCurrentProfile();
		
		// In this branch finish() ends the activity before any view or receiver below is set up,
		// so appNotificationReceiver stays null.
		if(currentProfile.getId() == null || currentProfile.getId().contains("twitter")) {
			Intent profileIntent = new Intent(this, EditProfileActivity.class);
        	Log.d(TAG, "EditProfileActivity Called from Landing");
        	startActivity(profileIntent);
        	finish();
		}
		else {
			// Must be looked up before setNotificationCount runs, because that method writes to
			// it.
			appNotificationCountTextView = (TextView) findViewById(R.id.text_view_header_notification_count);
			registerForAppNotification();
			setNotificationCount();
			newsFeedAdapter = new MyNewsFeedAdapter(getSupportFragmentManager());

			pagerNewsFeed=(ViewPager)findViewById(R.id.pager);
			pagerNewsFeed.setAdapter(newsFeedAdapter);
			context = LandingPageActivity.this;

			animFade = new AlphaAnimation(0.0f, 0.5f); 
			animFade.setDuration(0); 
			animFade.setFillAfter(true); 
			
	        animFull = new AlphaAnimation(0.0f, 1.0f); 
	        animFull.setDuration(0); 
	        animFull.setFillAfter(true); 

	 		LinearLayout linearRequestButtonView = (LinearLayout) findViewById(R.id.linear_feed_request_button);
	 		LinearLayout linearSocialButtonView = (LinearLayout) findViewById(R.id.linear_feed_social_button);
	 		
	 		imgfeed_chat_icon = (ImageView) findViewById(R.id.imgfeed_chat_icon);
	 		imgfeed_request_icon = (ImageView) findViewById(R.id.imgfeed_request_icon);
	 		imgfeed_social_icon = (ImageView) findViewById(R.id.imgfeed_social_icon);
	 		
	 		
	 		imgfeed_chat_bottom_line = (ImageView)findViewById(R.id.imgfeed_chat_bottom_line);
	 		imgfeed_request_bottom_line = (ImageView)findViewById(R.id.imgfeed_request_bottom_line);
	 		imgfeed_social_bottom_line = (ImageView)findViewById(R.id.imgfeed_social_bottom_line);

		    // View.setAlpha(float) exists only from Honeycomb (API 11), so older devices get the
		    // alpha from the fixed animations instead. Page 0, the social feed, starts out
		    // selected.
		    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) // setting default values for first tab.
		    {
		    	setAnimation(true,false,false,View.VISIBLE,View.INVISIBLE,View.INVISIBLE);
		    }
		    else
		    {
		    	setAlphaAndVisibilityForAll(1.0f,0.5f,0.5f,View.VISIBLE,View.INVISIBLE,View.INVISIBLE);
		    }
	 		
			linearRequestButtonView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pagerNewsFeed.setCurrentItem(2);
				}
			});
			
			linearSocialButtonView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Page 0 is the social feed, as created by the adapter's getItem.
					pagerNewsFeed.setCurrentItem(0);
				}
			});
			
			//news feed view pager change listener
			pagerNewsFeed.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				public void onPageScrollStateChanged(int arg0) {
				}

				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				// Page 0 lights the social icon and line, and page 1 lights the request icon and
				// line. The chat icon stays dimmed with its line hidden on both pages.
				public void onPageSelected(int pageNumber) {


					if(pageNumber == 0)
					{
					    
					    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					    {
					    	setAnimation(true,false,false,View.VISIBLE,View.INVISIBLE,View.INVISIBLE);
					    }
					    else
					    {
					    	setAlphaAndVisibilityForAll(1.0f, 0.5f, 0.5f,View.VISIBLE,View.INVISIBLE,View.INVISIBLE);
					    }
					}
						
					else if(pageNumber == 1)
					{
					    if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					    {
					    	setAnimation(false,false,true,View.INVISIBLE,View.INVISIBLE,View.VISIBLE);
					    }
					    else
					    {
					    	setAlphaAndVisibilityForAll(0.5f, 0.5f, 1.0f,View.INVISIBLE,View.INVISIBLE,View.VISIBLE);
					    }
					}
				}
			});
		}
	}
	
	/**
	 * for setting images and color lines according to position.
	 * Flags and visibilities are given in the order social, chat, request.
	 */
	protected void setAnimation(boolean socialLit, boolean chatLit,
			boolean requestLit,int socialLineVisibility,int chatLineVisibility,int requestLineVisibility) {
		
		// Each icon gets animFull when lit and animFade otherwise, so it shows at alpha 1.0 or
		// 0.5.
		if(chatLit)
		{
			imgfeed_chat_icon.setAnimation(animFull);
		}
		else
		{
			imgfeed_chat_icon.setAnimation(animFade);
		}
       
		if(requestLit)
	     {
			imgfeed_request_icon.setAnimation(animFull);     
	     }
	     else
	     {
	    	 imgfeed_request_icon.setAnimation(animFade);
	     }
	     if(socialLit)
	     {
	    	 imgfeed_social_icon.setAnimation(animFull);
	     }
	     else
	     {
	    	 imgfeed_social_icon.setAnimation(animFade);
	     }
	     // Visibilities are applied as passed. Callers give View.VISIBLE for the lit tab and
	     // View.INVISIBLE, which keeps the layout space, for the others.
	     imgfeed_chat_bottom_line.setVisibility(chatLineVisibility);
	     imgfeed_request_bottom_line.setVisibility(requestLineVisibility);
	     imgfeed_social_bottom_line.setVisibility(socialLineVisibility);
	     
	}
	
	/**
	 * Honeycomb-and-later counterpart of setAnimation with the same social, chat, request argument
	 * order, setting alpha directly on each icon.
	 */
	@SuppressLint("NewApi")
	protected void setAlphaAndVisibilityForAll(float socialAlpha, float chatAlpha, float requestAlpha,int socialLineVisibility,int chatLineVisibility,int requestLineVisibility) {
		// 1.0 marks the selected tab and 0.5 the others.
		imgfeed_chat_icon.setAlpha(chatAlpha);
		
		imgfeed_request_icon.setAlpha(requestAlpha);
		imgfeed_social_icon.setAlpha(socialAlpha);
		imgfeed_chat_bottom_line.setVisibility(chatLineVisibility);
	    imgfeed_request_bottom_line.setVisibility(requestLineVisibility);
	    imgfeed_social_bottom_line.setVisibility(socialLineVisibility);
		
	}

	/**
	 * Static nested class, so it can use only static members such as ITEMS. FragmentPagerAdapter
	 * keeps the fragments it has created in the FragmentManager and calls getItem only when a
	 * page's fragment does not exist yet.
	 */
	public static class MyNewsFeedAdapter extends 
		FragmentPagerAdapter {
		
		public MyNewsFeedAdapter(FragmentManager fm) {
			super(fm);
		} 

	    @Override
	    public int getCount() {
	        return ITEMS;
	    }

	    @Override
	    public Fragment getItem(int position) {
	        
	    	
	    	Fragment f;
            // Position 1 gives the request feed; 0 and any other position give the social feed,
            // each initialised with its own position.
            switch(position)
            {
                case  0:
                    f =  SocialNewsFeedFragment.init(position);
                    break;
                case  1:
                f =  RequestNewsFeedFragment.init(position);
                break;
                default:
                	f =  SocialNewsFeedFragment.init(position);
            }
            return f;

	    }

	}

	
	@Override
	void showToast(String message) {
		// Uses the static context set in onCreate rather than this.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Updates count text view to display number of 
	 * unseen notifications.
	 *
	 */
	private void setNotificationCount() {
		// Rereads the count from the database on every call, so a broadcast only has to signal a
		// change, not carry the count. A count of 3 shows "3", while 0 or less hides the badge
		// with INVISIBLE.
		AppNotificationDBHelper helper = new AppNotificationDBHelper(context);
		int appNotificationCount = helper.getAppNotificationCount();
		Log.d(TAG, "appNotificationCount COUNT : "+appNotificationCount);
		if(appNotificationCount > 0) {
			appNotificationCountTextView.setText(String.valueOf(appNotificationCount));
			appNotificationCountTextView.setVisibility(View.VISIBLE);
		}
		else
			appNotificationCountTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Registers for App Notifications to receive
	 * a broadcast when a new notification is received
	 * so that count text view can be updated.
	 * 
	 */
	private void registerForAppNotification() {
		Log.d(TAG, "registerForAppNotification IS CALLED ");
		IntentFilter filter = new IntentFilter();
	    // Only this action string triggers a refresh. Senders must broadcast it through
	    // LocalBroadcastManager, because the receiver is not registered with the system.
	    filter.addAction("app_notifications_updated");
	    localBroadcastManager = LocalBroadcastManager.getInstance(context);
	    // The receiver is kept in a field so it can be unregistered in onDestroy.
	    appNotificationReceiver = new BroadcastReceiver() {
				
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					Log.d(TAG, "appNotificationCount onReceive : ");
					// Refreshes from the database and ignores the intent's contents.
					setNotificationCount();
				}
			};
	    localBroadcastManager.registerReceiver(appNotificationReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate took the profile-editing branch and never registered the receiver;
		// clearing the field afterwards keeps a second call from unregistering again.
		if (appNotificationReceiver != null) {
			localBroadcastManager.unregisterReceiver(appNotificationReceiver);
			appNotificationReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Logged after super.finish(), which only asks for the activity to close; onDestroy runs
		// later.
		Log.d(TAG, "finish IS CALLED ");
	}
	
}
