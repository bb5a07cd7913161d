/*
 * Binds social feed entries to list rows and looks up a fallback image for pictures that fail to
 * load. getView fills each row's text, decides from the message type whether the picture and play
 * icon show, and wires the picture and share buttons to open or share the entry's URLs. When
 * Picasso reports a load error, the row's object id is put into altrnativeURl with an empty value.
 * A getContent task then runs GetImageURL off the UI thread to query the Graph API and fill in
 * that value. The fetched URL is used only the next time getView binds a row with that object id,
 * because the task updates no view.
 */
package com.dradario.android.p1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradario.android.p1.R;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.dradario.android.p1.social.FacebookManager;
import com.dradario.android.p1.ui.TextViewFontUtil;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedSocialAdapter extends ArrayAdapter<AppDataFeedModel> {

	private Context context;
	private List<AppDataFeedModel> appRequestData;
	FacebookManager facebookManager;
	// object id -> fallback image URL ("" while the lookup is pending)
	Hashtable<String, String> altrnativeURl = new Hashtable<>();
	private final String TAG = NewsFeedSocialAdapter.class.getName();
	Activity mAciActivity;
	/**
	 * Reassigned on every getView call, so it refers to the holder of the most recently bound row.
	 */
	ViewHolder holder = null;


	@SuppressWarnings("unchecked")
	public NewsFeedSocialAdapter(Context context, int textViewResourceId,Activity mActivity, List<AppDataFeedModel> appRequestData) {
		// The layout id given here goes only to ArrayAdapter; getView inflates
		// fragment_social_row_item itself.
		super(context, textViewResourceId, appRequestData);
		this.context = context;
		this.appRequestData = appRequestData;
		mAciActivity = mActivity;
	}

	/**
	 * Uses the position as the id, so ids shift when entries are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is, so every view below is looked up and rebound, and
		// text, visibility and listeners are all reset for the new entry.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.fragment_social_row_item, null);
		}
		holder = new ViewHolder();
		final AppDataFeedModel values = appRequestData.get(position);

		String message_type = values.getSocial_message_type();
		Log.e("IMG_TAG", "message_type :" + message_type);
		
		
		holder.textSocialPageName = (TextViewFontUtil) convertView.findViewById(R.id.textView_social_fragment_page_name);
		holder.textSocialTimeValue = (TextViewFontUtil) convertView.findViewById(R.id.textView_social_fragment_time_value);
		holder.textSocialMessageText = (TextViewFontUtil) convertView.findViewById(R.id.textView_social_fragment_message_text);
		holder.imgPagePicture = (ImageView) convertView.findViewById(R.id.image_view_social_fragment);
		holder.imgVideoPlay = (ImageView) convertView.findViewById(R.id.image_view_feed_video_play);
		holder.shareButton = (Button) convertView.findViewById(R.id.btnSocialShare);
		holder.linear_feed_social_btn = (LinearLayout) convertView.findViewById(R.id.linear_feed_social_btn);

		holder.textSocialTimeValue.setText(values.getsocial_feed_time());
		holder.textSocialMessageText.setText(values.getSocial_message().trim());

		// A status entry, compared case-insensitively with the status string resource, shows no
		// picture. Every other type shows the picture view, and the image is cleared below when
		// the entry has no picture URL.
		if (message_type.equalsIgnoreCase(context.getString(R.string.status))) {		
			holder.imgPagePicture.setVisibility(View.GONE);
			holder.imgVideoPlay.setVisibility(View.GONE);

		} else {
			holder.imgPagePicture.setVisibility(View.VISIBLE);
		}
		// A missing or empty URL cancels any pending Picasso load on this recycled ImageView, so
		// an older request cannot fill it with another entry's picture.
		if (values.getSocial_picture_url() == null || values.getSocial_picture_url().isEmpty()) {
			Picasso.with(context).cancelRequest(holder.imgPagePicture);
			holder.imgPagePicture.setImageDrawable(null);
		} else {
			// Removes the "/v/" segment and the 130x130 size segments, so a URL like
			// ".../v/t1/s130x130/abc.jpg" becomes ".../t1/abc.jpg".
			String pic_url = values.getSocial_picture_url().replace("/v/", "/").replace("/s130x130/", "/").replace("/p130x130/", "/");
			final String Objectid=values.getSocial_object_id();
			try{
				// The map has three states per object id: absent means the rewritten URL is tried;
				// empty means the lookup is pending or found nothing, and the image is cleared;
				// non-empty means the fetched URL is loaded instead.
				if(!altrnativeURl.containsKey(Objectid)){
					Picasso.with(context).load(pic_url).into(holder.imgPagePicture,new Callback() {
						@Override
						public void onSuccess() {}

						@Override
						public void onError() {
							// Marking the id before the lookup starts makes later binds of this
							// row stop retrying the failing URL and clear the image instead.
							altrnativeURl.put(Objectid,"");
							new getContent(Objectid,holder.imgPagePicture).execute();
						}

					});
				}else{
					// An empty value means the lookup is still running or stored no URL for this
					// id.
					if(!(altrnativeURl.get(Objectid).equalsIgnoreCase(""))){
						Picasso.with(context).load(altrnativeURl.get(Objectid)).into(holder.imgPagePicture);
					}else{
						Picasso.with(context).cancelRequest(holder.imgPagePicture);
						holder.imgPagePicture.setImageDrawable(null);
					}
				}
			}catch(OutOfMemoryError e){
				// Running out of memory here is only logged, and the rest of the row is still
				// bound.
				e.printStackTrace();
			}



		}


		// Video and link entries show the play icon and open the video URL. Every other entry,
		// status included, hides the icon and opens the share URL. The null checks allow layouts
		// without the play icon view.
		if (message_type.equalsIgnoreCase("video")||message_type.equalsIgnoreCase("link")) {
			
			if(holder.imgVideoPlay!=null)
			holder.imgVideoPlay.setVisibility(View.VISIBLE);

			holder.imgPagePicture.setClickable(true);
			holder.imgPagePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String video_url = values.getSocial_video_url();
					Log.d(TAG, "video_url : " + video_url);

					Intent tostart = new Intent(Intent.ACTION_VIEW,Uri.parse(video_url));
					context.startActivity(tostart);
				}
			});

		} else {
			
			if(holder.imgVideoPlay!=null)
			holder.imgVideoPlay.setVisibility(View.GONE);
			
			holder.imgPagePicture.setClickable(true);
			holder.imgPagePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String picture_url = values.getSocial_share_url();
					Log.e("IMG_TAG", "video_url : " + picture_url);

					Intent tostart = new Intent(Intent.ACTION_VIEW,Uri.parse(picture_url));
					context.startActivity(tostart);

				}
			});
		}
		
		// The button strip and the share button both send the share URL as plain text through a
		// chooser.
		holder.linear_feed_social_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND); 
				i.setType("text/plain"); 
				i.putExtra(Intent.EXTRA_SUBJECT, "Dradario Power Biking"); 
				i.putExtra(Intent.EXTRA_TEXT, values.getSocial_share_url()); 

				context.startActivity(Intent.createChooser(i, "Dradario Power Biking")); 	
			}
		});
		
		holder.shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND); 
				i.setType("text/plain"); 
				i.putExtra(Intent.EXTRA_SUBJECT, "Dradario Power Biking"); 
				i.putExtra(Intent.EXTRA_TEXT, values.getSocial_share_url()); 

				context.startActivity(Intent.createChooser(i, "Dradario Power Biking")); 
				
				
			}
		});		
		
		
		return convertView;
	}

	// Looks up an alternative image URL for the object via the Graph API and stores it in altrnativeURl.
	void GetImageURL(String id,ImageView iv){
		try {
			InputStream in = null;
			String TeampImageUrl="";
			// The stored access token is appended to the query. A network or parse failure is only
			// printed, which leaves the map entry empty.
			String access_token = SharedPreferenceManager.getFB_AccessToken(context);
			URL url = new URL("https://graph.facebook.com/"+id+"?fields=images"+"&access_token="+access_token);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			in = urlConnection.getInputStream();

			try 
			{
			  BufferedReader streamReader = new BufferedReader(new InputStreamReader(in, "UTF-8")); 
			  StringBuilder responseStrBuilder = new StringBuilder();

			  String inputStr;
			  while ((inputStr = streamReader.readLine()) != null)
			    responseStrBuilder.append(inputStr);

			  JSONObject jsonObject = new JSONObject(responseStrBuilder.toString());
			  JSONArray jArray = jsonObject.getJSONArray("images");

			  // Takes the first image whose height is 480. Failing that, it takes the first image
			  // at index 3 or later that has both fields. For heights 960, 720, 600, 320, 130 it
			  // picks index 3 (320). With fewer than four images and none at 480, the URL stays
			  // empty.
			  for(int i=0; i < jArray.length(); i++)
			  {
			      JSONObject json_data = jArray.getJSONObject(i);
			      if(json_data.has("height")&&json_data.has("source"))
					  {
					  String height = json_data.optString("height");
					  String Imageurl = json_data.optString("source");
					  if (height.equalsIgnoreCase("480")){
						  TeampImageUrl=Imageurl;
						  Log.i("Got URL",Imageurl);
						  break;

					  }
					  else{
						  if(i>2){
							  TeampImageUrl=Imageurl;
							  break;														 
						  }

						 }

					  }

			  }
			  // Only keys whose text appears inside the chosen URL are updated. The entry
			  // therefore stays empty when no image was chosen or when the URL does not contain
			  // the object id.
			  String FinalImageUrl=TeampImageUrl;
			  Enumeration<String> e = altrnativeURl.keys();
			  while (e.hasMoreElements()) {
				  String key = e.nextElement();
				  String currentobjectid=key;
				  Log.i("Tag","While loop key"+currentobjectid);
				  if(FinalImageUrl.contains(currentobjectid)){
					  Log.i("Tag","Urladded"+currentobjectid+" "+FinalImageUrl);
					  altrnativeURl.put(currentobjectid,FinalImageUrl);
					 }
			  }
			}
			catch (IOException e1) {
			  e1.printStackTrace();
			} 
			catch (JSONException e1) {
			  e1.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A fresh holder is built on each getView call, and it is not stored as the row's tag.
	 */
	static final class ViewHolder {
		TextViewFontUtil textSocialPageName, textSocialTimeValue,textSocialMessageText;
		ImageView imgPagePicture, imgVideoPlay;
		Button shareButton;
		LinearLayout linear_feed_social_btn;
	}

	/**
	 * Runs GetImageURL on a background thread and returns nothing, so no view is updated when it
	 * finishes.
	 */
	private class getContent extends AsyncTask<Object, Object, Object>{
		String Id;
		ImageView imageView;
		public getContent(String objectid, ImageView mImageView) {
			Id=objectid;
			imageView=mImageView;
		}
		@Override
		protected Object doInBackground(Object... arg0) {
			GetImageURL(Id,imageView);
			
			return null;
		}
		
	}
}
