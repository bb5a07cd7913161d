/*
 * Lets a user create a club or edit an existing one, covering its name, location, description, a
 * circular picture and buddies to invite. When the launching intent carries "club_id", onCreate
 * loads the stored club from the local database and fetches its members from the server; otherwise
 * the form starts blank. A camera shot (request 1) or gallery pick (request 2) returns through
 * onActivityResult, which scales it, rotates it per EXIF, writes it to a temp PNG and marks the
 * picture as changed, while buddy picks (request 3) are read back from shared preferences. Saving
 * builds a Club, sends it through ClubManager to create or update, invites any selected buddies
 * and then opens ClubListActivity. The "is_finishing_add_new_club_activity" flag written in
 * onDestroy tells the next onCreate whether it is a fresh start or a recreation, which decides
 * between reloading from the server and reusing the temp image and stored member names.
 */
package com.dradario.android.p1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.AppNotificationDBHelper;
import com.dradario.android.p1.dbcontroller.ClubDBHelper;
import com.dradario.android.p1.dbcontroller.ProfileDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.ClubManager;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.Club;
import com.dradario.android.p1.model.ClubInvitation;
import com.dradario.android.p1.model.InvitationRequest;
import com.dradario.android.p1.model.Profile;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.http.ImageManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.util.ImageUtil;
import com.squareup.picasso.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Add new club screen class.
 */
public class AddNewClubActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Used both as the log tag and as the screen name passed to the application's sendScreen in
     * onCreate.
     */
    private final String TAG = AddNewClubActivity.class.getName();
    // Context
    private Context context;

    // region EditTexts
    private EditText editText_add_new_club_name;
    /**
     * The four text fields below are read and trimmed by create_or_Update_Club when building the
     * Club to send.
     */
    private EditText editText_add_new_club_location;
    private EditText editText_add_new_club_buddies;
    private EditText editText_add_new_club_description;
    // end of region

    private ImageView image_club_picture;

    /**
     * Latest picture: the placeholder, the restored temp file, or a camera or gallery pick after
     * scaling and rotation. This bitmap is Base64-encoded on save and put into the image cache
     * after a successful create or update.
     */
    private Bitmap club_image_bitmap;

    /**
     * The done button's background is set in onCreate; its click is routed to
     * create_or_Update_Club in onClick.
     */
    private ImageButton button_add_new_club_done;
    private ImageButton button_add_new_club_buddy_chooser;

    /**
     * Filled from the "profile_id" preference at save time; it becomes the club owner and is
     * passed on to ClubListActivity.
     */
    String clubOwnerId;
    private ClubDBHelper clubDBHelper;
    /**
     * True when a club id arrived in the intent; create_or_Update_Club then calls
     * updateClubService instead of addNewClubService.
     */
    private boolean editMode;
    private String editClubId;

    // Managers
    ProfileManager objProfileManager;
    ClubManager objClubManager;
    private ImageManager imageManager;
    // key - value pair data store
    SharedPreferences sharedPreferences;
    /**
     * Holds the value the previous instance stored in onDestroy, defaulting to true when none
     * exists. True means a fresh start, so data is fetched from the server; false means a
     * recreation, so the temp file and preferences are reused. This field is separate from
     * Activity.isFinishing(), which onDestroy calls.
     */
    private boolean isFinishing;
    /**
     * Profile ids of newly chosen buddies, filled by setClubMemberList from preferences; a
     * non-empty list makes the save path call inviteBuddyToClub before leaving.
     */
    ArrayList<String> selectedBuddies;
    /**
     * Ids of current members other than the owner, collected from the server response in
     * setClubDetails and mirrored into preferences.
     */
    private ArrayList<String> existingClubMemberList;
    /**
     * Comma-separated display names of existing members, each followed by ", ", so a trailing
     * separator is stripped before display.
     */
    private String strExistingdBuddie = "";

    /**
     * Set when a new picture is taken, picked or restored from the temp file; only then is the
     * image sent with the club and the image cache updated. It is reset after a successful save.
     */
    private boolean isClubPictureChanged;

    private ImageButton btn_full_club_name_cancel;
    private ImageButton btn_location_cancel;
    private ImageButton btn_add_buddies_cancel;
    private ImageButton btn_club_description_cancel;

    /**
     * Header badge showing the unread app notification count, refreshed by setNotificationCount.
     */
    private TextView appNotificationCountTextView;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Kept so onDestroy can unregister the same receiver that registerForAppNotification created.
     */
    private BroadcastReceiver appNotificationReceiver;

    /**
     * Device locale from SharedPreferenceManager, stored on every Club sent by
     * create_or_Update_Club.
     */
    String countryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_new_club_activity_new);

        this.context = AddNewClubActivity.this;

        // Reports this screen to the application by its class name.
        DradarioApplication Ca = (DradarioApplication) getApplication();
        Ca.sendScreen(TAG);

        appNotificationCountTextView=(TextView) findViewById(R.id.text_view_header_notification_count);

        // The badge is drawn once now, and the receiver registered next keeps it current while the
        // screen is open.
        setNotificationCount();

        registerForAppNotification();

        editText_add_new_club_name = (EditText) findViewById(R.id.editText_add_new_club_name);
        editText_add_new_club_location = (EditText) findViewById(R.id.editText_add_new_club_location);
        editText_add_new_club_buddies = (EditText) findViewById(R.id.editText_add_new_club_buddies);
        // The buddies field acts as a button: tapping it opens the buddy chooser through onClick.
        editText_add_new_club_buddies.setOnClickListener(this);
        editText_add_new_club_description = (EditText) findViewById(R.id.editText_add_new_club_description);

        image_club_picture = (ImageView) findViewById(R.id.imageView_club_picture);

        button_add_new_club_done = (ImageButton) findViewById(R.id.button_add_new_club_done);
        button_add_new_club_buddy_chooser=(ImageButton) findViewById(R.id.button_add_new_club_buddy_chooser);
        button_add_new_club_buddy_chooser.setOnClickListener(this);

        btn_full_club_name_cancel = (ImageButton) findViewById(R.id.btn_full_club_name_cancel);
        btn_location_cancel=(ImageButton) findViewById(R.id.btn_location_cancel);
        btn_add_buddies_cancel =(ImageButton) findViewById(R.id.btn_add_buddies_cancel);
        btn_club_description_cancel =(ImageButton) findViewById(R.id.btn_club_description_cancel);

        btn_full_club_name_cancel.setOnClickListener(this);
        btn_location_cancel.setOnClickListener(this);
        btn_add_buddies_cancel.setOnClickListener(this);
        btn_club_description_cancel.setOnClickListener(this);

        // Managers and helpers are created before setClubDetails runs, because that path reads the
        // club database and calls the club service.
        this.imageManager = ImageManager.getInstance(this.context);
        this.clubDBHelper = new ClubDBHelper(this.context);
        this.objClubManager = new ClubManager(this.context);
        this.objProfileManager = new ProfileManager(this.context);

        // The same preference file is used by setClubMemberList and onDestroy, so keys written
        // here are shared across those steps.
        this.sharedPreferences = this.context.getSharedPreferences(
                "CPB_Shared_Preferences", Context.MODE_PRIVATE);

        // The default of true makes a first ever launch behave like a fresh start.
        isFinishing=sharedPreferences.getBoolean("is_finishing_add_new_club_activity", true);

        // Both lists exist before setClubDetails or setClubMemberList can add to them.
        this.selectedBuddies = new ArrayList<String>();
        this.existingClubMemberList = new ArrayList<String>();

        // The placeholder is drawn before the edit or create setup, so a restored or cached
        // picture replaces it. The circular radius is half the width, so a 200 px square
        // placeholder gives a radius of 100. An OutOfMemoryError here is caught so the screen
        // still opens.
        try {
            this.club_image_bitmap=BitmapFactory.decodeResource(this.getResources(), R.drawable.com_facebook_profile_picture_blank_square);

            this.image_club_picture.setImageBitmap(ImageUtil.getCircularBitmap(this.club_image_bitmap, this.club_image_bitmap.getWidth() / 2));
        } catch(OutOfMemoryError e){
            e.printStackTrace();
        }

        // A "club_id" extra switches to edit mode and fills the form; without one, the create path
        // still calls setClubProfilePicture so a recreation can restore a previously picked image.
        if(getIntent().getStringExtra("club_id")!=null){
            this.editClubId=getIntent().getStringExtra("club_id");
            editMode=true;
            button_add_new_club_done.setBackgroundResource(R.drawable.but_profile_edit_done);
            setClubDetails(editClubId);
        }else{
            // Passing null id and url means a fresh start only asks the image manager with no
            // club, while a recreation decodes the temp file.
            setClubProfilePicture(null, null);
            button_add_new_club_done.setBackgroundResource(R.drawable.but_profile_edit_done);
            editMode=false;
        }

        // A scroller and scrolling movement let a long buddy list be scrolled inside the field.
        editText_add_new_club_buddies.setScroller(new Scroller(this.context));
        editText_add_new_club_buddies.setVerticalScrollBarEnabled(true);
        editText_add_new_club_buddies.setMovementMethod(new ScrollingMovementMethod());

        // The locale read here is later set on the Club as its country and is also shown in a long
        // toast.
        countryCode = SharedPreferenceManager.getDeviceLocale(this.context);
        Toast.makeText(this.context, "club country: " + countryCode, Toast.LENGTH_LONG).show();
    }

    /**
     * Used to set club name, location and description if in edit mode
     * @param editClubId club id of particular ClubItem
     */
    private void setClubDetails(String editClubId)
    {
        // A null id or a club missing from the local database leaves the form empty.
        if(editClubId!=null){
            final Club objEditClub=clubDBHelper.getClub(editClubId);
            if(objEditClub!=null){
                this.editText_add_new_club_name.setText(objEditClub.getClubName());
                this.editText_add_new_club_location.setText(objEditClub.getClubLocation());
                this.editText_add_new_club_description.setText(objEditClub.getClubDescription());
                // Loads the current picture for the club id and url, using the fresh or restored
                // path according to isFinishing.
                setClubProfilePicture(objEditClub.getClubId(),objEditClub.getClubImageUrl());

                // On a fresh start members come from the server; on a recreation setClubMemberList
                // rebuilds the field from preferences, avoiding a second request.
                if(isFinishing){
                // Get member of club from server
                final DradarioProgressDialog dradarioProgressDialog = DradarioProgressDialog.getDradarioProgressDialog(this.context, true);
                // The progress dialog factory can return null, so every show and dismiss is
                // guarded.
                if (dradarioProgressDialog != null) {
                    dradarioProgressDialog.show();
                }
                // All three callbacks dismiss the dialog first so it never stays on screen after
                // the request ends.
                objClubManager.getClubMembers(objEditClub.getClubId(),new CustomListener.GetUserProfilesListener() {

                    @Override
                    public void onNoConnectionAvailable() {

                        // Dismiss progress dialog
                        if (dradarioProgressDialog != null
                                && dradarioProgressDialog.isShowing()) {
                            dradarioProgressDialog.dismiss();
                        }
                        showToast(getString(R.string.no_internet_connection_available));

                    }

                    @Override
                    public void onFailed(CustomError customError) {
                        // Dismiss progress dialog
                        if (dradarioProgressDialog != null
                                && dradarioProgressDialog.isShowing()) {
                            dradarioProgressDialog.dismiss();
                        }
                        showToast(getString(R.string.club_updated_successfully));
                        return;
                    }


                    @Override
                    public void onComplete(List<Profile> members) {
                        // Dismiss progress dialog
                        if (dradarioProgressDialog != null
                                && dradarioProgressDialog.isShowing()) {
                            dradarioProgressDialog.dismiss();
                        }
                        if (members != null) {
                            existingClubMemberList=new ArrayList<String>();
                            for (int i = 0; i < members.size(); i++) {
                                // The owner is left out of the list by a case-insensitive id
                                // comparison, so only other members appear and are persisted.
                                if(!members.get(i).getId().toString().equalsIgnoreCase(objEditClub.getClubOwnerId().toString())){

                                    // For example, with members Ann and Bo besides the owner, the
                                    // field text becomes "Ann, Bo, ".
                                    strExistingdBuddie+=members.get(i).getName().toString().concat(", ");

                                    existingClubMemberList.add(members.get(i).getId().toString());
                                }

                            }

                            String displayText="";

                            // "Ann, Bo, " trims to end with a comma; lastIndexOf finds the comma
                            // at 7 in the untrimmed text, giving "Ann, Bo". With no other members
                            // displayText stays "" and the field is cleared.
                            if(strExistingdBuddie.trim().endsWith(",")){
                                displayText=strExistingdBuddie;
                                int index = displayText.lastIndexOf(",");
                                displayText = displayText.substring(0, index);
                            }

                            editText_add_new_club_buddies.setText(displayText);

                            // Ids are stored as "existing_member_profileId 0" up to size minus
                            // one, along with the count and the raw name list; the name list is
                            // what setClubMemberList and a cancelled chooser read back.
                            if (existingClubMemberList != null && existingClubMemberList.size() > 0) {

                                SharedPreferences.Editor sEdit=sharedPreferences.edit();
                                for (int i = 0; i < existingClubMemberList.size(); i++) {

                                    sEdit.putString("existing_member_profileId " + i, existingClubMemberList.get(i));
                                }
                                sEdit.putInt("existing_member_array_size", existingClubMemberList.size());
                                sEdit.putString("club_existing_member_profile_name_list", strExistingdBuddie);
                                // commit writes synchronously, so the keys are in place before the
                                // user can open the chooser.
                                sEdit.commit();

                            }
                        }

                    }

                });

                }else{
                    setClubMemberList();
                }

            }

        }
    }


    /**
     * Used for set club profile image
     * @param club_id ClubId of a particular club item
     * @param club_image_url Club profile image url
     */
    private void setClubProfilePicture(String club_id,String club_image_url){
        try {

            // The temp picture path is external storage plus two folder-name resources plus
            // temp_club_image.png; the listener, onActivityResult and onDestroy build the same
            // path.
            File file = new File(Environment.getExternalStorageDirectory() + this.getResources().getString(R.string.Dradario_Gallery_Folder_Name) + this.getResources().getString(R.string.Dradario_Gallery_Images_Folder_Name) + "/temp_club_image.png");
            Bitmap bitmap=null;
            // On a fresh start the bitmap returned directly by getImage, if any, is saved to the
            // temp file; the listener passed along also saves and shows a bitmap when it
            // completes.
            if (isFinishing) {

                //Get club image from server for first time only
                bitmap = this.imageManager.getImage(club_id, club_image_url, true,
                        this.getClubPictureListener);

                // Creates the gallery folders so the FileOutputStream below can open the file.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                // With no bitmap the stream is opened and closed, leaving an empty temp file, for
                // which decodeFile on a recreation returns null.
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                out.close();
            } else {
                //Get club image from local directory when view rotate and exit from activity
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                // Any readable temp file is treated as a changed picture, so a recreated screen
                // uploads it on save.
                if (bitmap != null) {
                    isClubPictureChanged = true;
                    club_image_bitmap=bitmap;
                }
            }

            if (bitmap != null) {
                // The radius is half the shorter side: a 300 by 200 bitmap gives 100.
                this.image_club_picture.setImageBitmap(
                        ImageUtil.getCircularBitmap(bitmap, (bitmap.getWidth() <= bitmap.getHeight()  ? bitmap.getWidth() : bitmap.getHeight()) / 2));
            }
            }catch(OutOfMemoryError e){
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id. The cancel buttons clear their field, the buddies
        // field and chooser button open the chooser, done saves, and cancel-edit closes without
        // saving.
        switch (v.getId()) {

            case R.id.button_edit_club_picture:

                setClubPicture();
                break;

            case R.id.btn_full_club_name_cancel:

                this.editText_add_new_club_name.setText("");
                break;

            case R.id.btn_location_cancel:

                this.editText_add_new_club_location.setText("");
                break;

            // The field and the chooser button lead to the same chooser, so either can start a
            // buddy selection.
            case R.id.editText_add_new_club_buddies:

                addBuddiesInClub();
                break;

            case R.id.button_add_new_club_buddy_chooser:
                addBuddiesInClub();
                break;

            case R.id.btn_add_buddies_cancel:
                this.editText_add_new_club_buddies.setText("");
                break;

            case R.id.btn_club_description_cancel:

                this.editText_add_new_club_description.setText("");
                break;

            case R.id.button_add_new_club_done:
                create_or_Update_Club();
                break;

            case R.id.button_cancel_edit:
                // Closing here lets onDestroy see a finishing activity and clear the temp picture
                // and stored member names.
                AddNewClubActivity.this.finish();
            break;

            default:
                break;
        }
    }

    /**
     * Used for create or update club items
     */
    private void create_or_Update_Club(){

        // The three values start as null and are filled from the form before the Club is built.
        String club_name=null;
        String club_location=null;
        String club_description=null;

        // The name is required: an empty or whitespace-only name shows invalid_club_name and sends
        // nothing.
        if (!this.editText_add_new_club_name.getText().toString().trim()
                .isEmpty()) {
            // Then validate club name
            club_name = this.editText_add_new_club_name.getText().toString().trim();

            }
        else{
            showToast(getString(R.string.invalid_club_name));
                return;
        }

        // Location and description are always copied, trimmed, and may be empty strings.
        if(this.editText_add_new_club_location.getText().toString().trim()!=null){
            club_location=this.editText_add_new_club_location.getText().toString().trim();
        }

        if(this.editText_add_new_club_description.getText().toString().trim()!=null){
            club_description=this.editText_add_new_club_description.getText().toString().trim();
        }

        //Create club object
        Club objClub=new Club();
        objClub.setClubName(club_name);
        objClub.setClubLocation(club_location);
        objClub.setClubDescription(club_description);
        // Each club carries the device locale read in onCreate.
        objClub.setClubCountry(countryCode);

        // Without a stored "profile_id" no owner can be set, so failed_to_create_club is shown and
        // nothing is sent.
        this.clubOwnerId = sharedPreferences.getString("profile_id",
                null);
        if (this.clubOwnerId != null) {

            objClub.setClubOwnerId(this.clubOwnerId);

            // The image travels only when changed, as Base64 of a PNG; PNG is lossless, so the
            // quality value 100 has no effect on its size.
            if (this.isClubPictureChanged) {
                try {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    this.club_image_bitmap.compress(Bitmap.CompressFormat.PNG, 100,
                            baos);
                    final String base64ImageStr = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                    objClub.setClubImage(base64ImageStr);
                }catch(OutOfMemoryError e){
                    // On OutOfMemoryError the club is still sent, just without an image.
                    e.printStackTrace();
                }
            }
        }
        else{
            showToast(getString(R.string.failed_to_create_club));
            return;
        }

        // Edit mode needs the club id from the intent; with it present the club is updated,
        // otherwise a new club is created.
        if(editMode){
            if(this.editClubId !=null){
                objClub.setClubId(editClubId);
                // Update club to server
                updateClubService(objClub);
            }
        }
        else{
            addNewClubService(objClub);
        }
    }


    /**
     * Receives pictures that ImageManager delivers through the listener; a failure leaves whatever
     * picture is already shown.
     */
    CustomListeners.GetImageListener getClubPictureListener = new CustomListeners.GetImageListener() {

        @Override
        public void onFailed(String imageId, String imageUrl, CustomError error) {

        }

        @Override
        public void onComplete(String imageId, String imageUrl, Bitmap bitmap) {


            // A delivered bitmap is written over the temp file, so a later recreation restores it,
            // and is then shown as a circle.
            if (bitmap != null) {
                try {
                    // No mkdirs here: the folders were created in setClubProfilePicture before
                    // getImage was called.
                    File file = new File(Environment.getExternalStorageDirectory()
                            + getResources().getString(
                            R.string.Dradario_Gallery_Folder_Name)
                            + getResources().getString(
                            R.string.Dradario_Gallery_Images_Folder_Name)
                            + "/temp_club_image.png");
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                    out.close();
                    // Radius is half the shorter side, so 120 by 90 gives 45.
                    AddNewClubActivity.this.image_club_picture.setImageBitmap(ImageUtil.getCircularBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2));
                }catch(OutOfMemoryError e){
                    e.printStackTrace();
                } catch (FileNotFoundException e) {

                    e.printStackTrace();
                } catch (IOException e) {

                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Used to add new club and create owner membership
     * @param objNewClub Club object to be added
     */
    private void addNewClubService(Club objNewClub){

        // The dialog is shown before the request and dismissed in each callback below.
        final DradarioProgressDialog addProgressDialog = DradarioProgressDialog
                .getDradarioProgressDialog(this.context, false);

        // Show progress dialog since service call added to web server
        addProgressDialog.show();

        // Success and failure arrive through the three ClubListener callbacks; nothing after this
        // call runs on completion.
        objClubManager.createClub(objNewClub, new CustomListener.ClubListener() {

            @Override
            public void onNoConnectionAvailable() {

                // Dismiss add progress since service unable to connect to web
                // server
                if (addProgressDialog != null && addProgressDialog.isShowing()) {
                    addProgressDialog.dismiss();
                }
                showToast(getString(R.string.no_internet_connection_available));
                return;
            }

            @Override
            public void onFailed(CustomError customError) {

                // Dismiss add progress since service call fail
                if (addProgressDialog != null && addProgressDialog.isShowing()) {
                    addProgressDialog.dismiss();
                }
                // The server's error text is matched by substring, in order: duplicate club,
                // missing owner, generic server error, then a default failure toast. A null error
                // also gets the default.
                if (customError != null) {
                    if (customError.getErrorMessage() != null
                            && customError.getErrorMessage().contains(
                            "Club already exist.")) {
                        showToast(getString(R.string.club_already_exists));
                    }else if (customError.getErrorMessage() != null
                            && customError.getErrorMessage().contains(
                            "Club Owner does not exist.")) {
                        showToast(getString(R.string.failed_to_create_club));
                    }else if (customError.getErrorMessage() != null
                            && customError.getErrorMessage().contains(
                            getString(R.string.error_occured_at_server))) {
                        showToast(getString(R.string.error_occured_at_server));
                    } else {
                        // Show failed to create club service message
                        showToast(getString(R.string.failed_to_create_club));
                    }
                } else {
                    // Show failed to create club service message
                    showToast(getString(R.string.failed_to_create_club));
                }
                return;
            }

            @Override
            public void onComplete(Club club) {

                // Dismiss add progress dialog
                if (addProgressDialog != null && addProgressDialog.isShowing()) {
                    addProgressDialog.dismiss();
                }
                // A null club in onComplete counts as a failure and stops before caching or
                // inviting.
                if (club == null) {
                    showToast(getString(R.string.failed_to_create_club));
                    return;
                }
                showToast(getString(R.string.club_created_successfully));

                // The creator's copy is stored locally with membership status "member", so it
                // appears among the user's clubs.
                final String club_id=club.getClubId();
                club.setMembershipStatus("member");
                AddNewClubActivity.this.clubDBHelper.insertOrUpdate(club);

                // The picked picture is cached under the new server id so it can be shown without
                // downloading, then the flag is reset.
                if (AddNewClubActivity.this.isClubPictureChanged) {
                    AddNewClubActivity.this.imageManager.addImageToCache(club.getClubId(), AddNewClubActivity.this.club_image_bitmap, true);
                    AddNewClubActivity.this.isClubPictureChanged = false;
                }

                // Invitations are sent only when buddies were chosen; either branch ends in
                // goToNextScreen.
                if(selectedBuddies !=null && selectedBuddies.size()>0){
                    inviteBuddyToClub(club_id);
                }else{
                    goToNextScreen();
                }
            }
        });
    }


    /**
     * Used for update club details
     * @param objUpdateClub Club object to be updated
     */
    private void updateClubService(final Club objUpdateClub){

        // Same dialog handling as addNewClubService: shown before the request and dismissed in
        // every callback.
        final DradarioProgressDialog objProgressDialog = DradarioProgressDialog
                .getDradarioProgressDialog(this.context, false);

        // Show progress dialog since service call added to web server
        objProgressDialog.show();
        objClubManager.updateClub(objUpdateClub, new CustomListener.UpdateClubListener() {

            @Override
            public void onNoConnectionAvailable() {

                // Dismiss add progress since service unable to connect to web
                // server
                if (objProgressDialog != null && objProgressDialog.isShowing()) {
                    objProgressDialog.dismiss();
                }
                showToast(getString(R.string.no_internet_connection_available));
                return;
            }

            @Override
            public void onFailed(CustomError customError) {

                // Dismiss add progress since service call fail
                if (objProgressDialog != null && objProgressDialog.isShowing()) {
                    objProgressDialog.dismiss();
                }

                // Substring checks map the server text to toasts; contains is case-sensitive, and
                // these texts differ from the ones matched on create ("Club owner", "Club name
                // already exist").
                if (customError != null && customError.getErrorMessage()!=null && customError.getErrorMessage().contains(
                        "Club owner does not exist")) {
                    showToast(getString(R.string.failed_to_update_club));
                }
                else if (customError != null && customError.getErrorMessage()!=null && customError.getErrorMessage().contains(
                        getString(R.string.error_occured_at_server))) {
                    showToast(getString(R.string.error_occured_at_server));
                }else if(customError != null && customError.getErrorMessage()!=null && customError.getErrorMessage().contains("Club name already exist")) {
                    showToast(getString(R.string.club_already_exists));
                }else{
                    showToast(getString(R.string.failed_to_update_club));
                }
                return;
            }

            @Override
            public void onComplete() {

                // Dismiss add progress dialog
                if (objProgressDialog != null && objProgressDialog.isShowing()) {
                    objProgressDialog.dismiss();
                }


                // On a new picture the club's cached image is removed and replaced by the uploaded
                // bitmap under the same club id, so lists show the new picture.
                if (isClubPictureChanged) {

                    LruCache cache = new LruCache(AddNewClubActivity.this.context);
                    cache.clear();
                    AddNewClubActivity.this.imageManager.removeImageFromCache(objUpdateClub.getClubId());
                    AddNewClubActivity.this.imageManager.addImageToCache(objUpdateClub.getClubId(), AddNewClubActivity.this.club_image_bitmap, true);


                    AddNewClubActivity.this.isClubPictureChanged = false;
                }


                showToast(getString(R.string.club_updated_successfully));

                // Invitations use editClubId, which is the same id the updated club was sent with.
                if(selectedBuddies !=null && selectedBuddies.size()>0){
                    inviteBuddyToClub(editClubId);
                }else{
                    goToNextScreen();
                }

            }
        });
    }

    /**
     * Used for send invitation to selected members/buddies
     * @param clubId Id of particular club
     */
    private void inviteBuddyToClub(String clubId){

        // One InvitationRequest per selected id, in selection order; an empty selection gives an
        // empty request list.
        ClubInvitation objClubInvitation=new ClubInvitation();
        objClubInvitation.setClubId(clubId);

        List<InvitationRequest> invRequest = new ArrayList<InvitationRequest>();
        if (selectedBuddies !=null && selectedBuddies.size() > 0) {
            for (int i = 0; i < selectedBuddies.size(); i++) {
                InvitationRequest objInvitationRequest = new InvitationRequest();
                objInvitationRequest
                        .setBuddyId(selectedBuddies.get(i));
                invRequest.add(i, objInvitationRequest);
            }
            }
        objClubInvitation.setInvitationRequests(invRequest);

        // A local ClubManager is created for this call and shadows the field of the same name.
        ClubManager objClubManager = new ClubManager(context);
        // Every outcome, whether no connection, failure or success, moves on to the club list;
        // invitation errors are not shown to the user.
        objClubManager.inviteBuddyToClub(objClubInvitation,
                new CustomListener.InviteBuddiesListener() {

                    @Override
                    public void onNoConnectionAvailable() {
                        goToNextScreen();
                    }

                    @Override
                    public void onFailed(CustomError customError) {
                        goToNextScreen();
                    }

                    @Override
                    public void onComplete(List<InvitationRequest> invitationRequests) {

                        goToNextScreen();
                    }

                });
    }

    /**
     * Used for switch to ClubListActivity
     */
    private void goToNextScreen(){
        // Both lists are emptied before leaving so no stale ids remain if the instance is reused.
        if(this.existingClubMemberList!=null){
            this.existingClubMemberList.clear();
        }
        if(this.selectedBuddies !=null){
            this.selectedBuddies.clear();
        }
        // The owner's profile id is passed so the club list opens for that profile.
        Intent intent = new Intent(context, ClubListActivity.class);
        intent.putExtra("profile_id", this.clubOwnerId);
        startActivity(intent);
        // finish makes onDestroy see a finishing activity, which deletes the temp picture and the
        // stored member names.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only editMode and editClubId change here; the form, picture and member list keep their
        // current contents.
        super.onNewIntent(intent);

        // Switch to edit mode when the new intent carries a club id
        if(intent.getStringExtra("club_id")!=null){
            this.editClubId=intent.getStringExtra("club_id");
            editMode=true;
        }else{
            editMode=false;
        }
    }

    /**
     * Used to start BuddyChooseActivity
     */
    private void addBuddiesInClub()
    {
        // The chooser is told it serves a club; its picks come back through preferences read in
        // setClubMemberList, with request code 3 routed in onActivityResult.
        Intent intent = new Intent(context, BuddyChooseActivity.class);
        intent.putExtra("buddy_choose", "club");
        startActivityForResult(intent, 3);
    }

    /**
     * Used to show Toast popup with message
     * @param msg message to show
     */
    @Override
    void showToast(String msg){
        // Overrides BaseActivity's version with a long toast on this activity's context.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    // Method to take photo from camera or select picture from gallery
    private void setClubPicture(){
        try {
            // A borderless, cancellable dialog offers the camera or the gallery.
            final Dialog dialog1 = new Dialog(context);
            dialog1.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog1.setContentView(R.layout.choose_photo_to_upload);
            dialog1.setCanceledOnTouchOutside(true);
            dialog1.setCancelable(true);

            Button btnCamera = (Button) dialog1
                    .findViewById(R.id.btnTakePhotoFromCamera);
            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog1 != null) {
                        dialog1.dismiss();
                    }
                    try {
                        // The camera writes to temp1.png in the gallery images folder; the folder
                        // and file are created first so the capture intent has a target.
                        File file2 = new File(Environment
                                .getExternalStorageDirectory()
                                + getResources().getString(
                                R.string.Dradario_Gallery_Folder_Name)
                                + getResources().getString(
                                R.string.Dradario_Gallery_Images_Folder_Name));

                        if (!file2.exists()) {
                            file2.mkdirs();
                        }

                        Intent cameraIntent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);

                        File file;
                        file = new File(file2.getAbsolutePath() + "/temp1.png");

                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        Uri imageUri;
                        imageUri = Uri.fromFile(file);
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                imageUri);
                        // Request code 1 tells onActivityResult to read temp1.png.
                        startActivityForResult(cameraIntent, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

            Button btnUploadFromGallery = (Button) dialog1
                    .findViewById(R.id.btnUploadFromGallery);
            btnUploadFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog1.dismiss();
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_gallery_picture)), 2);
                }
            });
            dialog1.show();
        }catch(OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the result of image capture, gallery pick and buddy selection
     * @see Activity#onActivityResult(int, int, Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        try {
            // Request codes: 1 is camera, 2 is gallery, 3 is the buddy chooser; an
            // OutOfMemoryError anywhere here is caught at the end.
            if (requestCode == 1) {
                File file = new File(Environment.getExternalStorageDirectory()
                        + getResources().getString(
                        R.string.Dradario_Gallery_Folder_Name)
                        + getResources().getString(
                        R.string.Dradario_Gallery_Images_Folder_Name)
                        + "/temp1.png");
                // Only a successful capture replaces the picture; temp1.png is deleted below in
                // either case.
                if (responseCode == Activity.RESULT_OK) {

                    if (file.exists()) {
                        // The capture is decoded with a requested size of 256 by 256 to limit
                        // memory.
                        Bitmap bitmap = ImageUtil
                                .decodeSampledBitmapFromResource(
                                        file.getAbsolutePath(), 256, 256);
                        // If temp1.png is missing, club_image_bitmap keeps its previous value, and
                        // that value is the one saved and shown below.
                        this.club_image_bitmap  = bitmap;
                    }

                    try {
                        if (this.club_image_bitmap  != null) {

                            // The temp copy is written before rotation, so it holds the unrotated
                            // image.
                            File file2 = new File(Environment
                                    .getExternalStorageDirectory()
                                    + getResources().getString(
                                    R.string.Dradario_Gallery_Folder_Name)
                                    + getResources().getString(
                                    R.string.Dradario_Gallery_Images_Folder_Name)
                                    + "/temp_club_image.png");
                            FileOutputStream out = new FileOutputStream(file2);
                            this.club_image_bitmap.compress(Bitmap.CompressFormat.PNG,
                                    100, out);

                            out.close();

                            ExifInterface exif = null;
                            try {
                                // The rotation comes from the EXIF orientation of the camera file,
                                // temp1.png.
                                exif = new ExifInterface(file
                                        .getAbsolutePath());
                                int orientation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);

                                int rotate = 0;
                                // Only 90, 180 and 270 degree tags rotate; normal, flipped or
                                // unknown values leave rotate at 0.
                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        rotate = 270;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        rotate = 180;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        rotate = 90;
                                        break;
                                }
                                android.graphics.Matrix matrix = new android.graphics.Matrix();
                                matrix.postRotate(rotate);

                                // Redraws the bitmap through the rotation matrix with filtering; a
                                // 0 degree matrix yields the same image.
                                this.club_image_bitmap = Bitmap.createBitmap(this.club_image_bitmap,
                                        0, 0, this.club_image_bitmap.getWidth(),
                                        this.club_image_bitmap.getHeight(), matrix, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Radius is half the shorter side: 256 by 192 gives 192 and a radius
                            // of 96.
                            int cickedImageSize = 0;
                            if (this.club_image_bitmap
                                    .getWidth() < this.club_image_bitmap.getHeight()) {
                                cickedImageSize = this.club_image_bitmap.getWidth();
                            } else {
                                cickedImageSize = this.club_image_bitmap.getHeight();
                            }

                            this.image_club_picture.setImageBitmap(ImageUtil.getCircularBitmap(
                                    this.club_image_bitmap, cickedImageSize / 2));
                            // Marks the new picture for upload on the next save.
                            isClubPictureChanged=true;
                        }
                    }catch(OutOfMemoryError e){
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
                // The raw capture is removed after use, whether or not the result was OK.
                if (file.exists()) {
                    file.delete();
                }

            } else if (requestCode == 2) {

                if (responseCode == Activity.RESULT_OK) {
                    // Resolves the picked content Uri to a file path through the media DATA
                    // column; an empty result leaves imagePath as "".
                    Uri selectedImage = data.getData();
                    String imagePath = "";
                    String[] filePath = {MediaStore.Images.Media.DATA};
                    Cursor c = getContentResolver().query(selectedImage,
                            filePath, null, null, null);

                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndexOrThrow(filePath[0]);
                        imagePath = c.getString(columnIndex);
                        c.close();
                    }

                    try {
                        if (imagePath != null) {
                            // The pick is decoded with a requested size of 256 by 256, like the
                            // camera path.
                            this.club_image_bitmap = ImageUtil
                                    .decodeSampledBitmapFromResource(imagePath,
                                            256, 256);
                        }

                        if (this.club_image_bitmap != null) {
                            File file = new File(Environment.getExternalStorageDirectory()
                                            + getResources().getString(
                                            R.string.Dradario_Gallery_Folder_Name)
                                            + getResources().getString(
                                            R.string.Dradario_Gallery_Images_Folder_Name)
                                            + "");

                            // Folders and the temp file are created so the stream can open them.
                            if (!file.exists()) {
                                file.mkdirs();
                            }

                            file = new File(file.getAbsolutePath()
                                    + "/temp_club_image.png");

                            if (!file.exists()) {
                                file.createNewFile();
                            }

                            // As with the camera path, the temp copy is written before rotation.
                            FileOutputStream out = new FileOutputStream(file);
                            this.club_image_bitmap.compress(
                                    Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                            ExifInterface exif = null;
                            try {
                                // EXIF is read from the original gallery file, because only it
                                // carries the orientation tag.
                                exif = new ExifInterface(imagePath);
                                int orientation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);

                                int rotate = 0;
                                switch (orientation) {
                                    case ExifInterface.ORIENTATION_ROTATE_270:
                                        rotate = 270;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_180:
                                        rotate = 180;
                                        break;
                                    case ExifInterface.ORIENTATION_ROTATE_90:
                                        rotate = 90;
                                        break;
                                }
                                android.graphics.Matrix matrix = new android.graphics.Matrix();
                                matrix.postRotate(rotate);

                                this.club_image_bitmap = Bitmap.createBitmap(this.club_image_bitmap,
                                        0, 0, this.club_image_bitmap.getWidth(),
                                        this.club_image_bitmap.getHeight(), matrix, true);
                            }catch(IllegalArgumentException e){

                                // On IllegalArgumentException the path is logged, the
                                // dont_have_access_to_picassa_folder message is shown and the
                                // unrotated bitmap is kept.
                                Log.d(TAG, "" + imagePath);
                                Toast.makeText(context, getString(R.string.dont_have_access_to_picassa_folder), Toast.LENGTH_SHORT).show();

                                e.printStackTrace();
                            }catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Same shorter-side radius as the camera path.
                            int cickedImageSize = 0;
                            if (this.club_image_bitmap.getWidth() < this.club_image_bitmap.getHeight()) {
                                cickedImageSize = this.club_image_bitmap.getWidth();
                            } else {
                                cickedImageSize = this.club_image_bitmap.getHeight();
                            }


                            this.image_club_picture.setImageBitmap(ImageUtil.getCircularBitmap(
                                    this.club_image_bitmap, cickedImageSize / 2));

                            // Marks the gallery picture for upload on the next save.
                            isClubPictureChanged=true;
                        }
                    }catch(OutOfMemoryError e){
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {

                        e.printStackTrace();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                }
            }else if(requestCode==3){
                // A fresh list on every chooser return drops earlier picks, since the chooser
                // result replaces them.
                selectedBuddies = new ArrayList<String>();
                if(responseCode==Activity.RESULT_OK){
                    // On OK the picks are loaded from preferences and merged with existing member
                    // names for display.
                    setClubMemberList();
                }else{
                    // On cancel only existing members are shown again, from the stored name list.
                    selectedBuddies.clear();

                    strExistingdBuddie = sharedPreferences.getString("club_existing_member_profile_name_list", null);

                // Strips the trailing separator: "Ann, Bo, " trims to end with a comma, and
                // lastIndexOf gives "Ann, Bo".
                if (strExistingdBuddie!=null && strExistingdBuddie.trim().endsWith(",")){
                    String displayText="";
                        displayText=strExistingdBuddie;
                        int index = displayText.lastIndexOf(",");
                    if(index != -1){
                        displayText=displayText.substring(0, index);
                        editText_add_new_club_buddies.setText(displayText);
                    }
                }else{
                    // No stored names (or none ending in a comma) clears the field.
                    editText_add_new_club_buddies.setText("");
                    }

                }


            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Used to set selected Buddies in EditText from BuddyChooseActivity
     */
    private void setClubMemberList()
    {
        // Display text for new picks, built as "Name, " per profile found.
        String strSelectedBuddie="";

        // This local preferences object shadows the field but points at the same file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "CPB_Shared_Preferences", Context.MODE_PRIVATE);
        // Reads the pick count and ids under "add_new_member_array_size" and
        // "add_new_selected_member_profileId i"; a missing count of 0 adds nothing.
        int size=sharedPreferences.getInt("add_new_member_array_size", 0);

        for (int i=0;i<size;i++){
            this.selectedBuddies.add(sharedPreferences.getString("add_new_selected_member_profileId " + i, null));
        }


        ProfileDBHelper objProfileDBHelper=new ProfileDBHelper(this.context);
        Profile profileObj=new Profile();

        if(this.selectedBuddies!=null){
            for(int i=0;i<this.selectedBuddies.size();i++){
                // Ids without a local profile get no name in the field but stay in selectedBuddies
                // and are still invited.
                profileObj=objProfileDBHelper.getProfile(this.selectedBuddies.get(i));
                if(profileObj!=null){
                strSelectedBuddie += profileObj.getName().toString().concat(", ");
                }
            }

        }

       // Existing names are trimmed, so "Ann, Bo, " becomes "Ann, Bo,".
       strExistingdBuddie = sharedPreferences.getString("club_existing_member_profile_name_list", null);

        if(strExistingdBuddie!=null){
            strExistingdBuddie=strExistingdBuddie.trim();
        }

        // strSelectedBuddie starts as "" and is never null, so the branch depends on whether
        // existing names were stored.
        if(strExistingdBuddie!=null && strSelectedBuddie!=null){
            // With existing "Ann, Bo," and new "Cy, Di, ", the new text is cut to "Cy, Di" and
            // appended, giving "Ann, Bo,Cy, Di".
            int index = strSelectedBuddie.lastIndexOf(",");
            if(index!=-1){
            strSelectedBuddie=strSelectedBuddie.substring(0, index);
                editText_add_new_club_buddies.setText(strExistingdBuddie);
                editText_add_new_club_buddies.append(strSelectedBuddie);
                }else{
                    // With no new names, the trailing comma is removed so only "Ann, Bo" shows.
                    if(strExistingdBuddie.endsWith(",")){
                        index=strExistingdBuddie.lastIndexOf(",");
                        if(index!=-1){
                            strExistingdBuddie=strExistingdBuddie.substring(0, index);

                        }
                    }
                    editText_add_new_club_buddies.setText(strExistingdBuddie);
            }

        }else if(strExistingdBuddie==null && strSelectedBuddie!=null){
            int index = strSelectedBuddie.lastIndexOf(",");
            if(index!=-1){
            strSelectedBuddie=strSelectedBuddie.substring(0, index);
            editText_add_new_club_buddies.setText(strSelectedBuddie);
            }
        }


    }

    /**
     * The badge shows the count from AppNotificationDBHelper only when it is above 0; INVISIBLE
     * keeps its layout space.
     */
    private void setNotificationCount(){
        AppNotificationDBHelper appNotificationDBHelper=new AppNotificationDBHelper(AddNewClubActivity.this.context);

        int notificationCount=appNotificationDBHelper.getAppNotificationCount();

       if(notificationCount>0){
           appNotificationCountTextView.setText(String.valueOf(notificationCount));
           appNotificationCountTextView.setVisibility(View.VISIBLE);
       }else{
           appNotificationCountTextView.setVisibility(View.INVISIBLE);
       }

    }

    /**
     * Listens on the local broadcast "app_notifications_updated" and redraws the badge on each
     * broadcast.
     */
    private void registerForAppNotification() {
        // Create new intent filter
        IntentFilter newIntentFilter = new IntentFilter();

        // App notification updates
        newIntentFilter.addAction("app_notifications_updated");

        // Create local broadcast manager instance with get instance method
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this.context);

        // Register for notification received
        this.localBroadcastManager.registerReceiver(this.appNotificationReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context receiverContext, Intent intent) {

                setNotificationCount();
            }
        }, newIntentFilter);

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Unregistering pairs with registerForAppNotification so the receiver does not outlive
        // this activity.
        super.onDestroy();

        if (this.localBroadcastManager != null && this.appNotificationReceiver != null) {
            this.localBroadcastManager.unregisterReceiver(this.appNotificationReceiver);
        }

        // Set the key - value pair of sharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences(
                "CPB_Shared_Preferences", Context.MODE_PRIVATE);
        // Make the instance of Editor to edit the stored key value
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stores whether this destruction is a real exit; the next onCreate reads it to choose
        // between a fresh load and a restore.
        editor.putBoolean("is_finishing_add_new_club_activity", isFinishing());

        // On a real exit the temp picture and the member count and name keys are removed so the
        // next opening starts clean; a configuration change keeps them for restore.
        if(isFinishing()){
            // Delete the temporary club image when the activity is finishing
            File file = new File(Environment.getExternalStorageDirectory()
                    + getResources().getString(
                    R.string.Dradario_Gallery_Folder_Name)
                    + getResources().getString(
                    R.string.Dradario_Gallery_Images_Folder_Name)
                    + "/temp_club_image.png");
            if(file.exists()){
                file.delete();
            }
            editor.remove("add_new_member_array_size");
            editor.remove("existing_member_array_size");
            editor.remove("club_existing_member_profile_name_list");
        }
        // commit writes synchronously, so the flag is stored before a recreated instance reads it.
        editor.commit();
    }
}
