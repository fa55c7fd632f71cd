/*
 * Resolves share links from an XML document that the application object caches as text under a
 * share-URL key. Each lookup casts the context to RAMainActivity and reads that cache. If nothing
 * is cached yet, the lookup starts a background fetch through loadShareXMLData and returns an
 * empty result at once, so a link is available only on a later call, once the fetch has stored its
 * text. When there is cached text, it is parsed and its entries are matched by language, subtype
 * or app name. A parse or match failure clears the cached text so that the next call fetches it
 * again.
 */
package com.cymeza.in.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.cymeza.in.RAApplication;
import com.cymeza.in.RAMainActivity;
import com.cymeza.in.async.RAAsyncTask;
import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.model.XMLShare;
import com.cymeza.in.lib.util.AndroidUtil;
import com.cymeza.in.lib.util.StringUtil;
import com.cymeza.in.lib.xml.XmlUtil;

public class ShareUtil {
	public static final String TAG = ShareUtil.class.getSimpleName();

	/**
	 * Scans only the entries of the first url group. A language match wins and stops the scan. A
	 * "default" entry is taken as the fallback, and a later default replaces an earlier one. For
	 * example, entries [default A, chinese/android B] give B for CHINESE and A for INDO.
	 */
	public static String loadLinkShare(final Context context, final String shareURL, LanguageType langType) {
		RAMainActivity activity = (RAMainActivity) context;
		String url = "";
				String content = activity.app.getShareUrlContent(shareURL);
				if (StringUtil.isNullOrEmpty(content)) {
					loadShareXMLData(activity.app, shareURL);
				} else {
					try {
						XMLShare.urls urlsList = XmlUtil.buildURLDataFromXML(activity, content);
						for (XMLShare.u url_ : urlsList.getUrl().get(0).getU()) {
							Log.d(TAG, url_.getDesc());

							if (url_.getLanguage() != null && url_.getLanguage().equalsIgnoreCase("chinese")
									&& url_.getSubtype().equalsIgnoreCase("android") && langType == LanguageType.CHINESE ) {
								url = url_.getDesc();
								break;
							}

							else if (url_.getLanguage() != null && url_.getLanguage().equalsIgnoreCase("indonesian")
									&& url_.getSubtype().equalsIgnoreCase("android") && langType == LanguageType.INDO) {
								url = url_.getDesc();
								// For the Indonesian link, tab characters are stripped from the
								// text. The Chinese link is returned exactly as stored.
								if (!TextUtils.isEmpty(url)) {
									url = url.replace("\t","");
								}
								break;
							}

							if (url_.getSubtype().equalsIgnoreCase("default")) {
								url = url_.getDesc();
							}

						}

					} catch (Exception ex) {
						// Blanking the cached text makes the next call see empty content and fetch
						// again. The returned url is whatever value was set before the failure, or
						// "" if none was set.
						activity.app.setShareUrlContent(shareURL, "");
						Log.e(TAG, StringUtil.convertStackTraceToString(ex));
					}
				}
		return url;
	}

	/**
	 * Works like loadLinkShare, but takes the first indonesian/android entry whatever langType is.
	 * It does not strip tabs from the result.
	 */
	public static String loadLinkIndoShare(final Context context, final String shareURL, LanguageType langType) {
		RAMainActivity activity = (RAMainActivity) context;
		String url = "";
		String content = activity.app.getShareUrlContent(shareURL);
		if (StringUtil.isNullOrEmpty(content)) {
			loadShareXMLData(activity.app, shareURL);
		} else {
			try {
				XMLShare.urls urlsList = XmlUtil.buildURLDataFromXML(activity, content);
				for (XMLShare.u url_ : urlsList.getUrl().get(0).getU()) {
					if (url_.getLanguage() != null && url_.getLanguage().equalsIgnoreCase("indonesian")
							&& url_.getSubtype().equalsIgnoreCase("android")) {
						url = url_.getDesc();
						break;
					}
					if (url_.getSubtype().equalsIgnoreCase("default")) {
						url = url_.getDesc();
					}

				}
			} catch (Exception ex) {
				activity.app.setShareUrlContent(shareURL, "");
				Log.e(TAG, StringUtil.convertStackTraceToString(ex));
			}
		}
		return url;
	}

	/**
	 * Checks every url group whose type is "aussiegram" and considers only the entries with app
	 * name "indonesian" and subtype "android". It returns null when there is no cache, no such
	 * entry, or a failure before any entry was matched.
	 */
	public static XMLShare.u loadAussiegramShare(final Context context, final String shareURL, LanguageType langType) {
		RAMainActivity activity = (RAMainActivity) context;
		XMLShare.u url = null;
		String content = activity.app.getShareUrlContent(shareURL);
		if (StringUtil.isNullOrEmpty(content)) {
			loadShareXMLData(activity.app, shareURL);
		} else {
			try {
				XMLShare.urls urlsList = XmlUtil.buildURLDataFromXML(activity, content);
				for (XMLShare.url temp : urlsList.getUrl())
					if(temp.getType().equalsIgnoreCase("aussiegram")) {
						for (XMLShare.u url_ : temp.getU()) {

							if (url_.getAppName() != null && url_.getAppName().equalsIgnoreCase("indonesian")
									&& url_.getSubtype() != null && url_.getSubtype().equalsIgnoreCase("android")) {
								// An Indonesian-language entry is only used for the Indonesian UI; other entries act as fallback
								if (url_.getLanguage() != null && url_.getLanguage().equalsIgnoreCase("indonesian")) {
									if(langType == LanguageType.INDO)
										return url_;
								} else
									url = url_;
							}
						}
					}
			} catch (Exception ex) {
				activity.app.setShareUrlContent(shareURL, "");
				Log.e(TAG, StringUtil.convertStackTraceToString(ex));
			}
		}
		return url;
	}

	/**
	 * Nothing is stored on error, so a later lookup starts a new fetch. On completion, the result
	 * is stored under key, while the request itself goes to app.getShareUrl(). The key is only
	 * used for caching.
	 */
	public static void loadShareXMLData(final RAApplication app,
			final String key) {
		final RAAsyncTask shareAsync = new RAAsyncTask(
				app.getApplicationContext());
		shareAsync
				.setAsyncTaskListener(new RAAsyncTask.RAAsyncTaskListener() {

					@Override
					public void onTaskError(String param) {
						shareAsync.cancel(true);
					}

					@Override
					public void onTaskComplete(String result) {
						app.setShareUrlContent(key, result);
						shareAsync.cancel(true);
					}

				});
		String url = app.getShareUrl();
		// From Honeycomb on, execute() runs tasks one at a time. The thread-pool executor lets
		// this fetch run alongside other async tasks.
		if (AndroidUtil.hasHoneycomb())
			shareAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { url });
		else
			shareAsync.execute(new String[] { url });
	}

}
