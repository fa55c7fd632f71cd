/*
 * Stand-in for the Webtrends Analytics Android SDK's IllegalWebtrendsParameterValueException
 * (no registry serves the SDK). The checked exception the collector's event methods declare.
 */
package com.webtrends.mobile.analytics;

public class IllegalWebtrendsParameterValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public IllegalWebtrendsParameterValueException(String message) {
		super(message);
	}
}
