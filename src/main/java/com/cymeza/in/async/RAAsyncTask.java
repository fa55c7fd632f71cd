package com.cymeza.in.async;

import android.content.Context;
import android.os.AsyncTask;

import com.cymeza.in.lib.http.RAHttpClient;

/**
 * Fetches one URL with RAHttpClient off the UI thread and passes the response to the listener.
 * Each request is preceded by a GC request and a two-second sleep.
 */
public class RAAsyncTask extends AsyncTask<String, Void, String> {
	private Context context;
	private RAAsyncTaskListener taskListener;
	private String url;

	public RAAsyncTask(Context context) {
		super();
		this.context = context;
	}

	public void setAsyncTaskListener(RAAsyncTaskListener listener) {
		this.taskListener = listener;
	}
	
    @Override
	protected String doInBackground(String... params) {
		String strResponse = null;
		url = params[0];
		if (!isCancelled()) {
			try {
				System.gc();
				Runtime.getRuntime().gc();
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			RAHttpClient client = new RAHttpClient(context);

			strResponse = client.doGet(params[0]);
		}

		return strResponse;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null response cancels the task and is passed to onTaskError with the URL that got no
		// answer. Either way a listener must have been set.
		if (result == null) {
			cancel(true);
			taskListener.onTaskError("No response from " + url);
		} else {
			taskListener.onTaskComplete(result);
		}
		
	}

	public interface RAAsyncTaskListener {
		void onTaskError(String message);
		void onTaskComplete(String response);
	}

	@Override
	protected void onCancelled(String s) {
		super.onCancelled(s);
	}

}
