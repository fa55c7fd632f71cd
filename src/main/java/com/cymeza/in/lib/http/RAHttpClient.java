/*
 * Performs blocking HTTP GET and JSON POST requests and returns the response body as a UTF-8
 * string. Each request first checks connectivity through AndroidUtil, then builds a fresh client
 * with getHttpClient, executes the request, and shuts that client's connection manager down in
 * finally, so no connection outlives a call. Null comes back when the network is unavailable, when
 * the status is anything but 200, or when a caught exception ends the request.
 */
package com.cymeza.in.lib.http;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.cymeza.in.lib.R;
import com.cymeza.in.lib.util.AndroidUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class RAHttpClient {

	private static final String TAG = RAHttpClient.class.getSimpleName();
	/**
	 * Used for the connectivity check and to look up the network-unavailable message.
	 */
	private Context context;

	public RAHttpClient(Context context) {
		this.context = context;
	}

	public String doGet(String url) {
		String result = null;

		// With no network the message string is only logged; result is then reset to null, so
		// callers get the same null as for a failed request.
		if (!AndroidUtil.isNetworkAvailable(context)) {
			result = context.getResources().getString(
					R.string.app_network_unavailable);
			Log.i(TAG, result);
			result = null;
		} else {
			HttpClient httpClient = getHttpClient();
			HttpGet httpgets = new HttpGet(url);
			try {
				HttpResponse response = httpClient.execute(httpgets);
				int statusCode = response.getStatusLine().getStatusCode();

				// Any status other than 200, such as 404 or 500, leaves result null and the body
				// unread.
				if (statusCode == HttpStatus.SC_OK) {
					// Get HTTP response
					result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
				}
			} catch (ClientProtocolException e) {
				// Aborting releases the request's connection before finally shuts the manager
				// down.
				httpgets.abort();
				Log.e(TAG, "Error ClientProtocolException", e);
			} catch (IOException e) {
				httpgets.abort();
				Log.e(TAG, "Error IOException", e);
			} catch (Exception e) {
				httpgets.abort();
				Log.e(TAG, "Error Exception", e);
			} finally {
				if (httpClient != null) {
					// Each call owns its client, so shutting down its manager closes all of that
					// client's connections, and the client cannot be used again.
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return result;
	}

	/**
	 * Sends jsonStr as a UTF-8 body with content type application/json and returns the body of a
	 * 200 response, or null as in doGet; only ClientProtocolException and IOException are caught
	 * here, so any other exception from the try block reaches the caller after finally runs.
	 */
	public String doPost(String url, String jsonStr) {
		String result = null;
		if (!AndroidUtil.isNetworkAvailable(context)) {
			result = context.getResources().getString(
					R.string.app_network_unavailable);
			Log.i(TAG, result);
			result = null;
		} else {
			HttpClient httpClient = getHttpClient();
			HttpPost httppost = new HttpPost(url);
			try {
				StringEntity se = new StringEntity(jsonStr, "UTF-8");
				se.setContentType("application/json");
				httppost.setEntity(se);
				HttpResponse response;
				response = httpClient.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					// Get HTTP response
					result = EntityUtils.toString(response.getEntity(),
							"UTF-8");
				}

			} catch (ClientProtocolException e) {
				httppost.abort();
				Log.e(TAG, "Error ClientProtocolException", e);
			} catch (IOException e) {
				httppost.abort();
				Log.e(TAG, "Error IOException", e);
			} finally {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}
		return result;
	}

	private HttpClient getHttpClient() {
		// Allow network on the main thread
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			// Applies only above GINGERBREAD; permitAll lifts every thread-policy check, not just
			// network, for the calling thread, and stays in effect after this method returns.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		HttpClient ret = null;

		try {
			// HTTP/1.1 with UTF-8 content charset, plain sockets on port 80 and the default SSL
			// socket factory on port 443, all behind a ThreadSafeClientConnManager.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			// Any failure while building the configured client falls back to a default
			// DefaultHttpClient, so the returned client is never null.
			ret = new DefaultHttpClient();
		}

		return ret;
	}
}
