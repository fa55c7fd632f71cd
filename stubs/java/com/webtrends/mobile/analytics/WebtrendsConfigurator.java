/*
 * Stand-in for the Webtrends Analytics Android SDK's WebtrendsConfigurator (no registry serves the SDK).
 * Configuring the data collector only logs the call.
 */
package com.webtrends.mobile.analytics;

import android.content.Context;
import android.util.Log;

public class WebtrendsConfigurator {
	private static final String TAG = "WebtrendsStub";

	public static void ConfigureDC(Context context) {
		Log.d(TAG, "ConfigureDC " + context.getClass().getSimpleName());
	}
}
