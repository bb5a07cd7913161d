/*
 * Renders a list of profiles with a picture, name, distance, buddy and club counts, plus an action
 * button. The button's look and click behaviour follow the logged-in user's buddy status with that
 * profile, read per row from the local buddy database. The constructor calls init, which takes the
 * logged-in id from shared preferences before any row is drawn. Tapping the button can open a
 * chat, send a request or accept an invitation. The last two go to the server through
 * BuddyManager; on success they save the new status locally, recolour the button, rebind the rows
 * and then cache the other user's fresh profile. Tapping a row opens a dashboard only for the
 * user's own row, buddies and users whose invitation is pending.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioProgressDialog;
import com.dradario.android.p1.activity.Chat_Activity;
import com.dradario.android.p1.activity.NewMyDashboardActivity;
import com.dradario.android.p1.activity.UserDashboardActivity;
import com.dradario.android.p1.dbcontroller.BuddyDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.BuddyManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.Buddy;
import com.dradario.android.p1.model.Profile;
import com.drarofen.android.sharedlib.model.CustomError;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

public class BuddyListAdapter extends ArrayAdapter<Profile> {


	private static final String TAG = BuddyListAdapter.class.getName();
	private Context context;
	private List<Profile> listData;
	/**
	 * Holder of the row being bound; getView reassigns it on every call, either from a new
	 * inflation or from the recycled view's tag.
	 */
	ViewHolder holder = null;

	BuddyDBHelper buddyDbHelper;
	DradarioProgressDialog progressDialog;
	/**
	 * Id of the signed-in profile, or null if shared preferences hold no "profile_id". It
	 * identifies the user's own row and forms one side of every status lookup and request.
	 */
	String LoggedInUserId;
	/**
	 * Passed unchanged, together with clubIdForMemberList, as extras to UserDashboardActivity when
	 * a buddy row is clicked.
	 */
	private String profileIdForBuddyList; 
	private String clubIdForMemberList; 

	Bitmap defaultimage = null;

	public BuddyListAdapter(Context context,int textViewResourceId, List<Profile> rowItems,String  profileIdForBuddyList,String  clubIdForMemberList) {
		super(context, textViewResourceId, rowItems);
		this.context = context;
		buddyDbHelper = new BuddyDBHelper(this.context);
		this.listData = rowItems;
		this.profileIdForBuddyList = profileIdForBuddyList;
		this.clubIdForMemberList = clubIdForMemberList ;
		init();
	}

	/**
	 * Must run before any row is bound, since status lookups and the own-row check depend on
	 * LoggedInUserId.
	 */
	void init(){
  	  SharedPreferences sharepre =   context.getSharedPreferences("CPB_Shared_Preferences", Context.MODE_PRIVATE);

  	  LoggedInUserId = sharepre.getString("profile_id", null);

	  progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context, true);

    }

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return listData.size();
	}

	public Profile getItem(int position) {
		return listData.get(position);
	}

	public static boolean databasechanged = false;

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.buddy_list_item, null);

			// A new view has its child views looked up once and stored in its tag; recycled views
			// reuse them without calling findViewById again.
			holder = new ViewHolder();

			holder.buddyImage = (ImageView) convertView
					.findViewById(R.id.image_view_menu_activity_buddy_picture);
			holder.buddyName = (TextView) convertView
					.findViewById(R.id.textView_buddy_display_name);
			holder.buddyName.setSelected(true);
			holder.bikeRunKms = (TextView) convertView
					.findViewById(R.id.textView_buddy_bike_running_kms);
			holder.buddyCountTextView = (TextView) convertView
					.findViewById(R.id.textView_buddy_count);
			holder.clubCountTextView = (TextView) convertView
					.findViewById(R.id.textView_club_count);

			holder.buddyStatusImage = (ImageButton) convertView
					.findViewById(R.id.image_view_rightarrow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Profile values = listData.get(position);
		final String buddyStatus ;
		final String buddyid = values.getId();
		if (values.getName() != null) {
			holder.buddyName.setText(values.getName());
		}
		// A missing distance defaults to "0". Values other than empty or a single space go through
		// Double, so "12" becomes "12.0" and "0" becomes "0.0" before the kms suffix is appended.
		String burntRubberFor = "0";
		if (values.getBurntRubberFor() != null) {
			burntRubberFor = values.getBurntRubberFor();
		}
		if (!burntRubberFor.isEmpty() && !burntRubberFor.equalsIgnoreCase("")
				&& !burntRubberFor.equalsIgnoreCase(" ")) {
			double burntrubber = Double.valueOf(burntRubberFor);
			burntRubberFor = String.valueOf(burntrubber);
		}
		holder.bikeRunKms.setText(burntRubberFor.concat(context
				.getString(R.string.kms)));

		holder.bikeRunKms.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);

		if (values.getCompletedTripCount() != null) {
			values.getCompletedTripCount();
		}

		// A null count falls back to "0"; the spaces around the text are part of the displayed
		// label.
		String buddyCount = "0";
		if (values.getBuddyCount() != null) {
			buddyCount = values.getBuddyCount();
		}
		holder.buddyCountTextView.setText("  "
				+ buddyCount.concat(context.getString(R.string.buddies)) + "   ");

		holder.buddyCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

		String clubCount = "0";
		if (values.getClubCount() != null) {
			clubCount = values.getClubCount();
		}
		holder.clubCountTextView.setText("  "
				+ clubCount.concat(context.getString(R.string.clubs)) + "   ");

		holder.clubCountTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Status is read from the local database each time a row is bound, which is why the
		// request callbacks write the database before calling notifyDataSetChanged.
		buddyStatus = buddyDbHelper.getUserBuddyStatus(LoggedInUserId,	values.getId());

		if (values.getId() != null
				&& !values.getId().equalsIgnoreCase(LoggedInUserId)) {
			holder.buddyStatusImage.setVisibility(View.VISIBLE);
			
		
			
			if (buddyStatus.equalsIgnoreCase("buddy")) {

				holder.buddyStatusImage.setBackgroundResource(R.drawable.back_but_green);
				holder.buddyStatusImage.setImageResource(R.drawable.ico_action_white_chat);
				
				 holder.buddyStatusImage.setOnClickListener(new View.OnClickListener() {
					 
                     @Override
                     public void onClick(View v) {
                     	
                     	// Opens the chat connection before starting the chat screen, which
                     	// receives the row's id as "sender_id".
                     	XMPPChatManager.getXMPPchatConnection(context,false);
                     	
                         Intent chatintent = new Intent(context , Chat_Activity.class);
                         chatintent.putExtra("sender_id", buddyid);
                         context.startActivity(chatintent);
                     }
                 });
			}else if (buddyStatus.equalsIgnoreCase("not_a_buddy")) {
				
					holder.buddyStatusImage.setBackgroundResource(R.drawable.back_but_red);
					holder.buddyStatusImage.setImageResource(R.drawable.ico_action_white_add);
					holder.buddyStatusImage.setOnClickListener(new View.OnClickListener() {

		                 @Override
		                 public void onClick(View v) {
		                     sendbuddyrequest(buddyid, v);
		                 }
		             });

			} else if (buddyStatus
					.equalsIgnoreCase("request_pending")) {
					
					holder.buddyStatusImage.setBackgroundResource(R.drawable.back_but_orange);
					holder.buddyStatusImage.setImageResource(R.drawable.ico_action_white_pending);
				
					 holder.buddyStatusImage.setOnClickListener(new View.OnClickListener() {
	                     @Override
	                     public void onClick(View v) {
	                     	Toast.makeText(context, context.getString(R.string.buddy_request_already_sent),Toast.LENGTH_SHORT).show();
	                     }
	                 });

			} else if (buddyStatus
					.equalsIgnoreCase("invitation_pending")) {
				
				holder.buddyStatusImage.setBackgroundResource(R.drawable.back_but_orange);
				holder.buddyStatusImage.setImageResource(R.drawable.ico_action_white_done);
				
				 holder.buddyStatusImage.setOnClickListener(new View.OnClickListener() {
					 
                     @Override
                     public void onClick(View v) {
                    	 acceptbuddyrequest(buddyid,v);
                     }
                 });
				
			}
			
		} else if(values.getId()!=null){
			// INVISIBLE hides the button on the user's own row but keeps its space in the layout;
			// a row with a null id leaves the visibility as it was.
			holder.buddyStatusImage.setVisibility(View.INVISIBLE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				Intent userDashBoardIntent  ;
				// The own row opens the user's own dashboard. Other rows open only with status
				// buddy or invitation_pending, so a not_a_buddy or request_pending row shows a
				// toast instead.
				if (buddyid.equalsIgnoreCase(LoggedInUserId)) {
			  
					userDashBoardIntent   = new Intent(context,NewMyDashboardActivity.class);
					openuserDashboard(userDashBoardIntent );
				} else if (buddyStatus.equalsIgnoreCase("buddy")
						|| buddyStatus
								.equalsIgnoreCase("invitation_pending")) {
					
					
					userDashBoardIntent   = new Intent(context,UserDashboardActivity.class);
				 
					userDashBoardIntent.putExtra("profile_id", buddyid);
					userDashBoardIntent.putExtra("profile_id_for_buddy_list", profileIdForBuddyList);
					userDashBoardIntent.putExtra("club_id_for_buddy_list", clubIdForMemberList);
					

					openuserDashboard(userDashBoardIntent);

				} else {
					showToast(context.getString(R.string.user_not_buddy_to_see_the_profile));
				}
			}
		});

		// With an empty URL, no image is loaded and the blank placeholder is shown instead.
		if (!TextUtils.isEmpty(values.getProfilePictureUrl())) {
			try {
				// An OutOfMemoryError raised while starting the load is caught and printed, so the
				// list keeps drawing.
				Picasso.with(context).load(values.getProfilePictureUrl()).placeholder(R.drawable.com_facebook_profile_picture_blank_square).into(holder.buddyImage);
				
			} catch (OutOfMemoryError e) {
			  e.printStackTrace();
			}
		} else {
			// Cancelling stops a load still pending for the row this recycled ImageView showed
			// before, which could otherwise replace the placeholder.
			Picasso.with(context).cancelRequest(holder.buddyImage);
			holder.buddyImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_square);
		}
		return convertView;
	}
	
	
	/**
	 * Starts the given intent from the adapter's context; used for both the own dashboard and
	 * other users' dashboards.
	 */
	public void openuserDashboard(Intent myDashboardIntent)
	{
		context.startActivity(myDashboardIntent);
		     
	}

	private void showToast(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Accepts the invitation from buddyid for the logged-in user. The Buddy carries the user as
	 * profile id, the other user as requester and "Accepted" as the response.
	 */
	private void acceptbuddyrequest(final String buddyid, View buddystatusicon){
		
		if(progressDialog!=null){
			progressDialog.show();
		}

		// Held weakly so the pending network callback does not keep the button alive; if it is
		// gone by then, only the database write and the list refresh take effect.
		final WeakReference<ImageButton> buddyStatusRef = new WeakReference<ImageButton>((ImageButton)buddystatusicon);

		BuddyManager buddyManager = new BuddyManager(context.getApplicationContext());
		Buddy buddy = new Buddy(LoggedInUserId, buddyid);
		buddy.setProfileId(LoggedInUserId);
		buddy.setBuddyRequesterId(buddyid);
		buddy.setResponseValue("Accepted");


		buddyManager.respondToBuddyInvitation(buddy,
				new CustomListener.RequestListener() {

					@Override
					public void onNoConnectionAvailable() {
						if(progressDialog!=null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						Toast.makeText(context,context.getString(R.string.no_internet_connection_available),Toast.LENGTH_LONG).show();

					}

					@Override
					public void onFailed(CustomError error) {
						if(progressDialog!=null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						Toast.makeText(context,context.getString(R.string.failed_to_send_buddy_request)
								,Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete() {
						if(progressDialog!=null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						Toast.makeText(context,context.getString(R.string.buddy_request_accepted_successfully),Toast.LENGTH_LONG).show();

						//store the new status and update the view
						Buddy buddy = new Buddy(LoggedInUserId, buddyid);
						buddy.setBuddyStatus("buddy");
						if(buddyDbHelper==null){
							buddyDbHelper = new BuddyDBHelper(context);
						}
						buddyDbHelper.insertOrUpdate(buddy);
						ImageButton buddyStatusImageView = buddyStatusRef.get();
						if(buddyStatusImageView!=null){
							buddyStatusImageView.setBackgroundResource(R.drawable.back_but_green);
							buddyStatusImageView.setImageResource(R.drawable.ico_action_white_chat);
						}
						// Rebinds visible rows from the database; the direct icon change above
						// updates the button at once.
						notifyDataSetChanged();
						getNewBuddyProfile(buddyid);
					}
				});
	
		
	}
	
	  /**
     * Send buddy request to the user.
     * 
     * @param userId
     */
    public void sendbuddyrequest(final String userId, View buddystatusicon) {
        // Sends a request from the logged-in user to userId, with the same callback flow as
        // acceptbuddyrequest.
        progressDialog.show();

        final WeakReference<ImageButton> buddyStatusRef = new WeakReference<ImageButton>((ImageButton)buddystatusicon);

        BuddyManager buddyManager = new BuddyManager(context.getApplicationContext());
        Buddy buddy = new Buddy(LoggedInUserId, userId);
        buddy.setProfileId(LoggedInUserId);


        buddyManager.sendBuddyRequest(buddy, new CustomListener.RequestListener() {

			@Override
			public void onNoConnectionAvailable() {
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(context, context.getString(R.string.no_internet_connection_available), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailed(CustomError error) {
				Log.i("Buddy","Error"+error.getErrorMessage());
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(context, context.getString(R.string.failed_to_send_buddy_request), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onComplete() {
				if(progressDialog!=null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				Toast.makeText(context, context.getString(R.string.buddy_request_sent_successfully), Toast.LENGTH_LONG).show();
				
				Buddy buddy = new Buddy(LoggedInUserId, userId);
				// Saved as request_pending, so the rebound row shows the orange pending button,
				// and later taps only show the already-sent toast.
				buddy.setBuddyStatus("request_pending");
				
				if(buddyDbHelper==null){
					buddyDbHelper = new BuddyDBHelper(context);
				}
				
				buddyDbHelper.insertOrUpdate(buddy);
				ImageButton buddyStatusImageView = buddyStatusRef.get();
				if(buddyStatusImageView!=null){
					buddyStatusImageView.setBackgroundResource(R.drawable.back_but_orange);
					buddyStatusImageView.setImageResource(R.drawable.ico_action_white_pending);
				}
				notifyDataSetChanged();
				getNewBuddyProfile(userId);
			
			}
		});
    }
    
    
    /**
     * Fetches the profile from the server and writes it into the local profile database.
     * No-connection and failure are ignored without any message, leaving any cached copy as it
     * was.
     */
    public void getNewBuddyProfile(String buddyId) {

    	final ProfileManager profileManager = new ProfileManager(this.context);
    	
    	profileManager.getUserProfile(buddyId, new CustomListener.UserProfileListener() {
    		@Override
    		public void onNoConnectionAvailable() {
    		}

    		@Override
    		public void onFailed(CustomError error) {
    		}

    		@Override
    		public void onComplete(Profile profile) {
    			// A new helper is opened for each write and closed right after it.
    			ProfileDBHelper profileDbHelper = new ProfileDBHelper(BuddyListAdapter.this.context);
    			profileDbHelper.getWritableDatabase();
    			profileDbHelper.insertOrUpdate(profile);
    			profileDbHelper.close();

    		}
    	});

    }

	/**
	 * Cached child views of one row, stored as that row's tag so recycled views skip the lookups.
	 */
	static final class ViewHolder {

		ImageView buddyImage;
		TextView buddyName;
		TextView bikeRunKms;
		TextView buddyCountTextView;
		TextView clubCountTextView;
		ImageButton buddyStatusImage;

	}

}
