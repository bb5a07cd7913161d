/*
 * Sends HTTP requests with a JSON content type through HttpURLConnection, either on the calling
 * thread with the status and body appended into caller-supplied StringBuilders, or through an
 * AsyncTask whose outcome reaches a listener on the UI thread. The asynchronous path stores the
 * call's arguments in instance fields, which the inner task reads in doInBackground and whose
 * results it reports in onPostExecute. Both paths check connectivity through NetworkManager, pick
 * the HTTP method the same way, write the body only when output is enabled, and read the error
 * stream before the normal input stream.
 */
package com.drarofen.android.sharedlib.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.drarofen.android.sharedlib.listener.CustomListeners;
import com.drarofen.android.sharedlib.model.CustomError;
import com.drarofen.android.sharedlib.util.StringUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class ConnectionManager {

	private static final String TAG = ConnectionManager.class.getName();

	/**
	 * Charset used to encode the request body before it is written.
	 */
	private static final String ENCODING_TYPE = "UTF-8";

	/**
	 * Receives exactly one of onNoConnectionAvailable, onFailed or onComplete for each
	 * asynchronous request.
	 */
	private CustomListeners.PerformRequestListener performRequestListener;

	private Context context;
	private String absoluteUrl;
	private String body;
	private String httpMethod;
	private HashMap<String, String> requestParams;

	/**
	 * Written by the background thread in doInBackground and read on the UI thread in
	 * onPostExecute.
	 */
	private String responseBody;
	private int responseCode;
	private CustomError error;

	/**
	 * Public Constructor
	 * 
	 */
	public ConnectionManager(Context context) {

		this.context = context;

	}


	/**
	 * Performs a request on given url and calls performRequestListener when the
	 * request completes or fails.
	 * 
	 * @param absoluteUrl
	 * @param body
	 * @param httpMethod
	 * @param requestParams
	 * @param performRequestListener
	 */
	public void performRequest(String absoluteUrl, String httpMethod, String body, HashMap<String,String> requestParams,
			CustomListeners.PerformRequestListener performRequestListener) {

		// These fields are read by PerformRequestTask when it runs rather than copied into it, so
		// they always hold the arguments of the latest call.
		this.absoluteUrl = absoluteUrl;
		this.httpMethod = httpMethod;
		this.body = body;
		Log.e(absoluteUrl, "REQUEST: "  + body);
		this.requestParams = requestParams;
		this.performRequestListener = performRequestListener;
		this.error = null;

		new PerformRequestTask().execute();
	}

	public void performRequest(String absoluteUrl, String httpMethod, String body, HashMap<String,String> requestParams,
			StringBuilder responseCode, StringBuilder response, CustomError error) {


		// Return if context is null
		if (context == null) {
			error = new CustomError("Context parameter is null");
			return;
		}

		// Return if URL is null
		if (absoluteUrl == null || TextUtils.isEmpty(absoluteUrl)) {
			error = new CustomError("URL is null");
			return;
		}

		// Check if a network connection is available
		if (!NetworkManager.isNetworkAvailable(context, false)) {
			error = new CustomError("No internet connection available.");
			return;
		}

		HttpURLConnection connection = null;

		try {			
			URL url = new URL(absoluteUrl);
			// openConnection does not connect yet, so the headers, method and timeout below must
			// all be set before connect(); setting them afterwards throws IllegalStateException.
			connection = (HttpURLConnection) url.openConnection();

			connection.setDoInput(true);
			// Output is enabled only for a non-null body with a non-GET method; for example,
			// method "PUT" with body "{}" enables it, while a null method with body "{}" also
			// enables it because the null method is not "GET".
			connection.setDoOutput(body != null && !"GET".equalsIgnoreCase(httpMethod));
			connection.setInstanceFollowRedirects(true);
			connection.setReadTimeout(30000);

			connection.setRequestProperty("Content-Type", "application/json");

			if (requestParams != null) {
				String key;
				Iterator<String> iterator = requestParams.keySet().iterator();

				while(iterator.hasNext()) {
					key = iterator.next();
					connection.setRequestProperty(key, requestParams.get(key));
				}
			}

			// Set request method
			if (httpMethod != null && !TextUtils.isEmpty(httpMethod)) {
				connection.setRequestMethod(httpMethod);
			} else {
				// With no method given, a null body gives GET and any body gives POST.
				connection.setRequestMethod(body == null ? "GET" : "POST");
			}

			connection.connect();

			if (connection.getDoOutput()) {
				OutputStream outputStream = connection.getOutputStream();

				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, ENCODING_TYPE));
				writer.write(body);
				// Closing the BufferedWriter flushes the buffered body to the connection; without
				// it part of the body might never be sent.
				writer.close();
				outputStream.close();

			}

			// The status is appended as decimal text, such as "200", onto whatever the builder
			// already holds, so the caller should pass an empty one.
			responseCode.append(String.valueOf(connection.getResponseCode()));
			// getErrorStream is non-null only when the server answered with an error status and a
			// body, for example a 404 page; for a 200 it is null and the normal input stream is
			// read instead.
			InputStream inputStream = connection.getErrorStream();
			if (inputStream == null) {
				inputStream = connection.getInputStream();
			}
			String jsonString = StringUtils.convertStreamToString(inputStream);
			response.append(jsonString);			

		} catch (IOException e) {
			e.printStackTrace();
			error = new CustomError(e.getMessage());
			return;
		}
		
	}

	/**
	 * Private class that performs asynchronous request to some service and
	 * returns the callback on the listener back in the UI thread.
	 * 
	 */
	private class PerformRequestTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Cancel task if no network connection available
			if (!NetworkManager.isNetworkAvailable(context, false)) {
				// A task cancelled here never runs doInBackground or onPostExecute, so the
				// listener gets only this callback.
				performRequestListener.onNoConnectionAvailable(absoluteUrl);
				cancel(true);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// Flag an error if context is null
				if (context == null) {
					error = new CustomError("Context parameter is null");
				}

				// Flag an error if URL is null
				if (absoluteUrl == null || TextUtils.isEmpty(absoluteUrl)) {
					error = new CustomError("URL is null");
				}

				URL url = new URL(absoluteUrl);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();

				connection.setReadTimeout(30000);
				connection.setDoInput(true);
				connection.setDoOutput(body != null && !"GET".equalsIgnoreCase(httpMethod));
				connection.setInstanceFollowRedirects(true);

				connection.setRequestProperty("Content-Type", "application/json");

				if (requestParams != null) {
					String key;
					Iterator<String> iterator = requestParams.keySet().iterator();

					while(iterator.hasNext()) {
						key = iterator.next();
						connection.setRequestProperty(key, requestParams.get(key));
					}
				}

				// Set request method
				if (httpMethod != null && !TextUtils.isEmpty(httpMethod)) {
					connection.setRequestMethod(httpMethod);
				} else {
					connection.setRequestMethod(body == null ? "GET" : "POST");
				}

				connection.connect();

				/**
				 * IF post request is to be done then only attempt to write data
				 * to output stream.
				 */
				if (connection.getDoOutput()) {
					OutputStream outputStream = connection.getOutputStream();

					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, ENCODING_TYPE));
					writer.write(body);
					writer.close();
					outputStream.close();

				}

				// Any status, including 4xx and 5xx, is stored here; it alone does not mark the
				// request as failed.
				responseCode = connection.getResponseCode();
				InputStream inputStream = connection.getErrorStream();
				if (inputStream == null) {
					inputStream = connection.getInputStream();
				}
				String jsonString = StringUtils.convertStreamToString(inputStream);

				if (jsonString != null) {
					responseBody = jsonString;
				} else {
					// A status code may already have been read, but a null body still sends the
					// request to onFailed.
					error = new CustomError("Response is null");
				}

			} catch (SocketTimeoutException e) {
				// SocketTimeoutException is a subclass of IOException, so read timeouts after the
				// 30-second limit land here rather than in the next clause.
				e.printStackTrace();
				error = new CustomError(e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				error = new CustomError(e.getMessage());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// error is reset when each request starts, so it only reflects the current request.
			if (error != null) {
				performRequestListener.onFailed(absoluteUrl, error);
			} else {
				// Reached whenever no error was flagged, so listeners must check responseCode
				// themselves to tell a server error from success.
				performRequestListener.onComplete(absoluteUrl, responseCode, responseBody);
				Log.e(absoluteUrl, "RESPONSE: " + responseBody);
			}
		}

	}
}
