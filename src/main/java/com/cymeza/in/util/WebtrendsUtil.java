/*
 * Thin static wrappers that report app lifecycle, activity, button-click, media and screen-view
 * events to the WebtrendsDataCollector singleton. Each wrapper builds an event name or path from
 * the app name and an event-specific part. It attaches a fresh custom-data map and passes both to
 * the collector. IllegalWebtrendsParameterValueException is caught and logged in every public
 * wrapper, so a bad value never reaches the caller. Lifecycle and activity events log it at debug
 * level, while click, media and screen-view events log it as an error.
 */
package com.cymeza.in.util;

import com.webtrends.mobile.analytics.IllegalWebtrendsParameterValueException;
import com.webtrends.mobile.analytics.WebtrendsDataCollector;

import java.util.HashMap;
import java.util.Map;

public class WebtrendsUtil {

    public static void onInstanceAppTerminate(String appName, String eventName) {
        try {
             // The event name is the app name and the event joined by a space, e.g. "RA" and
             // "Activity Start" give "RA Activity Start". A rejected parameter is only logged at
             // debug level, so tracking never throws to the caller.
             getWebtrendsCollector().onApplicationTerminate(String.format("%s %s", appName, eventName), getData());

        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().d(e.getMessage());
        }
    }

    public static void onInstanceAppCreate(String appName, String eventName) {
        try {
             getWebtrendsCollector().onApplicationStart(String.format("%s %s", appName, eventName), getData());

        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().d(e.getMessage());
        }
    }

    public static void onInstanceActivityStart(String appName, String eventName) {
        try {
             getWebtrendsCollector().onActivityStart(String.format("%s %s", appName, eventName), getData());

        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().d(e.getMessage());
        }
    }

    public static void onInstanceActivityStop(String appName, String eventName) {
        try {
             getWebtrendsCollector().onActivityEnd(String.format("%s %s", appName, eventName), getData());

        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().d(e.getMessage());
        }
    }

    private static void onInstanceAdClick() {

    }

    private static void onInstanceAdImpression() {

    }

    /**
     * A new map is built on each call, so no event shares its custom data with another.
     */
    private static Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();

        data.put("appType", "Native");

        return data;
    }

    private static WebtrendsDataCollector getWebtrendsCollector() {
        return WebtrendsDataCollector.getInstance();
    }

    /**
     * For example, appName "App" and screenName "Home" give the path "/App/button/click" and the
     * description "Button Click Home Event".
     */
    public static void onInstanceClick(String appName, String screenName) {
        try {
            String eventPath = String.format("/%s/button/click", appName);
            String eventDesc = String.format("Button Click %s Event", screenName);
            String eventType = "click";
            getWebtrendsCollector().onButtonClick(eventPath, eventDesc, eventType, getData());

        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
    }

    private static void onInstanceConversion() {

    }

    private static void onInstanceContentView() {

    }

    private static void onInstanceCustomEvent() {

    }

    public static void onInstanceMedia(String appName, String mediaName, String mediaType, String mediaEventType) {
        // The path and description do not depend on the media arguments. Only mediaName, mediaType
        // and mediaEventType set one media event apart from another.
        String eventPath = String.format("/%s/media/event", appName);
        String eventDesc = "Native Media Event";
        String eventType = "event";

        try {
            getWebtrendsCollector().onMediaEvent(eventPath, eventDesc, eventType, getData(), null, mediaName, mediaType, mediaEventType);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
    }

    private static void onInstanceProductView() {

    }

    public static void onInstanceScreenView(String appName, String name) {
        try {
            // For example, appName "App" and name "health" give the path "/App/topic_health/click"
            // and the description "click on topic health".
            String eventPath = String.format("/%s/topic_%s/click", appName, name);
            String eventDescr = String.format("click on topic %s", name);
            String eventType = "click";
            getWebtrendsCollector().onScreenView(eventPath, eventDescr, eventType, getData(), null);
        } catch (IllegalWebtrendsParameterValueException e) {
            WebtrendsDataCollector.getLog().e(e.getMessage());
        }
    }

    private static void onInstanceSearch() {

    }
}
