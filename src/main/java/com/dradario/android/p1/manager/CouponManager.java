/*
 * Wraps five coupon-related HTTP POST calls: getting a coupon for a profile and mobile number,
 * listing a user's coupon history, reading offer text for the stored device country, recording a
 * coupon, and expiring one. Each public method follows the same path. It builds a JSON body,
 * creates a new ConnectionManager from the stored Context, sends the request, and turns the
 * outcome into calls on the caller's listener through an anonymous PerformRequestListener.
 * Successful bodies are parsed with Gson into model objects, and error codes become CustomError
 * values whose messages come from string resources. The only state shared between calls is the
 * Context.
 */
package com.dradario.android.p1.manager;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.dradario.android.p1.R;
import com.dradario.android.p1.listener.CustomListener;
import com.dradario.android.p1.model.CouponCode;
import com.dradario.android.p1.model.ServiceOfferText;
import com.dradario.android.p1.pref.SharedPreferenceManager;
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

import org.json.JSONObject;

public class CouponManager {

    /**
     * Log tag built from the fully qualified class name; getCoupon uses it to log the request
     * body.
     */
    private final String TAG = CouponManager.class.getName();
    /**
     * The single shared dependency: every method builds its ConnectionManager from it, and the
     * response callbacks use it to resolve R.string messages, so it is still read when a response
     * arrives after the call has returned.
     */
    private Context context;

    public CouponManager(Context context) {
        this.context = context;
    }

    /**
     * Posts the profile id, mobile number and message text, and reports back through
     * couponListener: a CouponCode on HTTP 200, or a CustomError for anything else. A null
     * listener makes the whole method a no-op, so no request is sent.
     */
    public void getCoupon(final String profileId, final String mobileNumber, final String message_text, final CustomListener.GetCouponListener couponListener) {

        if (couponListener != null) {
            try {
                ConnectionManager connectionManager = new ConnectionManager(context);

                // No separate request parameters are supplied; every input travels in the JSON
                // body.
                HashMap<String, String> requestParams = null;

                String requestURL = "http://203.0.113.7:8080/53030App/enterprise/service1/getCoupon.php";

                String requestMethod = "POST";

                // The profile id is sent under the key "param", while the other two inputs use
                // their own names. These keys form the contract with the server.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("param", profileId);
                jsonObject.put("mobile_number", mobileNumber);
                jsonObject.put("message_text", message_text);

                // For example, profileId "p1", mobile "555" and text "hi" produce a compact body
                // such as {"param":"p1","mobile_number":"555","message_text":"hi"}.
                String body = jsonObject.toString();

                Log.d(TAG, "getCoupon Message body : " + body);

                connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                    @Override
                    public void onNoConnectionAvailable(String url) {
                        couponListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {

                        // Only a non-null error is forwarded, so a null error ends this request
                        // without any callback.
                        if (error != null) {
                            couponListener.onFailed(error);
                        }

                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {

                        // A new Gson is created per response; in this callback only the 200 branch
                        // uses it.
                        Gson gson = new Gson();

                        // Examples of how response codes map to outcomes: 200 parses a CouponCode;
                        // 404 gives unable_to_get_coupon_code; 500 gives error_occured_at_server;
                        // 400 hands the body to CustomError.fromBody; any other code, such as 302
                        // or 503, falls to the default generic server message.
                        switch (responseCode) {

                            case HttpURLConnection.HTTP_OK:
                                // If the body is empty, Gson returns null, and onComplete then
                                // receives null instead of a CouponCode.
                                CouponCode objCouponCode = gson.fromJson(response, CouponCode.class);

                                couponListener.onComplete(objCouponCode);
                                break;

                            case HttpURLConnection.HTTP_NOT_FOUND:
                                CustomError errorMsg1 = new CustomError(context.getString(R.string.unable_to_get_coupon_code));
                                couponListener.onFailed(errorMsg1);
                                break;
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                couponListener.onFailed(errorMsg);
                                break;

                            case HttpURLConnection.HTTP_BAD_REQUEST:

                                // Both the raw response body and the generic server message are
                                // passed to CustomError.fromBody, which builds the error reported
                                // for a bad request.
                                CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                couponListener.onFailed(error);
                                break;

                            default:
                                couponListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                break;
                        }

                    }
                });

            } catch (Exception e) {
                // An exception while building the JSON or starting the request is only printed,
                // and the listener gets no callback for it.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the user id and, on HTTP 200, delivers the user's coupons as a List of CouponCode. A
     * null listener skips the request entirely.
     */
    public void getCouponCodeHistory(final String profileId, final CustomListener.GetCouponCodeHistoryListener couponCodeHistoryListener) {
        if (couponCodeHistoryListener != null) {
            try {
                ConnectionManager connectionManager = new ConnectionManager(context);

                // Service base URL joined with the operation name; addUserCoupon, expireCoupon and
                // getServiceOfferText use the same base with other operation names.
                String requestURL = "http://api.service.example/api/CoupanService.svc/" + "GetCoupans";

                String requestMethod = "POST";

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_id", profileId);

                String body = jsonObject.toString();

                HashMap<String, String> requestParams = null;

                connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                    @Override
                    public void onNoConnectionAvailable(String url) {
                        couponCodeHistoryListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {
                        if (error != null) {
                            couponCodeHistoryListener.onFailed(error);
                        }
                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {

                        Gson gson = new Gson();

                        // Only 200, 500 and 400 are matched in this switch. The 400 body is parsed
                        // by Gson straight into CustomError rather than going through
                        // CustomError.fromBody.
                        switch (responseCode) {

                            case HttpURLConnection.HTTP_OK:

                                // The anonymous TypeToken subclass keeps the generic element type
                                // at runtime. For a Collection target Gson builds an ArrayList,
                                // which is why assigning the result to a List works.
                                Type collectionType = new TypeToken<Collection<CouponCode>>() {
                                }.getType();
                                // An empty JSON array gives an empty list, while an empty body
                                // gives null.
                                List<CouponCode> listCouponCode = gson.fromJson(response, collectionType);
                                couponCodeHistoryListener.onComplete(listCouponCode);
                                break;
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                couponCodeHistoryListener.onFailed(errorMsg);
                                break;

                            case HttpURLConnection.HTTP_BAD_REQUEST:

                                // An empty 400 body makes Gson return null, and that null is
                                // passed straight to onFailed.
                                CustomError error = gson.fromJson(response, CustomError.class);
                                couponCodeHistoryListener.onFailed(error);
                                break;
                        }

                    }
                });

            } catch (Exception e) {
                // Setup failures are only printed; the listener is not notified.
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the device country and, on HTTP 200, delivers the parsed ServiceOfferText. The
     * listener parameter's type is GetServiceOfferTextListener.
     */
    public void getServiceOfferText(final CustomListener.GetServiceOfferTextListener couponCodeHistoryListener) {
        if (couponCodeHistoryListener != null) {
            try {
                ConnectionManager connectionManager = new ConnectionManager(context);

                JSONObject jsonObject = new JSONObject();

                String countrycode;
                // The country comes from SharedPreferenceManager.getDeviceLocale rather than from
                // a caller argument, so the value stored there decides which offer text is
                // requested.
                countrycode = SharedPreferenceManager.getDeviceLocale(context);
                Toast.makeText(context, "coupon code country: " + countrycode, Toast.LENGTH_LONG).show();

                // The body holds only this one key; a stored value of "IN", for example, produces
                // {"country":"IN"}.
                jsonObject.put("country", countrycode);

                String requestURL = "http://api.service.example/api/CoupanService.svc/" + "GetServiceOfferText";

                String requestMethod = "POST";

                String body = jsonObject.toString();

                HashMap<String, String> requestParams = null;

                connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                    @Override
                    public void onNoConnectionAvailable(String url) {
                        couponCodeHistoryListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {
                        if (error != null) {
                            couponCodeHistoryListener.onFailed(error);
                        }
                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {

                        Gson gson = new Gson();

                        // Response codes map as in getCoupon, except that there is no 404 case. So
                        // 200 parses a ServiceOfferText, 500 and unmatched codes give the generic
                        // server message, and 400 goes through CustomError.fromBody.
                        switch (responseCode) {

                            case HttpURLConnection.HTTP_OK:

                                ServiceOfferText serviceOfferText = gson.fromJson(response, ServiceOfferText.class);
                                couponCodeHistoryListener.onComplete(serviceOfferText);
                                break;
                            case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                couponCodeHistoryListener.onFailed(errorMsg);
                                break;

                            case HttpURLConnection.HTTP_BAD_REQUEST:

                                CustomError error = CustomError.fromBody(response, context.getString(R.string.error_occured_at_server));
                                couponCodeHistoryListener.onFailed(error);
                                break;

                            default:
                                couponCodeHistoryListener.onFailed(new CustomError(context.getString(R.string.error_occured_at_server)));
                                break;
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a coupon against a profile with the given date. Success carries no payload, so
     * onComplete takes no arguments; a null listener skips the request.
     */
    public void addUserCoupon(final String couponCode, final String profileId, final String date, final CustomListener.AddUserCouponListener addCouponListener) {

        if (addCouponListener != null) {
            try {
                ConnectionManager connectionManager = new ConnectionManager(context);

                String requestURL = "http://api.service.example/api/CoupanService.svc/" + "AddCoupan";

                String requestMethod = "POST";

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("user_coupan", couponCode);
                jsonObject.put("user_id", profileId);
                // The date string is sent exactly as given, so the caller is responsible for its
                // format.
                jsonObject.put("user_coupanDate", date);
                // Every coupon added through this method is sent with the used flag set to "N";
                // callers cannot choose that value.
                jsonObject.put("user_coupanUsed", "N");


                String body = jsonObject.toString();

                HashMap<String, String> requestParams = null;

                connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                    @Override
                    public void onNoConnectionAvailable(String url) {
                        addCouponListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {
                        if (error != null) {
                            addCouponListener.onFailed(error);
                        }
                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {

                        // Gson is needed here only to parse a 400 body into CustomError.
                        Gson gson = new Gson();

                        // 200 signals plain success, 500 gives the generic server message, and 400
                        // is parsed from the body with Gson. These are the only codes matched.
                        switch (responseCode) {
                            case HttpURLConnection.HTTP_OK:

                                addCouponListener.onComplete();
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                addCouponListener.onFailed(errorMsg);
                                break;

                            case HttpURLConnection.HTTP_BAD_REQUEST:

                                CustomError error = gson.fromJson(response, CustomError.class);
                                addCouponListener.onFailed(error);
                                break;
                        }

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks a coupon as expired, identified only by its code. No profile id is sent. Success has
     * no payload, and a null listener skips the request.
     */
    public void expireCoupon(final String couponCode, final CustomListener.CouponExpire couponExpireListener) {

        if (couponExpireListener != null) {
            try {
                ConnectionManager connectionManager = new ConnectionManager(context);

                String requestURL = "http://api.service.example/api/CoupanService.svc/" + "CoupanExpire";

                String requestMethod = "POST";

                JSONObject jsonObject = new JSONObject();
                // The body carries just the coupon code under "user_coupan", the same key
                // addUserCoupon uses.
                jsonObject.put("user_coupan", couponCode);

                String body = jsonObject.toString();

                HashMap<String, String> requestParams = null;

                connectionManager.performRequest(requestURL, requestMethod, body, requestParams, new CustomListeners.PerformRequestListener() {
                    @Override
                    public void onNoConnectionAvailable(String url) {
                        couponExpireListener.onNoConnectionAvailable();
                    }

                    @Override
                    public void onFailed(String url, CustomError error) {
                        if (error != null) {
                            couponExpireListener.onFailed(error);
                        }
                    }

                    @Override
                    public void onComplete(String url, int responseCode, String response) {

                        Gson gson = new Gson();

                        // Same three-way mapping as addUserCoupon: 200 means success, 500 gives
                        // the generic message, and 400 is parsed with Gson.
                        switch (responseCode) {
                            case HttpURLConnection.HTTP_OK:

                                couponExpireListener.onComplete();
                                break;

                            case HttpURLConnection.HTTP_INTERNAL_ERROR:

                                CustomError errorMsg = new CustomError(context.getString(R.string.error_occured_at_server));
                                couponExpireListener.onFailed(errorMsg);
                                break;

                            case HttpURLConnection.HTTP_BAD_REQUEST:

                                CustomError error = gson.fromJson(response, CustomError.class);
                                couponExpireListener.onFailed(error);
                                break;
                        }

                    }
                });

            } catch (Exception e) {
                // Exceptions during setup are printed only, with no listener callback.
                e.printStackTrace();
            }
        }
    }
}
