/*
 * Sends best-route requests to the server and turns each HTTP outcome into a callback on a
 * listener the caller supplies. getBestRoutes posts the country selected in preferences, plus an
 * optional timestamp, and hands back a parsed list of routes. addBestRoute posts one route
 * serialised as JSON and reports only success or an error. Both methods create a new
 * ConnectionManager from the shared Context on each call and pass its three outcomes (no
 * connection, failure, or completion with a status code) straight to the listener. With a null
 * listener, no request is built or sent.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.BestRoute;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BestRoutesManager {

    /**
     * Class name kept as a log tag; inside the anonymous listeners the callbacks' own TAG
     * parameter hides this field.
     */
    private final String TAG = BestRoutesManager.class.getName();

    /**
     * Held for the manager's lifetime and used on every call to build the ConnectionManager, read
     * the selected country and resolve error strings, so it has to stay usable until the callbacks
     * arrive.
     */
    private Context context;

    public BestRoutesManager(Context context) {
        this.context = context;
    }

    /**
     * updated_at is read as epoch milliseconds. A value of 0 or below leaves the timestamp out, so
     * the body carries only the country, for example {"country": code}.
     */
    public void getBestRoutes(final long updated_at, final CustomListener.GetBestRoutesListener bestRoutesListener) {

        // The whole method is skipped for a null listener, so nothing is sent and nothing is
        // reported.
        if (bestRoutesListener != null) {

            ConnectionManager connectionManager = new ConnectionManager(context);

            JSONObject jsonObject = new JSONObject();

            // Read again on each call, so a country change saved in preferences applies to the
            // next fetch.
            String bestRouteCountryCode=SharedPreferenceManager.getSelectedCountry(context);

            try {
                jsonObject.put("country", bestRouteCountryCode);

                // DateFormat.format(Object) accepts the Long boxed from updated_at as
                // milliseconds. The pattern gives year-month-day and a 12-hour clock with an AM/PM
                // marker, in the device's default time zone. Locale.ENGLISH keeps the marker in
                // English whatever the device language.
                if (updated_at > 0) {
                    SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa",
                            Locale.ENGLISH);
                    String dateText = df2.format(updated_at);
                    jsonObject.put("updatedAt", dateText);
                }

                String body = jsonObject.toString();

                Log.e("getBestRoutes body",""+body);

                connectionManager.performRequest("https://api.example/api/bestroot/getbestroot", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                bestRoutesListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error from the connection layer is dropped, and in that
                                // case the listener gets no callback at all.
                                if (error != null) {
                                    bestRoutesListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, final String response) {

                                Log.e("getBestRoutes response",""+response);

                                // This pattern controls how Gson reads Date fields of BestRoute in
                                // the response. It puts the day first, unlike the year-first
                                // pattern used for the request timestamp.
                                Gson gson = new GsonBuilder().setDateFormat("dd-MM-yyyy hh:mm:ss aa").create();

                                // 200, 400 and 500 are handled specifically. Any other code is
                                // reported with the localised generic message.
                                switch (responseCode) {
                                    case 200:
                                        // The anonymous TypeToken subclass keeps the generic
                                        // element type at runtime, so Gson can build BestRoute
                                        // objects. For a Collection target Gson creates an
                                        // ArrayList, which is what lets the result be used as a
                                        // List. An empty body yields null, and a malformed body
                                        // throws JsonSyntaxException out of this callback.
                                        Type bestRoutes = new TypeToken<Collection<BestRoute>>() {
                                        }.getType();
                                        List<BestRoute> bestRoutesArrayList = gson.fromJson(response, bestRoutes);
                                        bestRoutesListener.onComplete(bestRoutesArrayList);
                                        break;
                                    case 400:
                                        // A 400 body is expected to be a CustomError JSON object;
                                        // if it is empty or unreadable, the localised generic
                                        // message is reported instead.
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        bestRoutesListener.onFailed(error);
                                        break;
                                    // Any body sent with a 500 is ignored, and only the localised
                                    // generic message reaches the listener.
                                    case 500:
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            bestRoutesListener.onFailed(errorMsg);
                                        }
                                        break;
                                    default:
                                        bestRoutesListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Posts the whole route object as Gson JSON. Success is reported by a call to onComplete()
     * with no data, because the 200 body is never read.
     */
    public void addBestRoute(final BestRoute objBestRoute, final CustomListener.AddBestRoutesListener addBestRoutesListener) {

        // A null listener means nothing is checked or sent.
        if (addBestRoutesListener != null) {
            // A null route fails at once, without a request, and the best_route_heading string is
            // used as the error message.
            if (objBestRoute == null) {
                CustomError error = new CustomError(context.getResources().getString(R.string.best_route_heading));
                addBestRoutesListener.onFailed(error);
            } else {

                ConnectionManager connectionManager = new ConnectionManager(context);
                // This is a plain Gson with default settings, so any Date fields of the route are
                // written in Gson's default format and not in the patterns used elsewhere in this
                // class. Gson also leaves null fields out by default.
                final Gson gson = new Gson();
                String body = gson.toJson(objBestRoute);

                connectionManager.performRequest("https://api.example/api/bestroot/addbestroot", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                addBestRoutesListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                if (error != null) {
                                    addBestRoutesListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, String response) {

                                // As with the fetch, codes other than 200, 400 and 500 are
                                // reported with the localised generic message.
                                switch (responseCode) {
                                    case 200:
                                        // The response body is not parsed on success.
                                        addBestRoutesListener.onComplete();
                                        break;
                                    case 400:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        addBestRoutesListener.onFailed(error);
                                        break;
                                    case 500:
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            addBestRoutesListener.onFailed(errorMsg);
                                        }
                                        break;
                                    default:
                                        addBestRoutesListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            }
        }
    }
}
