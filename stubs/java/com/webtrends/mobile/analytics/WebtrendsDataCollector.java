/*
 * Stand-in for the Webtrends Analytics Android SDK's WebtrendsDataCollector (no registry serves the SDK).
 * A singleton whose event methods only log the event with android.util.Log; nothing is sent.
 */
package com.webtrends.mobile.analytics;

import android.util.Log;

import java.util.Map;

public class WebtrendsDataCollector {
	private static final String TAG = "WebtrendsStub";
	private static WebtrendsDataCollector instance;
	private static final WebtrendsLog log = new WebtrendsLog();

	public static synchronized WebtrendsDataCollector getInstance() {
		if (instance == null) {
			instance = new WebtrendsDataCollector();
		}
		return instance;
	}

	public static WebtrendsLog getLog() {
		return log;
	}

	public void onApplicationStart(String appName, Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
		Log.d(TAG, "onApplicationStart " + appName + " " + customData);
	}

	public void onApplicationTerminate(String appName, Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
		Log.d(TAG, "onApplicationTerminate " + appName + " " + customData);
	}

	public void onActivityStart(String activityName, Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
		Log.d(TAG, "onActivityStart " + activityName + " " + customData);
	}

	public void onActivityEnd(String activityName, Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
		Log.d(TAG, "onActivityEnd " + activityName + " " + customData);
	}

	public void onButtonClick(String eventPath, String eventDesc, String eventType, Map<String, String> customData) throws IllegalWebtrendsParameterValueException {
		Log.d(TAG, "onButtonClick " + eventPath + " | " + eventDesc + " | " + eventType + " " + customData);
	}

	public void onMediaEvent(String eventPath, String eventDesc, String eventType, Map<String, String> customData,
			String contentGroup, String mediaName, String mediaType, String mediaEventType) throws IllegalWebtrendsParameterValueException {
		Log.d(TAG, "onMediaEvent " + eventPath + " | " + eventDesc + " | " + eventType + " | " + mediaName
				+ " | " + mediaType + " | " + mediaEventType + " " + customData);
	}

	public void onScreenView(String eventPath, String eventDesc, String eventType, Map<String, String> customData,
			String contentGroup) throws IllegalWebtrendsParameterValueException {
		Log.d(TAG, "onScreenView " + eventPath + " | " + eventDesc + " | " + eventType + " " + customData);
	}

	/**
	 * The collector's own log, written to android.util.Log.
	 */
	public static class WebtrendsLog {

		public void d(String message) {
			Log.d(TAG, String.valueOf(message));
		}

		public void e(String message) {
			Log.e(TAG, String.valueOf(message));
		}
	}
}
