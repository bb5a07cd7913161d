/*
 * Shows a checkable list of profiles for picking members, each row with a name, a picture and a
 * checkbox tagged with the profile id. Two id lists supplied by the caller drive the state. Ids in
 * existingAddedMembers render checked and locked. addNewClubSelectedBuddies is the live selection:
 * the checkbox listener adds ids to it and removes them, and getselectedbuddy hands it back.
 * Clicking a row toggles its checkbox, which fires the same listener, so both paths update the
 * selection the same way. A locked row instead shows a toast whose wording depends on whether the
 * caller passed "club".
 */
package com.dradario.android.p1.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.model.Profile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BuddyChooseListAdapter extends ArrayAdapter<Profile>{

    private final String TAG = BuddyChooseListAdapter.class.getName();

    /**
     * Backing list for the rows; getCount and getItem read it directly, so its size is the row
     * count.
     */
    private List<Profile> profileRowItem;
    private Context context;
    private ArrayList<String> selectedBuddies;
    private ArrayList<String> existingAddedMembers;
    private ArrayList<String> addNewClubSelectedBuddies;
    /**
     * Compared case-insensitively against "club" in the row click handler; any other value selects
     * the trip wording for the toast.
     */
    String intent_call_value;

    /**
     * Stores the given lists by reference, so the caller's selectedBuddyIds list is changed in
     * place as rows are checked and unchecked.
     */
    public BuddyChooseListAdapter(Context context, final int textViewResourceId, final List<Profile> objects , ArrayList<String> selectedBuddyIds , ArrayList<String> existingAddedMembers,String inetentcall) {
        super(context, textViewResourceId, objects);
         this.context = context;
        this.profileRowItem = objects ;
        this.addNewClubSelectedBuddies=selectedBuddyIds;
        this.existingAddedMembers=existingAddedMembers;
        this.intent_call_value=inetentcall;
        selectedBuddies=new ArrayList<>();
    }

    @Override
    public long getItemId(int position) {
   		return position;
    }

    /**
     * Returns the same list object the constructor received, now holding the checks the user has
     * made.
     */
    public ArrayList<String> getselectedbuddy() {
        return addNewClubSelectedBuddies;
    }

    /**
     * Empties selectedBuddies only; the selection in addNewClubSelectedBuddies is left untouched.
     */
    public void clearlist(){
             selectedBuddies.clear();
    }
    @Override
    public int getCount() {
        return profileRowItem.size();
    }

    @Override
    public Profile getItem(int position) {
        return profileRowItem.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.buddy_choose_list_item, null);
        }

        final Profile profile = profileRowItem.get(position);

        TextView displayNameTextView = (TextView) convertView.findViewById(R.id.textView_buddy_display_name);
        final CheckBox checkBox=(CheckBox)convertView.findViewById(R.id.checkBoxBuddy);
        // The tag carries the profile id, so both listeners act on the profile currently bound to
        // this possibly recycled view.
        checkBox.setTag(profile.getId());
        ImageView buddyImage = (ImageView) convertView.findViewById(R.id.image_view_menu_activity_buddy_picture);

        displayNameTextView.setText(profile.getName());
        displayNameTextView.setSelected(true);
        //check if already checked for edit club
        if((existingAddedMembers!=null && existingAddedMembers.size() > 0) || (addNewClubSelectedBuddies!=null && addNewClubSelectedBuddies.size()>0 )) {
            // Existing members take priority, so a profile found in both lists is shown checked
            // and cannot be clicked.
            if (existingAddedMembers.contains(profile.getId())) {
                checkBox.setChecked(true);
                checkBox.setClickable(false);
            }
            else if(addNewClubSelectedBuddies.contains(profile.getId())){
                checkBox.setChecked(true);
                checkBox.setClickable(true);
            }else {
                checkBox.setChecked(false);
                checkBox.setClickable(true);
            }
        }

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes for existing members are ignored. For others, checking an id not yet
                // present adds it and unchecking removes it. For example, checking and then
                // unchecking "p7" leaves the list as before, and checking an id already present
                // adds nothing, so ids are never duplicated.
                String profileId=(String)buttonView.getTag();
                if(!existingAddedMembers.contains(profileId)) {
                    //if arraylist not contain value previously then  add the id with checkBox or remove id from arraylist
                    if (!addNewClubSelectedBuddies.contains(profileId)) {

                        if (isChecked) {
                                addNewClubSelectedBuddies.add(profileId);
                        } else if (!isChecked) {
                            addNewClubSelectedBuddies.remove(profileId);
                        }
                    }
                    //if arraylist   contain value previously then if checkBox uncheck then remove id from arraylist
                    else if (addNewClubSelectedBuddies.contains(profileId) && !isChecked) {
                        addNewClubSelectedBuddies.remove(profileId);
                    }
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CheckBox cb = (CheckBox) v.findViewById(R.id.checkBoxBuddy);
                // Existing members are never toggled and get a toast instead; for everyone else
                // the checkbox is flipped, which fires the change listener above to update the
                // selection.
                if (existingAddedMembers.contains(cb.getTag().toString())) {
                    String buddyName=profile.getName();

                    if(intent_call_value.equalsIgnoreCase("club")){
                        showToast(buddyName.concat(" "+context.getResources().getString(R.string.member_already_added_in_club)));
                    }else{
                        showToast(buddyName.concat(" "+context.getResources().getString(R.string.member_already_added_in_trip)));
                    }
                    }else{
                    if(cb.isChecked()==true){
                    cb.setChecked(false);
                    }else{
                    cb.setChecked(true);
                    }
                    }
            }
        });
        // Picasso shows the blank square until the picture at the profile URL has loaded.
        Picasso.with(context).load(profile.getProfilePictureUrl())
				.placeholder(R.drawable.com_facebook_profile_picture_blank_square).into(buddyImage);
        return convertView;
    }

    private void showToast(String txtToast){
        Toast.makeText(context,txtToast, Toast.LENGTH_SHORT).show();
    }
}
