/*
 * Static device helpers: platform version checks against the running SDK level, whether a network
 * connection is up, dip-to-pixel conversion and the screen's diagonal size.
 */
package com.cymeza.in.lib.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AndroidUtil {

	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which gives false.
		return info != null && info.isConnected();
	}

	public static int dipToPixels(Context context, int dip) {
		// The cast truncates; e.g. 10 dip at density 1.5 is 15 pixels, while 1 dip at density 0.75
		// becomes 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Screen diagonal in inches.
	 */
	public static double screenSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each side in inches is its pixels over that axis's dpi; e.g. 1080 px at 480 dpi is 2.25
		// in, and with 4 in tall the diagonal is about 4.59.
		double x = dm.widthPixels / (double) dm.xdpi;
		double y = dm.heightPixels / (double) dm.ydpi;
		return Math.sqrt(x * x + y * y);
	}
}
