/*
 * Stand-in for the Webtrends Analytics Android SDK's WebtrendsActivity (no registry serves the SDK).
 * A plain Activity that only logs its creation.
 */
package com.webtrends.mobile.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WebtrendsActivity extends Activity {
	private static final String TAG = "WebtrendsStub";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "WebtrendsActivity.onCreate " + getClass().getSimpleName());
		super.onCreate(savedInstanceState);
	}
}
