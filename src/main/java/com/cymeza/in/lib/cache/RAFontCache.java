package com.cymeza.in.lib.cache;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Hashtable;
import java.util.List;

/**
 * This class manage all cache in the app internally
 */
public class RAFontCache {
    /**
     * The cache of the fonts
     */
    static final Hashtable<String, Typeface> cacheFont;
    /**
     * the cache of the drawables
     */
    static final Hashtable<Integer, Drawable> cacheDrawable;
    /**
     * the cache of the string arrays
     */
    static final Hashtable<Integer, String[]> cacheString;
    /**
     * the cache of the views, held weakly so a cached view does not keep its activity alive
     */
    static final Hashtable<Integer, WeakReference<View>> cacheView;

    static {
        // These are Hashtables, so a null key or value throws NullPointerException.
        cacheFont = new Hashtable<String, Typeface>();
        cacheDrawable = new Hashtable<Integer, Drawable>();
        cacheString = new Hashtable<Integer, String[]>();
        cacheView = new Hashtable<Integer, WeakReference<View>>();
    }

    private RAFontCache() {
    }

    /**
     * Captures problems happening in main Thread.
     *
     * @param context The class that has caused the problem.
     */
    public static void enableStrictMode(Class<?> context) {
        // StrictMode exists from API 9 on, so on older devices this does nothing.
        if (RAFontCache.hasGingerbread()) {
            final StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll()
                    .penaltyLog();
            final StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder().detectAll()
                    .penaltyLog();

            if (RAFontCache.hasHoneycomb()) {
                threadPolicyBuilder.penaltyFlashScreen();
                // From API 11, violations also flash the screen. A violation is reported when more
                // than one instance of the given class is alive.
                vmPolicyBuilder.setClassInstanceLimit(context, 1);
            }

            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        }
    }

    /**
     * Returns the font from the cache
     *
     * @param context  The context requesting the font
     * @param assetPath The font key
     * @return The font from the cache
     */
    public static Typeface getFont(Context context, String assetPath) {
        synchronized (cacheFont) {
            // A null assetPath throws here, outside the try. A failed load returns null and is not
            // cached, so the next call tries again.
            if (!cacheFont.containsKey(assetPath)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cacheFont.put(assetPath, typeface);
                } catch (Exception e) {
                    Log.e("RAFontCache", "getFont " + assetPath + " - " + e);
                    return null;
                }
            }
            return cacheFont.get(assetPath);
        }
    }

    /**
     * Returns the drawable from the cache
     *
     * @param context The context requesting the drawable
     * @param key     The drawable key
     * @return The drawable from the cache
     */
    public static Drawable getDrawable(Context context, int key) {
        synchronized (cacheDrawable) {
            // Each caller gets its own Drawable made from the cached one's constant state, so
            // bounds, state and callback are not shared.
            if (!cacheDrawable.containsKey(key)) {
                try {
                    Drawable drawable = context.getResources().getDrawable(key);
                    cacheDrawable.put(key, drawable);
                } catch (Exception e) {
                    return null;
                }
            }
            return cacheDrawable.get(key).getConstantState().newDrawable(context.getResources());
        }
    }

    /**
     * Returns the string array from the cache
     *
     * @param context The context requesting the strings
     * @param key     The string array key
     * @return The string array from the cache
     */
    public static String[] getStrings(Context context, int key) {
        synchronized (cacheString) {
            if (!cacheString.containsKey(key)) {
                try {
                    String[] strings = context.getResources().getStringArray(key);
                    cacheString.put(key, strings);
                } catch (Exception e) {
                    return null;
                }
            }
            return cacheString.get(key);
        }
    }

    /**
     * Returns the view from the cache
     *
     * @param context    The context requesting the view
     * @param Layout_Key The layout key
     * @return The view from the cache
     */
    public static View getViews(Context context, int Layout_Key) {
        // The context must be an Activity, or this cast throws ClassCastException.
        final Activity activity = (Activity) context;
        Activity host = null;

        // Before getting the view to the cache,
        // check if the context is the Activity or the Activity Group
        if (activity.getParent() != null) {
            host = activity.getParent();
        } else {
            host = activity;
        }

        synchronized (cacheView) {
            View view = cacheView.containsKey(Layout_Key) ? cacheView.get(Layout_Key).get() : null;
            // A View can have only one parent at a time, so the cached one is returned again only
            // while it is alive, has no parent and was inflated for this host.
            if (view == null || view.getParent() != null || view.getContext() != host) {
                try {
                    // With a null parent, the root's XML layout parameters are not applied.
                    view = LayoutInflater.from(host).inflate(Layout_Key, null);
                    cacheView.put(Layout_Key, new WeakReference<View>(view));
                } catch (Exception e) {
                    return null;
                }
            }

            return view;
        }
    }

    /**
     * Check if the specific SDK is available on device.
     *
     * @return True if the device has this SDK
     */
    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Check if the specific SDK is available on device.
     *
     * @return True if the device has this SDK
     */
    public static boolean hasGingerbread() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Check if the specific SDK is available on device.
     *
     * @return True if the device has this SDK
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Clears the string, font and drawable caches. Should be called in the <code>onLowMemory()</code> event.
     */
    public static void clear() {
        // The view cache is not cleared here, so inflated views stay cached after this call.
        cacheString.clear();
        cacheFont.clear();
        cacheDrawable.clear();
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isServiceRunning = false;

        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // This compares against the fully qualified class name, ignoring case, so serviceName
            // must be the full name and not the simple one.
            if (serviceName.equalsIgnoreCase(runningServiceInfo.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        return isServiceRunning;
    }
}
