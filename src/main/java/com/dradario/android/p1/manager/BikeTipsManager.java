/*
 * Fetches biking tips for the country saved in shared preferences and passes the parsed list to a
 * caller-supplied listener. getBikingTips posts the country together with an empty tip_category.
 * It then maps a 200 body to BikingTips objects, a 400 body to a CustomError read from that body,
 * and every other status to the generic server-error message.
 */
package com.dradario.android.p1.manager;

import android.content.Context;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.BikingTips;
import com.dradario.android.p1.pref.SharedPreferenceManager;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BikeTipsManager {

    private final String TAG = BikeTipsManager.class.getName();

    /**
     * Used to build the ConnectionManager, to read the selected country and to resolve the error
     * string.
     */
    private Context context;

    public BikeTipsManager(Context context) {
        this.context = context;
    }

    /**
     * Nothing is sent for a null listener. If JSONObject.put throws JSONException, the trace is
     * only printed and the listener is never called.
     */
    public void getBikingTips(final CustomListener.BikeTipsListener bikeTipsListener) {

        if (bikeTipsListener != null) {

            ConnectionManager connectionManager = new ConnectionManager(context);

            JSONObject jsonObject = new JSONObject();

            // Sent as an empty string on every call; the method takes no category argument.
            String bikingTipCategory = "";

            // Read on each call, so it follows the latest country saved in preferences.
            String bikingTipCountry=SharedPreferenceManager.getSelectedCountry(context);

            try {

                jsonObject.put("tip_category", bikingTipCategory);

                jsonObject.put("country", bikingTipCountry);

                String body = jsonObject.toString();

                connectionManager.performRequest("https://api.example/api/tip/gettip", "POST",
                        body, null, new CustomListeners.PerformRequestListener() {
                            @Override
                            public void onNoConnectionAvailable(String TAG) {
                                bikeTipsListener.onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String TAG, CustomError error) {
                                // A null error from the connection layer produces no callback.
                                if (error != null) {
                                    bikeTipsListener.onFailed(error);
                                }
                            }

                            @Override
                            public void onComplete(String TAG, int responseCode, final String response) {
                                // This is a plain Gson with no date pattern, unlike the other
                                // fetches, so any Date fields in BikingTips are read in Gson's
                                // default format.
                                Gson gson = new Gson();
                                // Any code other than 200 and 400 is reported to the listener
                                // as a server error.
                                switch (responseCode) {
                                    case 200:
                                        // The TypeToken keeps the BikingTips element type at
                                        // runtime. Gson fills an ArrayList for the Collection
                                        // target, and an empty body yields null.
                                        Type bikingTipsList = new TypeToken<Collection<BikingTips>>() {
                                        }.getType();
                                        List<BikingTips> bikingTipsArrayList = gson.fromJson(response, bikingTipsList);
                                        bikeTipsListener.onComplete(bikingTipsArrayList);
                                        break;
                                    case 400:
                                        CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                        bikeTipsListener.onFailed(error);
                                        break;
                                    // Case 500 falls through to default, so a 500 and any unlisted
                                    // status produce the same error.
                                    case 500:
                                    default:
                                        CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                        if (errorMsg != null) {
                                            bikeTipsListener.onFailed(errorMsg);
                                        }
                                        break;
                                }
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
