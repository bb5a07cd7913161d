/*
 * Fetches the check list from the backend with an empty-bodied POST, and hands the parsed items or
 * an error to a CheckListListener. The single method does nothing without a listener. Otherwise it
 * builds a ConnectionManager from the stored Context and turns the callback's outcome into
 * onComplete with a list, onFailed, or onNoConnectionAvailable.
 */
package com.dradario.android.p1.manager;

import android.content.Context;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.CheckList;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class CheckListManager {
    private final String TAG = CheckListManager.class.getName();
    /**
     * Used to build the ConnectionManager and to read the localised server-error string.
     */
    private Context context;

    public CheckListManager(Context context) {
        this.context = context;
    }

    public void getCheckListItems(final CustomListener.CheckListListener checkListItemListener) {
        if (checkListItemListener != null) {
            ConnectionManager connectionManager = new ConnectionManager(context);
            // No criteria are sent; the request body is an empty string.
            String body = "";

            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/checklistservice.svc/GetCheckList";
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {

                // No connection is passed straight through, without the url.
                @Override
                public void onNoConnectionAvailable(String url) {
                    checkListItemListener.onNoConnectionAvailable();
                }

                // An error-less failure is dropped, so the listener gets no callback for that
                // request.
                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        checkListItemListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    Gson gson = new Gson();
                    // 200 and 400 are handled on their own. 500 and any other status are
                    // reported as a server error.
                    switch (responseCode) {
                        case 200:
                            // Gson builds an ArrayList for a Collection type, which is what lets
                            // the result be held as a List. A body of [] yields an empty list, and
                            // an empty body yields null, which is passed on unchanged.
                            Type collectionType = new TypeToken<Collection<CheckList>>() {
                            }.getType();
                            List<CheckList> checkListItem = gson.fromJson(response, collectionType);
                            checkListItemListener.onComplete(checkListItem);
                            break;
                        case 400:
                            // For a 400 the body is parsed as a CustomError. If it is empty or
                            // unreadable, the localised generic message is reported instead.
                            CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            checkListItemListener.onFailed(error);
                            break;
                        case 500:
                        // Sharing this branch with 500 means, for example, that 401 and 404 end up
                        // here with the same localised message.
                        default:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                checkListItemListener.onFailed(error);
                            }
                            break;
                    }
                }
            });
        }
    }
}
