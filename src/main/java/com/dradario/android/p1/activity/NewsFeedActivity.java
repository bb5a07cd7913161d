/*
 * Shows a news feed screen with a list view and, on creation, asks NewsFeedManager for Facebook
 * page content through callbacks that do nothing. Activity results go to the active Facebook
 * session. A second path fetches news feed entries, closes any progress dialog whatever the
 * outcome, stores the entries through NewsFeedDBHelper and then calls fillDataFromDB.
 */
package com.dradario.android.p1.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.dradario.android.p1.R;
import com.dradario.android.p1.dbcontroller.NewsFeedDBHelper;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.manager.NewsFeedManager;
import com.dradario.android.p1.model.NewsFeedModel;
import com.facebook.Session;
import com.drarofen.android.sharedlib.model.CustomError;

import java.util.List;
import java.util.ListIterator;

/**
 * Class to handle news feed
 */
public class NewsFeedActivity extends BaseActivity {
	private final String TAG = NewsFeedActivity.class.getName();
	private Context context;
	ListView lvNewsFeed;
    ProgressDialog progressDialog;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_feed);
        context = this;
		lvNewsFeed= (ListView) findViewById(R.id.newsfeedlist);
        getFacebookPageContents();
	}
	
	private void getFacebookPageContents() {
		NewsFeedManager objNewsFeedManager = new NewsFeedManager(context);
		Log.d(TAG, "getFacebookPageContents from Activity:- ");
		// All three callbacks are empty, so the request's outcome does not change this screen.
		objNewsFeedManager.getFacebookPageContent(new CustomListener.FacebookPageContentListener() {
			@Override
			public void onNoConnectionAvailable() {
			}
			
			@Override
			public void onFailed(CustomError error) {
			}
			
			@Override
			public void onComplete() {
			}

		});
	}
	
	/*
     * forwards the result to the active facebook session
     */
    @Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		// Goes to the active Facebook session and not to super.
		Session.getActiveSession().onActivityResult(this, requestCode, responseCode, data);

	}

    private void getNewsFeedUpdates() {
        NewsFeedManager objNewsFeedManager = new NewsFeedManager(context);
        // The progress dialog is closed on every outcome; on success, saveNewsFeedInDB closes it.
        objNewsFeedManager.getNewsFeedContent(new CustomListener.NewsFeedListener() {
            @Override
            public void onNoConnectionAvailable() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailed(CustomError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }


            @Override
            public void onComplete(List<NewsFeedModel> objNewsFeed) {
                saveNewsFeedInDB(objNewsFeed);
            }
        });
    }

    /**
     * Stores the given news feed entries in the database.
     */
    protected void saveNewsFeedInDB(List<NewsFeedModel> newsFeedContent) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        NewsFeedDBHelper objNewsFeedDBHelper = new NewsFeedDBHelper(context);
		objNewsFeedDBHelper.openToWrite();
		long returnCount = 0;
		NewsFeedModel objNewsFeedModel = new NewsFeedModel();
		// The helper is opened for writing before the loop and closed after it, so the writes
		// share one open connection.
		ListIterator<NewsFeedModel> listNewsFeedContent = newsFeedContent
				.listIterator();
		while (listNewsFeedContent.hasNext()) {
			objNewsFeedModel = listNewsFeedContent.next();
			// Each call overwrites returnCount, so only the last entry's result counts: if three
			// entries are saved and the last returns 0, the list is not refilled.
			returnCount = objNewsFeedDBHelper.insertOrUpdate(objNewsFeedModel);
		}
		objNewsFeedDBHelper.close();
		// An empty list leaves returnCount at 0, so nothing is reloaded.
		if (returnCount > 0) {
			fillDataFromDB();
		}
	}

    private void fillDataFromDB() {
    }
}
