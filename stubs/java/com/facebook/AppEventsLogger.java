/*
 * Stand-in for the Facebook Android SDK's AppEventsLogger (the old com.facebook package, which no
 * registry serves). activateApp only logs the call.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	private static final String TAG = "FacebookStub";

	public static void activateApp(Context context, String applicationId) {
		Log.d(TAG, "activateApp " + applicationId + " from " + context.getClass().getSimpleName());
	}
}
