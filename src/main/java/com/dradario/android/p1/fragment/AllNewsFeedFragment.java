/*
 * Shows one of four news-feed lists in a ListView, chosen by the "val" argument: 0 is a combined
 * list, 1 chat, 2 requests and 3 social posts. Chat and request items are read synchronously from
 * local storage through NewsFeedRequestsUtil when the view is created. Social posts are fetched
 * over HTTP on a background AsyncTask started from onCreate. That task fills listAppSocialModel,
 * then posts a Runnable to the UI thread that rebuilds the adapter and dismisses the progress
 * dialog shown in onCreate. The added flags stop request and chat data from being appended to the
 * combined list twice when the view is recreated.
 */
package com.dradario.android.p1.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioProgressDialog;
import com.dradario.android.p1.adapter.NewsFeedAllAdapter;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.ui.TextViewFontUtil;
import com.dradario.android.p1.util.NewsFeedRequestsUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllNewsFeedFragment extends Fragment {
	
	/**
	 * Factory that stores the tab index under "val"; onCreate reads it back and falls back to 1
	 * (chat) when the fragment has no arguments.
	 */
	public static AllNewsFeedFragment init(int val) {
        AllNewsFeedFragment objAllNewsFeedFragment = new AllNewsFeedFragment();

        Bundle args = new Bundle();
        args.putInt("val", val);
        objAllNewsFeedFragment.setArguments(args);
        return objAllNewsFeedFragment;
    }

    private final String TAG = AllNewsFeedFragment.class.getName();
    
    private ListView lvAppFeed;
    private DradarioProgressDialog progressDialog;
    int fragmentPosition;
    NewsFeedAllAdapter objNewsFeedAllAdapter;
    List<AppDataFeedModel> listAppAllModel;
    List<AppDataFeedModel> listAppRequestModel; // to store request data
    List<AppDataFeedModel> listAppChatModel;

    List<AppDataFeedModel> listAppSocialModel; // to store facebook social data
    NewsFeedRequestsUtil objNewsFeedRequestsUtil;
    private ProfileManager profileManager;

    /**
     * Each flag is set once its list has been appended to listAppAllModel, and it outlives view
     * recreation, so a second onCreateView doesn't add the same items again.
     */
    boolean chatDataAdded = false;
    boolean requestDataAdded = false;
    boolean socialDataAdded = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listAppAllModel = new ArrayList<AppDataFeedModel>();
        listAppRequestModel = new ArrayList<AppDataFeedModel>();
        listAppChatModel = new ArrayList<AppDataFeedModel>();
        listAppSocialModel = new ArrayList<AppDataFeedModel>();

        // The helper and background fetch are only set up on a fresh start; after a restore
        // these fields are left unset.
        if (savedInstanceState == null) {
            objNewsFeedRequestsUtil = new NewsFeedRequestsUtil(getActivity());
            progressDialog = DradarioProgressDialog.getDradarioProgressDialog(getActivity(), false);
            if (progressDialog != null) {
                progressDialog.show();
            }
            // fragmentPosition is assigned only after this call, but the fetched result is applied
            // in a Runnable posted to the UI thread, which can't run it until onCreate has
            // returned.
            getSocialDataFromFB();
        }

        // Without arguments the fragment behaves as the chat tab (1).
        fragmentPosition = getArguments() != null ? getArguments().getInt(
                "val") : 1;

    }
    private void getSocialDataFromFB() {

            new getFeedContent().execute();

    }
    /**
     * The AsyncTask is used only for its worker thread: doInBackground fetches and also delivers
     * the result itself, returns null, and no onPostExecute is defined.
     */
    private class getFeedContent extends AsyncTask<Object, Object, Object> {
        @Override
        protected Object doInBackground(Object... arg0) {
            getSocialData();
            return null;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_allnewsfeed, container, false);
        lvAppFeed = (ListView) view.findViewById(R.id.listViewAllNewsFeed);
        TextViewFontUtil emptyMessageText = (TextViewFontUtil) view.findViewById(R.id.empty_list_item);

        // Requests are loaded and appended before chat messages, so in the combined list requests
        // come first; both run only on the first view creation.
        if (!requestDataAdded) {
            getRequestFeedData();
            if (listAppRequestModel.size() > 0) {
                listAppAllModel.addAll(listAppRequestModel);

            }
            requestDataAdded = true;
        }
        if (!chatDataAdded) {
            Log.d(TAG, "chatDataAdded value" + " " + chatDataAdded);
            getChatData();
            if (listAppChatModel.size() > 0) {
                listAppAllModel.addAll(listAppChatModel);

            }
            chatDataAdded = true;
        }
            // Social posts are not added here; they arrive later from the background task, which
            // appends them to the combined list itself.
            if (fragmentPosition == 0) {
                if (listAppAllModel.size() > 0) {
                    objNewsFeedAllAdapter = new NewsFeedAllAdapter(getActivity(),
                            R.layout.fragment_social_row_item, listAppAllModel);

                    if (lvAppFeed != null) {
                        lvAppFeed.setAdapter(objNewsFeedAllAdapter);
                    }

                }
            } else if (fragmentPosition == 1) {

                // An empty list gets the tab-specific empty message through setEmptyView instead
                // of an adapter.
                if (listAppChatModel.size() > 0) {
                    Log.d(TAG, "fragmentPosition 1: " + listAppChatModel.size());
                    objNewsFeedAllAdapter = new NewsFeedAllAdapter(getActivity(),
                            R.layout.fragment_social_row_item, listAppChatModel);
                    lvAppFeed.setAdapter(objNewsFeedAllAdapter);

                    emptyMessageText.setVisibility(View.GONE);
                } else {

                    emptyMessageText.setVisibility(View.VISIBLE);
                    emptyMessageText.setText(getActivity().getResources().getString(
                            R.string.emptyChatList));
                    lvAppFeed.setEmptyView(emptyMessageText);
                }

            } else if (fragmentPosition == 2) {

                if (listAppRequestModel.size() > 0) {
                    objNewsFeedAllAdapter = new NewsFeedAllAdapter(
                            getActivity(), R.layout.fragment_social_row_item,
                            listAppRequestModel);

                    lvAppFeed.setAdapter(objNewsFeedAllAdapter);

                    emptyMessageText.setVisibility(View.GONE);
                } else {

                    emptyMessageText.setVisibility(View.VISIBLE);
                    emptyMessageText.setText(getActivity().getResources()
                            .getString(R.string.emptyRequestList));
                    lvAppFeed.setEmptyView(emptyMessageText);

                }

            } else if (fragmentPosition == 3) {
                // This list is filled only by the background fetch, so this branch shows posts
                // only if that fetch finished before the view was created.
                if (listAppSocialModel.size() > 0) {
                    objNewsFeedAllAdapter = new NewsFeedAllAdapter(
                            getActivity(), R.layout.fragment_social_row_item,
                            listAppSocialModel);

                    lvAppFeed.setAdapter(objNewsFeedAllAdapter);

                }

            }
        return view;
    }

    /**
     * Replaces listAppChatModel with a new list from the notification store; the helper is built
     * here if needed because onCreate only creates it on a fresh start.
     */
    public void getChatData() {

        if (objNewsFeedRequestsUtil == null) {
            objNewsFeedRequestsUtil = new NewsFeedRequestsUtil(getActivity());
        }

        listAppChatModel = objNewsFeedRequestsUtil
                .getChatMsgsFromAppNotificationDB();

    }

    /**
     * Looks up the current profile's id and loads that rider's requests, replacing
     * listAppRequestModel rather than adding to it.
     */
    public void getRequestFeedData() {
        profileManager = new ProfileManager(getActivity());
        String riderId = profileManager.getCurrentProfile().getId();
        if (objNewsFeedRequestsUtil == null) {
            objNewsFeedRequestsUtil = new NewsFeedRequestsUtil(getActivity());
        }
        listAppRequestModel = objNewsFeedRequestsUtil.getRequestsFromDB(riderId);

    }


    /**
     * Runs on the worker thread: reads the whole Graph API response, keeps only posts that have
     * both message and id, reformats created_time, and hands the list update to the UI thread. Any
     * failure, including a created_time that doesn't parse, stops the loop and dismisses the
     * progress dialog.
     */
    public void getSocialData() {

        try {
            // defining the url
            URL url = new URL("https://graph.facebook.com/Dradario/posts?access_token=YOUR_APP_ID|YOUR_APP_SECRET");

            // establishing connection with the url
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            // to get the response from the server
            InputStream in = urlConnection.getInputStream();

            try {

                // Lines are joined without their line breaks, which the JSON parser doesn't need.
                BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                StringBuilder responseStrBuilder = new StringBuilder();

                String inputStr;
                while ((inputStr = streamReader.readLine()) != null)
                    responseStrBuilder.append(inputStr);

                // Initializing json object with server response
                JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());

                // retrieving data from raw json response
                JSONArray jArray = jsonObject.getJSONArray("data");


                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject json_data = jArray.getJSONObject(i);
                    if (json_data.has("message") && json_data.has("id")) {
                        String id = json_data.optString("id");
                        String message = json_data.optString("message");
                        String message_picture_url = json_data.optString("picture");
                        String message_time = json_data.optString("created_time");

                        // parse reads only as far as the pattern, so any timezone suffix after the
                        // seconds is ignored; the output is day, full English month name and year,
                        // followed by a trailing space.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                        SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy ", Locale.ENGLISH);

                        Date d = sdf.parse(message_time);
                        String formattedTime = output.format(d);

                        AppDataFeedModel objFBSocialFeedModel = new AppDataFeedModel();

                        objFBSocialFeedModel.setSocial_message(message);
                        objFBSocialFeedModel.setSocial_message_id(id);
                        objFBSocialFeedModel.setSocial_picture_url(message_picture_url);
                        objFBSocialFeedModel.setsocial_feed_time(formattedTime);
                        objFBSocialFeedModel.setFragmentType("Social");

                        listAppSocialModel.add(objFBSocialFeedModel);

                    }
                }

                // The adapter and dialog are views, so this update must run on the UI thread
                // rather than the worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // On the combined tab, once request or chat data is in the combined list,
                        // social posts are appended to it; otherwise only the social list is shown.
                        // The chat and request tabs keep their own lists.
                        if (fragmentPosition == 0 && (requestDataAdded || chatDataAdded)) {

                            listAppAllModel.addAll(listAppSocialModel);

                            // A new adapter is built over the combined list instead of notifying
                            // the existing one.
                            objNewsFeedAllAdapter = new NewsFeedAllAdapter(getActivity(),
                                    R.layout.fragment_social_row_item, listAppAllModel);

                            lvAppFeed.setAdapter(objNewsFeedAllAdapter);

                        } else if (fragmentPosition == 0 || fragmentPosition == 3) {
                            if (listAppSocialModel.size() > 0) {
                                objNewsFeedAllAdapter = new NewsFeedAllAdapter(getActivity(),
                                        R.layout.fragment_social_row_item, listAppSocialModel);

                                lvAppFeed.setAdapter(objNewsFeedAllAdapter);
                            }

                        }
                        // The dialog is dismissed on success here and on every failure path below,
                        // so it never stays on screen after the fetch ends.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    }
                });


            } catch (IOException e) {
                // Each caught failure dismisses the dialog; the posts already added to
                // listAppSocialModel are kept but not shown.
                e.printStackTrace();
                dismissProgressDialogOnUiThread();
            } catch (JSONException e) {
                e.printStackTrace();
                dismissProgressDialogOnUiThread();
            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialogOnUiThread();
        }

    }

    /**
     * Posts the dismissal to the UI thread; returns early when the fragment has no activity, since
     * there is nothing to post to.
     */
    private void dismissProgressDialogOnUiThread() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
