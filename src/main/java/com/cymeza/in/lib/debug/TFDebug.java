/*
 * Thin static wrappers over TestFlight: init starts its session with the app and token, and log
 * records a checkpoint message.
 */
package com.cymeza.in.lib.debug;

import android.app.Application;

import com.testflightapp.lib.TestFlight;

public class TFDebug {

	public static void init(Application application, String token) {
		TestFlight.takeOff(application, token);
	}

	public static void log(String message) {
		TestFlight.passCheckpoint(message);
	}
}
