/*
 * Loads content for a news feed through two requests. One is a POST to a news feed service whose
 * JSON array reply is parsed into NewsFeedModel objects. The other is a GET to a Facebook Graph
 * page-posts URL, built by appending an encoded access token, whose success is reported without
 * passing any data. Both methods create a new ConnectionManager from the stored Context and turn
 * its callbacks into calls on the caller's listener, with error text resolved from string
 * resources through that Context.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.NewsFeedModel;
import com.dradario.android.p1.util.URLUTF8Encoder;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedManager {

    private final String TAG = NewsFeedManager.class.getName();

    /**
     * Used to construct each ConnectionManager and, inside the response callbacks, to look up
     * error strings.
     */
    private Context context;

    public NewsFeedManager(Context context) {
        this.context = context;
    }

    /**
     * Posts a fixed country value and, on HTTP 200, delivers the feed as a List of NewsFeedModel.
     * A null listener makes the method do nothing.
     */
    public void getNewsFeedContent(final CustomListener.NewsFeedListener newsFeedListener) {

        if (newsFeedListener != null) {

            ConnectionManager connectionManager = new ConnectionManager(context);

            JSONObject jsonObject = new JSONObject();

            // The country is fixed in code here, unlike CouponManager, which reads it from
            // preferences.
            String newsFeedCountryCode = "India";

            // Only the JSON put is guarded; after a JSONException is printed, the request is still
            // sent with whatever the object then holds.
            try {
                jsonObject.put("", newsFeedCountryCode);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String requestURL = "http://mock.service.example/NewsFeed";

            String requestMethod = "POST";

            String body = jsonObject.toString();

            HashMap<String, String> requestParams = null;

            // This call sits outside any try block, so an exception thrown while starting the
            // request reaches the caller of getNewsFeedContent.
            connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                @Override
                public void onNoConnectionAvailable(String url) {
                    newsFeedListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null) {
                        newsFeedListener.onFailed(error);
                    }
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {

                    Log.d(TAG, "News Feed Response :" + response);

                    Gson gson = new Gson();

                    // Response codes map as follows: 200 parses the list; 500 and any unmatched
                    // code, for example 404, give error_occured_at_server; 400 passes the body to
                    // CustomError.fromBody.
                    switch (responseCode) {

                        case HttpURLConnection.HTTP_OK:

                            // The anonymous TypeToken preserves Collection<NewsFeedModel> at
                            // runtime, and Gson fills an ArrayList, so assigning the result to a
                            // List holds.
                            Type collectionType = new TypeToken<Collection<NewsFeedModel>>() {
                            }.getType();
                            List<NewsFeedModel> newsFeedContent = gson.fromJson(response, collectionType);
                            newsFeedListener.onComplete(newsFeedContent);
                            break;

                        case HttpURLConnection.HTTP_INTERNAL_ERROR:

                            CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));

                            if (errorMsg != null) {
                                newsFeedListener.onFailed(errorMsg);
                            }
                            break;

                        case HttpURLConnection.HTTP_BAD_REQUEST:

                            CustomError errorResponse = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            newsFeedListener.onFailed(errorResponse);
                            break;

                        default:
                            newsFeedListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }

                }
            });
        }
    }

    /**
     * Fetches page posts with a GET and an empty body. On success the listener is told only that
     * the call finished; the response body is logged but neither parsed nor passed on.
     */
    public void getFacebookPageContent(final CustomListener.FacebookPageContentListener facebookPageContentListerer) {

        if (facebookPageContentListerer != null) {
            Log.d(TAG, "getFacebookPageContent METHOD");

            ConnectionManager connectionManager = new ConnectionManager(context);

            String body = "";

            HashMap<String, String> requestParams = null;

            String requestMethod = "GET";

            String pageContentURL = "https://graph.facebook.com/ExamplePage/posts?access_token=";

            String accessToken = "YOUR_APP_ID|YOUR_APP_SECRET";

            Log.d(TAG, "accessToken value before encode");

            // Encoding must happen before the concat below, because the URL is assembled by plain
            // string concatenation with no further escaping.
            accessToken = URLUTF8Encoder.encode(accessToken);

            Log.d(TAG, "accessToken value after encode");

            pageContentURL = pageContentURL.concat(accessToken);

            Log.d(TAG, "pageContentURL built");

            connectionManager.performRequest(pageContentURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                @Override
                public void onNoConnectionAvailable(String url) {
                    facebookPageContentListerer.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    // Unlike the other handlers, this forwards the error even when it is null.
                    facebookPageContentListerer.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {

                    Log.d(TAG, "Response code :- " + responseCode);
                    Log.d(TAG, "Response  :- " + response);

                    // Only 200 counts as success; any other code, such as 400 or 500, becomes the
                    // generic server error message.
                    switch (responseCode) {

                        case HttpURLConnection.HTTP_OK:

                            facebookPageContentListerer.onComplete();
                            break;

                        default:
                            facebookPageContentListerer.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }

                }
            });
        }
    }
}
