/*
 * Sends chat messages and chat acknowledgements to the backend as JSON POST requests, and reports
 * each outcome to a listener the caller supplies. Both public methods take the same path. They do
 * nothing without a listener and reject a null payload with an immediate onFailed. Otherwise they
 * serialise the payload with Gson and hand it, with a callback, to a new ConnectionManager. That
 * callback maps a missing connection, a transport failure or the HTTP status onto the listener's
 * three outcomes. The only shared state is the Context given at construction, which builds each
 * ConnectionManager and supplies the localised server-error text.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.Chat;
import com.dradario.android.p1.model.ChatAck;
import com.drarofen.android.sharedlib.http.ConnectionManager;
import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.google.gson.Gson;

import java.util.HashMap;

public class ChatManager {

    private final String TAG = com.dradario.android.p1.manager.BuddyManager.class.getName();
    /**
     * Kept for the manager's lifetime. Each request builds its ConnectionManager from it, and
     * every error message that is not from the server is read from its string resources.
     */
    private Context context;

    public ChatManager(Context context) {
        this.context = context;
    }

    /**
     * The result arrives only through requestListener: onComplete with no payload on a 200, and
     * onFailed or onNoConnectionAvailable otherwise. With a null listener the method returns
     * without sending anything, and a null chat fails at once without a request.
     */
    public void sendChat(final Chat chat, final CustomListener.RequestListener requestListener) {
        if (requestListener != null) {
            if (chat == null) {
                // invalid request
                CustomError error = new CustomError("chat is null");
                requestListener.onFailed(error);
                return;
            }

            // A fresh ConnectionManager is made for every call, so nothing is shared between two
            // sends.
            ConnectionManager connectionManager = new ConnectionManager(context);
            final Gson gson = new Gson();
            // Gson leaves out null fields by default, so only the fields of chat that are set
            // reach the server.
            String body = gson.toJson(chat);

            // No extra request parameters are passed; everything travels in the JSON body.
            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/ChatService.svc/SendMessage";
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {
                // The url argument each callback receives is not used; the listener callbacks take
                // no url.
                @Override
                public void onNoConnectionAvailable(String url) {
                    requestListener.onNoConnectionAvailable();
                }

                // A failure that arrives without an error object is dropped, so the listener then
                // gets no callback at all for this request.
                @Override
                public void onFailed(String url, CustomError error) {
                    if (error != null)
                        requestListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    // 200, 400 and 500 are handled specifically. Any other status, such as 401 or
                    // 404, is reported with the localised generic message.
                    switch (responseCode) {
                        // A 200 body is not read; success carries nothing back to the caller.
                        case 200:
                            requestListener.onComplete();
                            break;
                        case 400:
                            // For a 400 the server body is expected to be a CustomError JSON. If
                            // it is empty or unreadable, the localised generic message is
                            // reported instead.
                            CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            requestListener.onFailed(error);
                            break;
                        case 500:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                requestListener.onFailed(error);
                            }
                            break;
                        default:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            requestListener.onFailed(error);
                            break;
                    }
                }
            });

        }
    }

    /**
     * Same flow as sendChat, but for an acknowledgement. The null-payload check reports the same
     * error text as sendChat.
     */
    public void sendChatAck(final ChatAck chatAck, final CustomListener.RequestListener requestListener) {
        if (requestListener != null) {
            if (chatAck == null) {
                // invalid request
                CustomError error = new CustomError("chat is null");
                requestListener.onFailed(error);
                return;
            }

            ConnectionManager connectionManager = new ConnectionManager(context);
            final Gson gson = new Gson();
            String body = gson.toJson(chatAck);
            // Logs the serialised acknowledgement before it is sent.
            Log.i("Tag",body);
            HashMap<String, String> requestParams = null;
            String url = "https://app-backend.example/api/ChatService.svc/SendAck";
            connectionManager.performRequest(url, "POST", body, requestParams, new CustomListeners.PerformRequestListener() {
                @Override
                public void onNoConnectionAvailable(String url) {
                    requestListener.onNoConnectionAvailable();
                }

                @Override
                public void onFailed(String url, CustomError error) {
                    // As in sendChat, a null error is dropped and the listener hears nothing for
                    // this request.
                    if (error != null)
                        requestListener.onFailed(error);
                }

                @Override
                public void onComplete(String url, int responseCode, String response) {
                    // Code and body are joined with no separator: a 400 with body {"x":1} logs as
                    // 400{"x":1}.
                    Log.i("Tag",responseCode+response);
                    // Statuses other than 200, 400 and 500 are reported with the generic message.
                    switch (responseCode) {
                        case 200:
                            requestListener.onComplete();
                            break;
                        case 400:
                            // As in sendChat, the localised text is the fallback when the 400 body
                            // gives no usable error.
                            CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                            requestListener.onFailed(error);
                            break;
                        case 500:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            if (error != null) {
                                requestListener.onFailed(error);
                            }
                            break;
                        default:
                            error = new CustomError(context.getString(R.string.error_occured_at_server));
                            requestListener.onFailed(error);
                            break;
                    }
                }
            });

        }
    }
}
