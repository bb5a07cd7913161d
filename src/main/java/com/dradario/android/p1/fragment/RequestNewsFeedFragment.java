/*
 * Lists news-feed requests for the current profile, read from the local database through
 * NewsFeedRequestsUtil and shown with NewsFeedRequestAdapter. When there are none, an empty-list
 * message is shown instead. onCreateView inflates the layout, creates the ProfileManager, and
 * loads the rows synchronously with getRequests. A server fetch runs through
 * getRequestFeedContent, which calls getRequestFeedData on a background thread; that path asks
 * NewsFeedRequestsUtil to fetch requests for the profile id and does not rebind the list itself.
 */
package com.dradario.android.p1.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.adapter.NewsFeedRequestAdapter;
import com.dradario.android.p1.manager.ProfileManager;
import com.dradario.android.p1.model.AppDataFeedModel;
import com.dradario.android.p1.ui.TextViewFontUtil;
import com.dradario.android.p1.util.NewsFeedRequestsUtil;

import java.util.ArrayList;
import java.util.List;

public class RequestNewsFeedFragment extends Fragment {

	private final String TAG = RequestNewsFeedFragment.class.getName();
	private ListView listRequestNewsFeed;
	List<AppDataFeedModel> listAppRequestsModels;
	ArrayList<String> arrayProfile;
	Context context;
	private ProfileManager profileManager;
	NewsFeedRequestsUtil objNewsFeedRequestsUtil;
	NewsFeedRequestAdapter objNewsFeedRequestAdapter;
	 TextViewFontUtil emptyMessageText;
	public static RequestNewsFeedFragment init(int val) {
		RequestNewsFeedFragment objRequestNewsFeedFragment = new RequestNewsFeedFragment();

		// Supply val input as an argument.
		Bundle args = new Bundle();
		args.putInt("val", val);
		objRequestNewsFeedFragment.setArguments(args);
		return objRequestNewsFeedFragment;
	}

	int fragVal;

	/**
	 * When creating, retrieve this instance's number from its arguments.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, for example when built by the constructor instead of init, fragVal
		// falls back to 1.
		fragVal = getArguments() != null ? getArguments().getInt("val") : 1;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();

		View view = inflater.inflate(R.layout.fragment_requestnewsfeed,
				container, false);

		// assigning listview
		listRequestNewsFeed = (ListView) view
				.findViewById(R.id.listViewRequestNewsFeed);
		// Must be set before getRequests, which reads the current profile id from it.
		profileManager = new ProfileManager(getActivity());
		// lisitng arraylist
		listAppRequestsModels = new ArrayList<AppDataFeedModel>();
		emptyMessageText=(TextViewFontUtil)view.findViewById(R.id.empty_request_list_item);
		// The loader's background step returns null and its onPostExecute only calls the
		// superclass, so it does not change what getRequests shows.
		new getLoader(getActivity()).execute();
		// Reads the database on the main thread, after the list view, profile manager and empty
		// text view have all been assigned.
		getRequests();
		return view;
	}

	/*
	 * Call BGTask to get content
	 */
	private void getAllRequestsFromServer() {
		// Runs getRequestFeedData through an AsyncTask so its server call happens off the main
		// thread.
		new getRequestFeedContent().execute();
	}

	/*
	 * Call api to get content
	 */
	public void getRequestFeedData() {
		objNewsFeedRequestsUtil = new NewsFeedRequestsUtil(getActivity());
		profileManager = new ProfileManager(getActivity());
		String profileId =profileManager.getCurrentProfile().getId();
		
		// A null or empty profile id means no server request is made.
		if (profileId != null && !profileId.isEmpty()) {
			
			objNewsFeedRequestsUtil.getAllRequestsFromServer(profileId);
		}
		
	   
	}
	/*
	 * Get requests from DB
	 */
	private void getRequests() {
		NewsFeedRequestsUtil objNewsFeedRequests = new NewsFeedRequestsUtil(
				getActivity());
		listAppRequestsModels = objNewsFeedRequests.getRequestsFromDB(profileManager.getCurrentProfile()
						.getId());
		// A null or empty result sets no adapter; the empty text view is shown and registered as
		// the list's empty view instead.
		if(listAppRequestsModels!=null && listAppRequestsModels.size()>0){
		objNewsFeedRequestAdapter = new NewsFeedRequestAdapter(getActivity(),
				R.layout.fragment_request_row_item,listAppRequestsModels);
		listRequestNewsFeed.setAdapter(objNewsFeedRequestAdapter);
		}else{
			
			  emptyMessageText.setVisibility(View.VISIBLE);
			  emptyMessageText.setText(getActivity().getResources().getString(R.string.emptyRequestList));
			  listRequestNewsFeed.setEmptyView(emptyMessageText);
		}
	}

	

	/*
	 * BG Task to get content
	 */
	private class getRequestFeedContent extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			// Runs on a worker thread, so nothing reached from here may touch views.
			getRequestFeedData();
			return null;
		}

	}

	private class getLoader extends AsyncTask<Object, Object, Object> {

		Activity activity;

		public getLoader(Activity a) {
			activity = a;
		}
		
		@Override
		protected Object doInBackground(Object... arg0) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}

	}

}
