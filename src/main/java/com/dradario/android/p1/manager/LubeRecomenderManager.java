/*
 * Fetches lube recommendations for the country currently selected in shared preferences and hands
 * them to a listener. getLubeRecomender builds a JSON POST body holding the country and, when a
 * positive timestamp is given, a formatted update time, then sends it through ConnectionManager.
 * The anonymous request listener turns each outcome into exactly one listener call: a parsed list
 * on HTTP 200, and a CustomError on 400, 500 or any other code. Nothing is sent when the listener
 * is null.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.LubeRecommender;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LubeRecomenderManager {
    private final String TAG = LubeRecomenderManager.class.getName();
    /**
     * Overwritten on every getLubeRecomender call, so it holds the country of the most recent
     * request.
     */
    String countryCode;
    private Context context;

    public LubeRecomenderManager(Context context) {
        this.context = context;
    }

    /**
     * updated_at is treated as epoch milliseconds; zero or a negative value leaves updatedAt out
     * of the body.
     */
    public void getLubeRecomender(long updated_at, final CustomListener.LubeRecomenderListener lubeRecommenderListener) {
        if (lubeRecommenderListener != null) {
            ConnectionManager connectionManager = new ConnectionManager(context);

            String requestMethod = "POST";

            JSONObject jsonObject = new JSONObject();
            countryCode = SharedPreferenceManager.getSelectedCountry(context);
            // Shows the selected country on screen each time a request is built.
            Toast.makeText(context, "Lube country: " + countryCode, Toast.LENGTH_LONG).show();
            try {
                jsonObject.put("country", countryCode);
                if (updated_at > 0) {
                    // Twelve-hour clock plus an English AM/PM marker, formatted in the device's
                    // default time zone; SimpleDateFormat.format accepts the long because a Number
                    // is read as milliseconds.
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa", Locale.ENGLISH);
                    String dateText = df2.format(updated_at);
                    Log.i("Updatedat", dateText);
                    jsonObject.put("updatedAt", dateText);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            String requestURL = "http://api.service.example/api/lube/getlube";

            String body = jsonObject.toString();
            Log.i("Updatedat", body);

            HashMap<String, String> requestParams = null;

            // The anonymous listener closes over lubeRecommenderListener, which is why the
            // parameter is final.
            connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                @Override
                public void onNoConnectionAvailable(String url) {
                    lubeRecommenderListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    // A null error is dropped, so the caller gets no callback for that failure.
                    if (error != null) {
                        lubeRecommenderListener.onFailed(error);
                    }

                }

                @Override
                public void onComplete(String url, int responseCode, String response) {

                    Log.d(TAG, "Response code :" + responseCode);
                    Log.d(TAG, "Response :" + response);

                    // The day-first pattern only affects Date fields Gson finds while parsing the
                    // response; it is separate from the year-first pattern used in the request
                    // body.
                    Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();

                    switch (responseCode) {

                        case HttpURLConnection.HTTP_OK:
                            // Gson creates an ArrayList for a Collection type, which lets the
                            // result be assigned to a List.
                            Type collectionType = new TypeToken<Collection<LubeRecommender>>() {
                            }.getType();
                            List<LubeRecommender> lubeRecomender = gson.fromJson(response, collectionType);
                            lubeRecommenderListener.onComplete(lubeRecomender);

                            break;

                        case HttpURLConnection.HTTP_INTERNAL_ERROR:

                            CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));

                            if (errorMsg != null) {
                                lubeRecommenderListener.onFailed(errorMsg);
                            }
                            break;

                        case HttpURLConnection.HTTP_BAD_REQUEST:

                            // A 400 body is handed to CustomError.fromBody together with the
                            // generic server-error string.
                            CustomError errorResponse = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            lubeRecommenderListener.onFailed(errorResponse);

                            break;

                        // Any other code, such as 401 or 404, is reported with the same generic
                        // server-error message.
                        default:
                            lubeRecommenderListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                            break;
                    }

                }
            });
        }
    }
}
