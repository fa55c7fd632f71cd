package com.cymeza.in.lib.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileAccessUtil {

	/**
	 * The text of an asset file, path relative to the assets folder (e.g. "xml/about_links.xml").
	 */
	public static String readAssetResource(Context context, String path) throws IOException {
		InputStream is = context.getAssets().open(path);
		try {
			return StringUtil.convertStreamToString(is);
		} finally {
			is.close();
		}
	}
}
