/*
 * Stand-in for the TestFlight Android SDK's TestFlight class (no registry serves the SDK).
 * takeOff and passCheckpoint only log the call.
 */
package com.testflightapp.lib;

import android.app.Application;
import android.util.Log;

public class TestFlight {
	private static final String TAG = "TestFlightStub";

	public static void takeOff(Application application, String applicationToken) {
		Log.d(TAG, "takeOff " + applicationToken);
	}

	public static void passCheckpoint(String checkpointName) {
		Log.d(TAG, "passCheckpoint " + checkpointName);
	}
}
