/*
 * Shows a country-specific feed of social posts in a list. Posts cached in the local feed database
 * appear first, then a background task fetches the page's posts from the Graph API and replaces
 * both the cache and the list. The fetch runs off the UI thread and hands results back through
 * runOnUiThread. A shared progress dialog is shown only when the cache is empty, and it is
 * dismissed on success, failure or pause. If the first fetch throws, a new access token is
 * downloaded from a text file, saved to preferences, and the fetch is retried once with it.
 */
package com.dradario.android.p1.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.activity.DradarioProgressDialog;
import com.dradario.android.p1.activity.SelectCountry;
import com.dradario.android.p1.adapter.NewsFeedSocialAdapter;
import com.dradario.android.p1.dbcontroller.FacebookFeedDBHelper;
import com.dradario.android.p1.manager.XMPPChatManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.util.Constants;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialNewsFeedFragment extends Fragment {
	private final String TAG = SocialNewsFeedFragment.class.getName();
	/**
	 * Shared between the UI-thread loader, which creates and shows it, and the background fetch
	 * paths, which dismiss it through runOnUiThread. It stays null when the cache already had
	 * posts, so every dismiss checks for null first.
	 */
	private DradarioProgressDialog progressDialog;
	Context context;
	NewsFeedSocialAdapter objNewsFeedSocialAdapter;
	private ListView lvAppSocial;
	/**
	 * Backing list of the adapter built in onCreateView. Fetched posts are prepended to it on the
	 * UI thread, so it must exist before getSocialFeed starts the fetch.
	 */
	List<AppDataFeedModel> listAppSocialModel;
	/**
	 * Factory that stores val in the arguments bundle so it survives re-creation of the fragment.
	 * onCreate reads it back and falls back to 1 when there are no arguments.
	 */
	public static SocialNewsFeedFragment init(int val) {
		SocialNewsFeedFragment objSocialNewsFeedFragment = new SocialNewsFeedFragment();
	    // Supply val input as an argument.
	    Bundle args = new Bundle();
	    args.putInt("val", val);
	    objSocialNewsFeedFragment.setArguments(args);
	    return objSocialNewsFeedFragment;
	}
	 int fragVal;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Eventually Retrieving the value
	    fragVal = getArguments() != null ? getArguments().getInt("val") : 1;
	}
	/**
	 * Read once per view creation. getData and buildFB_URL compare it without regard to case to
	 * choose the page; any other value keeps the default page.
	 */
	String SelelctedCountry;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.fragment_socialnewsfeed,container, false);
				context = getActivity();
				// Must be read before getSocialFeed runs, because the fetch it starts reads
				// SelelctedCountry on a background thread.
				SelelctedCountry = SharedPreferenceManager.getSelectedCountry(context);
				lvAppSocial= (ListView) view.findViewById(R.id.listViewSocialNewsFeed);
				// The adapter starts on an empty list so the ListView has something to bind before
				// the cached or network result arrives.
				listAppSocialModel  = new ArrayList<AppDataFeedModel>();
				objNewsFeedSocialAdapter = new NewsFeedSocialAdapter( getActivity(), R.layout.fragment_social_row_item, getActivity(),listAppSocialModel);
				lvAppSocial.setAdapter(objNewsFeedSocialAdapter);
				getSocialFeed();
				lvAppSocial.setOnItemClickListener(onSocialFragmentItemClickListener);
				return view;
	}

	AdapterView.OnItemClickListener onSocialFragmentItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	};


	@Override
	public void onResume() {
		super.onResume();
		// NoCountry is the stored value for no choice yet, so the country screen opens on every
		// resume until a country is saved. This check does not update SelelctedCountry for the
		// current view.
		if (SharedPreferenceManager.getSelectedCountry(context).equals("NoCountry"))
			startActivity(new Intent(context, SelectCountry.class));

		XMPPChatManager.getXMPPchatConnection(getActivity(), false);

	}
	
	/**
	 * Shows cached posts at once and always starts a network refresh afterwards. An empty cache
	 * shows the progress dialog instead. A null context skips both the cache read and the dialog,
	 * but the refresh still starts.
	 */
	private void getSocialFeed(){
		List<AppDataFeedModel> feedModel = null;
		if (context !=null){
			FacebookFeedDBHelper fbdb = new FacebookFeedDBHelper(context);
			feedModel = fbdb.getAllFeeds();
		}
		
		if (feedModel != null) {
			if (feedModel.size() >0){
				// A cache hit gets its own adapter over the database list, replacing the empty one
				// from onCreateView. The network result later replaces this adapter again.
				objNewsFeedSocialAdapter = new NewsFeedSocialAdapter( getActivity(), R.layout.fragment_social_row_item, getActivity(),feedModel);
				lvAppSocial.setAdapter(objNewsFeedSocialAdapter);
				objNewsFeedSocialAdapter.notifyDataSetChanged();
			} else{
				// The loader exists only to show the dialog from onPostExecute on the UI thread.
				if (getActivity()!=null)
					new getLoader(getActivity()).execute();
			}
		}
		// Kept in a field so onPause can cancel it.
		content = new getContent();
		content.execute();
	}

	/**
	 * Retry path used after a new token has been downloaded. It chooses the page the same way
	 * getData does, but it catches only IOException. A failure dismisses the dialog instead of
	 * fetching another token, so each refresh retries at most once.
	 */
	public void buildFB_URL(String accessToken){
		URL url = null;
		  try {
			  url = new URL("https://graph.facebook.com/DradarioBiking/posts?access_token="+accessToken);
	
			    // The later checks override the default URL. For example, Thailand ends on the
			    // third URL, and any unmatched country keeps the first.
			    if (SelelctedCountry.equalsIgnoreCase("Indonesia"))
			    	url = new URL("https://graph.facebook.com/DradarioBikersIndonesia/posts?access_token="+accessToken);
			    if (SelelctedCountry.equalsIgnoreCase("Thailand"))
			    	url = new URL("https://graph.facebook.com/DradarioMotorcycles/posts?access_token="+accessToken);
			    
			    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			    InputStream in = urlConnection.getInputStream();
			    if (in != null) {
			    	fetchFeedContent(in);
			    }
			} catch (IOException e) {
				e.printStackTrace();
				dismissProgressDialog();
			}
	}
	/**
	 * Reads the whole response and turns each usable post in the data array into a model. It then
	 * replaces the database cache with these models and prepends them to the shown list on the UI
	 * thread. It runs on a background thread. An IOException or JSONException drops the whole
	 * batch, and the finally block dismisses the dialog in every case.
	 */
	private void fetchFeedContent(InputStream in){

        try  {
            BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            // readLine strips line breaks, which does not change the parsed JSON because breaks
            // only occur as whitespace between tokens.
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);

            JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());
            // getJSONArray throws JSONException when data is missing, so a response without a data
            // array ends here with nothing stored.
            JSONArray jArray = jsonObject.getJSONArray("data");
            // Extract data from json and store into ArrayList as class objects

            String id, message, message_picture_url,message_time;
			final List<AppDataFeedModel> fetched = new ArrayList<AppDataFeedModel>();
			// j counts only the kept posts, so add(j, ...) always appends at the end.
			int j = 0;
			String message_type="",message_video_url="",share_link="", object_id="";
            if (jArray.length() > 0 ) {
		            	for (int i = 0; i < jArray.length(); i++) {
			                JSONObject json_data = jArray.getJSONObject(i);
			                // A post lacking either field is skipped and is neither cached nor
			                // shown.
			                if ( ! json_data.has("message") || ! json_data.has("id") ) {
				                continue;
			                }
			                id = json_data.optString("id");
			                message = json_data.optString("message");
			                message_picture_url = json_data.optString("picture");
			                message_time = json_data.optString("created_time");
			                message_type = json_data.optString("type");
			                message_video_url = json_data.optString("link");
    						// The link field supplies both the video URL and the share URL.
    						share_link = json_data.optString("link");
    						object_id = json_data.optString("object_id");
	
							//2013-10-30T10:00:21
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
							// The output is the day, the full English month name and a four-digit
							// year, followed by a trailing space. DateFormat.parse(String) ignores
							// any text after the seconds, such as a zone offset.
							SimpleDateFormat output = new SimpleDateFormat("dd MMMM yyyy ", Locale.ENGLISH);
	
							// A created_time that does not match the pattern throws
							// ParseException, and only that post is skipped.
							Date d;
							try {
								d = sdf.parse(message_time);
							} catch (ParseException e) {
								e.printStackTrace();
								continue;
							}
						    String formattedTime = output.format(d);
		
							AppDataFeedModel objFBSocialFeedModel = new AppDataFeedModel();
			                // Only the message is trimmed. The other fields keep what optString
			                // returned, which is an empty string when the key is absent.
			                objFBSocialFeedModel.setSocial_message(message.trim());
			                objFBSocialFeedModel.setSocial_message_id(id);
			                objFBSocialFeedModel.setSocial_picture_url(message_picture_url);
			                objFBSocialFeedModel.setsocial_feed_time(formattedTime);
			                objFBSocialFeedModel.setSocial_message_type(message_type);
			                objFBSocialFeedModel.setSocial_message_type(message_type);
			                objFBSocialFeedModel.setSocial_video_url(message_video_url);
			                objFBSocialFeedModel.setSocial_share_url(share_link);
			                objFBSocialFeedModel.setSocial_object_id(object_id);
			                fetched.add(j, objFBSocialFeedModel);
			                j++;
		            	}
            }
            // The cache is written on this background thread before the UI update. Because
            // deleteAll runs before the insert, an empty fetch also empties the cache.
            if (listAppSocialModel != null){            
            	AddtoDb(fetched);  
            }
            
            // Assign the data to its adapter
            if (getActivity() != null){
   			 getActivity().runOnUiThread(new Runnable() {
   			     @Override
   			     public void run() {
   					// New posts go to the front of the list. This runs on the UI thread because a
   					// ListView adapter's data may only change there.
   					listAppSocialModel.addAll(0, fetched);
   					if (listAppSocialModel.size() > 0 ) {
							objNewsFeedSocialAdapter = new NewsFeedSocialAdapter(getActivity(), R.layout.fragment_social_row_item, getActivity(), listAppSocialModel);
							lvAppSocial.setAdapter(objNewsFeedSocialAdapter);
							objNewsFeedSocialAdapter.notifyDataSetChanged();
					}
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
   			     }
   			});
   			 }
           // The streams are closed here only on success. The finally block closes in again, so in
           // is closed whether or not parsing failed.
           if (streamReader != null)
        	   streamReader.close();
           if (in != null)
        	   in.close();
        } catch (IOException e) {
			e.printStackTrace();
        } catch (JSONException e) {
			e.printStackTrace();
		} finally {
			dismissProgressDialog();
        	try {
        		if (in != null)
            		in.close();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
	
	}

	/**
	 * Posts the dismiss to the UI thread so background paths can call it. It does nothing once the
	 * fragment is detached and getActivity returns null.
	 */
	private void dismissProgressDialog() {
		final Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				}
			});
		}
	}

   /**
    * First fetch attempt, run by getContent off the UI thread with the token saved in preferences.
    * Any exception starts getNewAccessToekn, which fetches a new token and retries. That includes
    * the IOException getInputStream throws on an error status, such as a rejected token.
    */
   public void getData(){
		try{
			String access_token = SharedPreferenceManager.getFB_AccessToken(context);
			URL url = new URL("https://graph.facebook.com/DradarioBiking/posts?access_token="+access_token);
			if (SelelctedCountry.equalsIgnoreCase("Indonesia")) url = new URL("https://graph.facebook.com/DradarioBikersIndonesia/posts?access_token="+access_token);
			if (SelelctedCountry.equalsIgnoreCase("Thailand")) url = new URL("https://graph.facebook.com/DradarioMotorcycles/posts?access_token="+access_token);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		    InputStream in = urlConnection.getInputStream();	
		    if (in != null) {
		    	fetchFeedContent(in);
		    }
					
		}catch (Exception e) {
			e.printStackTrace();
			new getNewAccessToekn().execute();
		}	
	}
   
   /**
    * Synchronized on the fragment so two callers cannot interleave their delete and insert. The
    * whole table is replaced, not merged.
    */
   public synchronized void AddtoDb(List<AppDataFeedModel> listAppSocialModel){
		if (context !=null){
            FacebookFeedDBHelper fbdb = new FacebookFeedDBHelper(context);            
            fbdb.deleteAll();
			fbdb.insertOrUpdate(listAppSocialModel);
		}
    }
   
   getContent content;
	private class getContent extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... arg0) {
			// The network read, JSON parse and database write all run on the AsyncTask worker
			// thread.
			getData();				
			return null;
		}
		
	}
	@Override
	public void onPause() {
		super.onPause();
		Log.i("Tag", "On Pause Social");
		// cancel(true) may interrupt a running getData. A token retry it has already started runs
		// as a separate task and is not cancelled here.
		if (content != null)
			content.cancel(true);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}
   /**
    * Its doInBackground does nothing. The task exists so that onPostExecute shows the dialog on
    * the UI thread and stores it in the shared progressDialog field.
    */
   private class getLoader extends AsyncTask<Object, Object, Object>{
	   	Activity activity;
	   
	   	public  getLoader(Activity a){
	   		activity = a;
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			progressDialog = DradarioProgressDialog.getDradarioProgressDialog(activity, false);
			if (progressDialog != null)
				progressDialog.show();
		}
		
	}
   
   /**
    * Runs readTokenFromTextFile off the UI thread. It is not kept in a field, so onPause cannot
    * cancel it.
    */
   private class getNewAccessToekn extends AsyncTask<Object, Object, Object>{

   		@Override
   		protected Object doInBackground(Object... arg0) {
   			readTokenFromTextFile();				
   			return null;
   		}
   		
   	}

	/**
	 * Downloads the token file, joins its lines without separators, saves the trimmed text as the
	 * new access token, and retries the fetch with it. An empty file or a null context skips both
	 * the save and the retry. An IOException only dismisses the dialog.
	 */
	public void readTokenFromTextFile(){
		StringBuilder text = new StringBuilder();

		try {
			URL url = new URL("https://feed-assets.example/assets/"+ Constants.FACEBOOK_ACCESS_TOKEN_FILE_NAME);
			BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

			String str;
			while ((str = in.readLine()) != null) {
				text.append(str);
			}
			in.close();
			if (text.toString() != null && !text.toString().isEmpty() && context !=null){
				SharedPreferenceManager.setFB_AccessToken(context, text.toString().trim());
				buildFB_URL(text.toString().trim());
			}
		} catch (IOException e) {
			e.printStackTrace();
			dismissProgressDialog();
		}
	}
   
}
