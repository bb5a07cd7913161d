/*
 * Reports a social share event to the server and turns the HTTP outcome into calls on a
 * SocialShareListener. The event is serialized whole with Gson and sent by POST through a new
 * ConnectionManager. A 200 reply counts as success and its body is ignored, a 400 body is read as
 * a CustomError, and any other status becomes the localized server-error message.
 */
package com.dradario.android.p1.manager;

import android.content.Context;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.SocialShare;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

public class SocialEventManager {

	private final String TAG = SocialEventManager.class.getName();
    /**
     * Needed both to build the ConnectionManager and to look up the localized error string when a
     * reply fails.
     */
    private Context context;

    public SocialEventManager(Context context) {
        this.context = context;
    }

    /**
     * Sends a social share event to the server
     */
    public void updateSocialShareCount(final SocialShare badgeShareEvent, final CustomListener.SocialShareListener shareListener) {
        // With no listener nothing is sent; only a null event is rejected locally, and the event's
        // fields are not checked before sending.
        if (shareListener!= null) {
            if (badgeShareEvent == null) {
                CustomError error = new CustomError("Sharing Event is null");
                shareListener.onFailed(error);
            } else {

                ConnectionManager connectionManager = new ConnectionManager(this.context);

                String url = "https://rideapp.example/api/social/updatesocialevent";
                String requestType = "POST";
                final Gson gson = new Gson();
                String postData = gson.toJson(badgeShareEvent);
                HashMap<String, String> urlParams = null;

                connectionManager.performRequest(url, requestType, postData, urlParams,
                        new CustomListeners.PerformRequestListener() {

                            @Override
                            public void onNoConnectionAvailable(String url) {
                                shareListener
                                        .onNoConnectionAvailable();
                            }

                            @Override
                            public void onFailed(String url, CustomError error) {
                                // Transport failures pass the connection layer's error through as
                                // it is, including null.
                                shareListener.onFailed(error);
                            }

                            @Override
                            public void onComplete(String url, int statusCode,
                                                   String data) {
                                switch (statusCode) {

                                    case 200:
                                        // The reply body is not read on success, so any data the
                                        // server returns is dropped.
                                        shareListener.onComplete();
                                        break;

                                    case 400:
                                        // A 400 body that is not valid JSON is reported as a
                                        // server error.
                                        CustomError error;
                                        try {
                                            error = gson.fromJson(data,CustomError.class);
                                        } catch (JsonSyntaxException e) {
                                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                                        }
                                        shareListener.onFailed(error);
                                        break;
                                    case 500:
                                        // A separate name is needed because error is already
                                        // declared in this switch's shared scope by the 400 case.
                                        CustomError error_local = new CustomError(context.getString(R.string.error_occured_at_server));
                                        shareListener.onFailed(error_local);
                                        break;
                                    default:
                                        // Status codes other than 200, 400 and 500 are treated the
                                        // same as 500.
                                        shareListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                        break;
                                }
                            }
                        });
            }
        }
    }
}
