/*
 * Lists clubs with a title, member count, founding date, thumbnail and one action button. The
 * button's look and click depend on whether the club is stored locally in ClubDBHelper and on the
 * current profile's membership status. Tapping a row opens the club dashboard for locally stored
 * clubs. Tapping the button opens the club chat for members, or calls sendRequestToJoinLeave
 * otherwise. That method sends the request through ClubManager behind a progress dialog and, on
 * success, updates the local database and the shared row list before redrawing.
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.dradario.android.p1.activity.ClubDashboardActivity;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.JoinOrLeaveClubRequest;
import com.drarofen.android.sharedlib.model.CustomError;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Adapter class for listing clubs
 */
public class ClubListAdapter extends ArrayAdapter<Club> {
  private final String TAG = ClubListAdapter.class.getName();
  private Context context;
  private List<Club> clubRowItem;
  /**
   * Rows reuse their holder through the view tag; this field is reassigned on every getView call,
   * so it refers to the row bound last.
   */
  private ViewHolder holder;
  /**
   * getView and both click handlers query this on each use, so a club added or removed by a
   * request is seen on the next redraw or tap.
   */
  private ClubDBHelper clubDBHelper;
  private ProfileManager profileManager;
  	
  public ClubListAdapter(Context context, int resource,List<Club> clubItem) {
    super(context, resource, clubItem);
    this.context = context;
    this.clubRowItem = clubItem; 
    clubDBHelper = new ClubDBHelper(context);
    profileManager = new ProfileManager(context);
  }

  /* view holder class */
  static class ViewHolder {
    TextView clubTitle;
    TextView clubMemberCount;
    TextView clubCreationDate;
    ImageButton btnJoinLeaveClub;
    ImageView imgClubThumbnail;
    ImageView imgProfilePictureOverlay;
  }
  
  public long getItemId(int position) {
    return position;
  }

  public int getCount() {
		return this.clubRowItem.size();
	}

	public Club getItem(int index) {
		return this.clubRowItem.get(index);
	}
   
  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
	  
	  // New rows are inflated and their views looked up once; recycled rows get their holder back
	  // from the tag.
	  if (convertView == null) {
		  convertView = View.inflate(context, R.layout.club_list_row_item, null);
		  holder = new ViewHolder();

		  holder.clubTitle = (TextView) convertView.findViewById(R.id.textView_club_row_club_title);
		  holder.clubMemberCount = (TextView) convertView.findViewById(R.id.textView_club_row_club_member_count);
		  holder.clubCreationDate = (TextView) convertView.findViewById(R.id.textView_club_row_club_creation_date);
		  holder.btnJoinLeaveClub = (ImageButton) convertView.findViewById(R.id.button_club_row_join_club);
		  holder.imgClubThumbnail = (ImageView) convertView.findViewById(R.id.imageView_club_row_club_thumbnail);
		  holder.imgProfilePictureOverlay = (ImageView) convertView.findViewById(R.id.image_view_menu_activity_profile_picture_overlay);

		  convertView.setTag(holder);
	  } else {
		  holder = (ViewHolder) convertView.getTag();
	  }
	
	  final Club objClubValue = this.clubRowItem.get(position);
	   
	  if (objClubValue != null) {
		  
		  final String clubId = (objClubValue.getClubId());    
		 		  
		  if (objClubValue.getClubName() != null){
			  holder.clubTitle.setText((objClubValue.getClubName()));
			  holder.clubTitle.setSelected(true);
		  }
		  if (objClubValue.getMemberCount() != null){
			  // The member count is shown with a space and the members string appended after the
			  // number, for example "12" followed by that word.
			  holder.clubMemberCount.setText((objClubValue.getMemberCount()).concat(" " + context.getString(R.string.members)));
			  holder.clubMemberCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		  }
		  if (objClubValue.getClubCreationDate() != null){
			  holder.clubCreationDate.setText((context.getString(R.string.founded_on)).concat(" " + objClubValue.getClubCreationDate()));
			  holder.clubCreationDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		  }
		  
		  // The owner and any status other than invitation_pending get the green chat look, a
		  // pending invitation gets the orange done look, and a club missing from the table gets
		  // the red add look.
		  if(clubDBHelper.getClub(clubId) != null){ // if club is present in visible clubs
			  if(profileManager.getCurrentProfile().getId().equalsIgnoreCase(objClubValue.getClubOwnerId())){
				  holder.btnJoinLeaveClub.setVisibility(View.VISIBLE);
				  holder.btnJoinLeaveClub.setImageResource(R.drawable.ico_action_white_chat); 
				  holder.btnJoinLeaveClub.setBackgroundResource(R.drawable.back_but_green);
				  holder.imgProfilePictureOverlay.setBackgroundResource(R.drawable.back_photo_green);
			  }else{
			
				  String memberStatus = clubDBHelper.getClubMemberShipStatus(clubId);
				 
				  if(memberStatus!=null && !memberStatus.equalsIgnoreCase("invitation_pending")){
					  holder.btnJoinLeaveClub.setVisibility(View.VISIBLE);
					  holder.btnJoinLeaveClub.setImageResource(R.drawable.ico_action_white_chat); 
					  holder.btnJoinLeaveClub.setBackgroundResource(R.drawable.back_but_green);
					  holder.imgProfilePictureOverlay.setBackgroundResource(R.drawable.back_photo_green);
				  }
				  
				  if(memberStatus!=null && memberStatus.equalsIgnoreCase("invitation_pending")){
					  holder.btnJoinLeaveClub.setVisibility(View.VISIBLE);
					  holder.btnJoinLeaveClub.setImageResource(R.drawable.ico_action_white_done); 
					  holder.btnJoinLeaveClub.setBackgroundResource(R.drawable.back_but_orange);
					  holder.imgProfilePictureOverlay.setBackgroundResource(R.drawable.back_photo_red);
				  }
				  
			  }
			  
		  }else{
				  holder.btnJoinLeaveClub.setVisibility(View.VISIBLE);
				  holder.btnJoinLeaveClub.setBackgroundResource(R.drawable.back_but_red);
				  holder.btnJoinLeaveClub.setImageResource(R.drawable.ico_action_white_add);
				  holder.imgProfilePictureOverlay.setBackgroundResource(R.drawable.back_photo_red);
		  }
		  
		  holder.btnJoinLeaveClub.setOnClickListener(new View.OnClickListener() {
			  public void onClick(View v) {
				  boolean chkJoinLeaveFlag = false; 
				  // Only a stored club whose status is "member" opens chat; every other case,
				  // including the owner without that status, sends a request.
				  if(clubDBHelper.getClub(clubId) != null){
					  String memberStatus = clubDBHelper.getClubMemberShipStatus(clubId);
					  if(memberStatus!=null && memberStatus.equalsIgnoreCase("member")){
						  // Asks XMPPChatManager for its chat connection before starting
						  // Chat_Activity with the club id as the club_id extra.
						  XMPPChatManager.getXMPPchatConnection(context , false);
						  Intent chatactivity = new Intent(context,Chat_Activity.class);
						  chatactivity.putExtra("club_id", clubId);
						  context.startActivity(chatactivity);
					  }else{
						  // chkJoinLeaveFlag is still false here, so this sends a Join request.
						  sendRequestToJoinLeave(objClubValue,chkJoinLeaveFlag,clubId,profileManager.getCurrentProfile().getId());  
					  }
					  
				  }else{
					  // The same lookup returned null just above, so this normally yields false
					  // and also sends a Join request.
					  chkJoinLeaveFlag = (clubDBHelper.getClub(clubId) != null) ? true : false;
					  sendRequestToJoinLeave(objClubValue,chkJoinLeaveFlag,clubId,profileManager.getCurrentProfile().getId()); 
				  }
			  }
		  });	      
		 
		  convertView.setOnClickListener( new View.OnClickListener() {
			  public void onClick(View v) { // onclick club display to respective dashboard
				  // A club missing from the local table only shows a prompt, so the dashboard
				  // opens only for stored clubs.
				  if(clubId != null){
					  Log.d(TAG,"clubId value :- " + clubId);
					  if(clubDBHelper.getClub(clubId) != null){
						  displayClubDashboard(clubId);  
					  }else{
						  showToast(context.getResources().getString(R.string.join_club_message));    
					  }
				  }
			  }
		  });	      	              	  	      
	  }
	  	// Cancelling the request before setting the default stops a pending load for a recycled
	  	// row from replacing it; an OutOfMemoryError while loading is caught, so the row is still
	  	// returned.
	  	try {
    		if(!TextUtils.isEmpty(objClubValue.getClubImageUrl())){
			Picasso.with(context).load(objClubValue.getClubImageUrl()).placeholder(R.drawable.default_club_thumbnail).into(holder.imgClubThumbnail);
    		} else {
			Picasso.with(context).cancelRequest(holder.imgClubThumbnail);
			holder.imgClubThumbnail.setImageResource(R.drawable.default_club_thumbnail);
    		}
		} 
	  	catch (OutOfMemoryError exceObj) {
	  		exceObj.printStackTrace();
	  	}	  
	  
	  return convertView;  
  }
	
  /**
   * chkJoinLeaveFlag true means Leave and false means Join; the same flag also selects the failure
   * message and the success handling below.
   */
  protected void sendRequestToJoinLeave(final Club club,final boolean chkJoinLeaveFlag,final String club_id,String loggedInUserId) {
	
	    ClubManager objClubManager = new ClubManager(context);
	    JoinOrLeaveClubRequest objJoinOrLeaveClubRequest = new JoinOrLeaveClubRequest();
	    objJoinOrLeaveClubRequest.setClubId(club_id); 
	    objJoinOrLeaveClubRequest.setProfileId(loggedInUserId); 
	   
	    if(chkJoinLeaveFlag){
	    	objJoinOrLeaveClubRequest.setRequestType("Leave");
	    }else{
	    	objJoinOrLeaveClubRequest.setRequestType("Join");
	    }
	    
	    // The dialog may be null, so each show and dismiss below is guarded.
	    final DradarioProgressDialog progressDialog = DradarioProgressDialog.getDradarioProgressDialog(context,true);
		
		if(progressDialog != null){
			progressDialog.show();
		}
		
	    objClubManager.joinOrLeaveClub(objJoinOrLeaveClubRequest,new CustomListener.RequestListener() {
	    			
					@Override
					public void onNoConnectionAvailable() {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
			
						showToast(context.getString(R.string.no_internet_connection_available));
					}
					
					@Override
					public void onFailed(CustomError errorObj) {
						
						if(progressDialog != null && progressDialog.isShowing()){
			    			progressDialog.dismiss();
			    		}
						
						// A generic failure toast is always shown first; the error text is then
						// matched by substring, and the first match picks a second, more specific
						// toast.
						if(chkJoinLeaveFlag){
							Toast.makeText(context, context.getString(R.string.leave_club_request_failed), Toast.LENGTH_LONG).show();
						}else{
							Toast.makeText(context, context.getString(R.string.join_club_request_failed), Toast.LENGTH_LONG).show();
						}
						
						if(errorObj != null && errorObj.getErrorMessage()!= null &&  errorObj.getErrorMessage().contains("Profile_id is invalid")){
							showToast(context.getString(R.string.profile_does_not_exist));		
						} else if (errorObj != null && errorObj.getErrorMessage()!= null && errorObj.getErrorMessage().contains(context.getString(R.string.not_club_member))) {
							showToast(context.getString(R.string.not_club_member));
						} else if(errorObj != null && errorObj.getErrorMessage()!= null && errorObj.getErrorMessage().contains(context.getString(R.string.already_club_member))) {
							showToast(context.getString(R.string.already_club_member));
						} else {
							showToast(context.getString(R.string.unable_to_send_request));
						}
						
						return;						
					}

					@Override
					public void onComplete() {
						
						if(progressDialog != null && progressDialog.isShowing()){
		  	    			progressDialog.dismiss();
		  	    		}
						
						ClubDBHelper objClubDBHelper = new ClubDBHelper(context);

						if(chkJoinLeaveFlag){
							// Leave removes the club from the table and from the shared list, so
							// its row disappears on the redraw.
							objClubDBHelper.deleteClub(club_id);
							clubRowItem.remove(club);
							notifyDataSetChanged();
							showToast(context.getString(R.string.club_left_message).concat(" " + club.getClubName()));
						}else{
							// Join marks the club as a member and raises the count, for example
							// "12" becomes "13"; the count must be a decimal string or
							// Integer.valueOf throws.
							club.setMembershipStatus("member");
							if(club.getMemberCount() != null){
								int memberCount = Integer.valueOf(club.getMemberCount());
								memberCount = memberCount + 1;
								club.setMemberCount(String.valueOf(memberCount));
							}
							// Writing the club back to the table makes the next getView show the
							// green chat look for it.
							objClubDBHelper.insertOrUpdate(club);
							holder.btnJoinLeaveClub.setBackgroundResource(R.drawable.back_but_green);
							// Rebinds all rows, recomputing each button from the table.
							notifyDataSetChanged();
							showToast(context.getString(R.string.club_joined_message).concat(" " + club.getClubName()));
						}
					
					}
					
				});
	}
  /**
   * Method to show toast
   * @param txt
   */
  void showToast(String txt){
		Toast.makeText(context, txt, Toast.LENGTH_LONG).show();
  }
  
  /**
   * Launches actual club dashboard depending on the club
   * @param clubIdForDetails
   */
  protected void displayClubDashboard(String clubIdForDetails) {
    	Intent clubDashBoardIntent = new Intent(context, ClubDashboardActivity.class);
    	// Uses the same club_id extra key as the chat launch.
    	clubDashBoardIntent.putExtra("club_id",clubIdForDetails);
    	context.startActivity(clubDashBoardIntent);
  }
  
}
