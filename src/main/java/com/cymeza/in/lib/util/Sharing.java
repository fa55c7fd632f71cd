/*
 * Builds Android share choosers that send an article, optionally with an attached file, to other
 * apps. The image and text dialog methods follow the same path: they query the activities that
 * accept a plain-text ACTION_SEND, send the base chooser intent to the first matching
 * "android.email" package, and wrap each matching twitter, facebook, mms, Gmail or BBM activity in
 * a LabeledIntent with its own text. These labeled intents become the chooser's initial entries.
 * The text variant also removes a style block from the email body and strips style and image
 * content while converting that HTML.
 */
package com.cymeza.in.lib.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Log;

import com.cymeza.in.lib.Constants;
import com.cymeza.in.lib.R;
import com.cymeza.in.lib.model.XMLShare;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.XMLReader;

/**
 * Class to share article via email/twitter etc
 * 
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class Sharing {
	// The log tag is taken from AndroidUtil's simple name, not from this class.
	private static final String TAG = AndroidUtil.class.getSimpleName();

	/**
	 * Start intent send email
	 * 
	 * @param context
	 * @param fileUri
	 * @throws Exception
	 */
	public static void openSharing(Context context, Uri fileUri)
			throws Exception {
		// Opens a chooser for a single ACTION_SEND intent typed image/jpeg, carrying the given Uri
		// as EXTRA_STREAM along with fixed subject and body strings.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("image/jpeg");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "body");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
		context.startActivity(Intent.createChooser(emailIntent,
				"Sharing Options"));
	}

	/**
	 * Start custom dialog to share
	 * 
	 * @param context
	 * @param caption
	 * @param fileUri
	 * @param subject
	 * @param content
	 * @param sContent
	 * @param disclaimer
	 * @param share
	 */
	public static void startDialogShareViaImage(Context context,
			final String caption, final Uri fileUri, final String subject,
			final String content, String sContent, String disclaimer,
			XMLShare.u share) {

		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.setType("text/html");

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
		emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		emailIntent.setType("image/*");

		// The query uses a separate text/plain intent, so the apps offered as extra entries are
		// those accepting plain-text sends, not image sends.
		final PackageManager pm = context.getPackageManager();
		final Intent main = new Intent(Intent.ACTION_SEND);
		main.setType("text/plain");
		final List<ResolveInfo> resInfo = pm.queryIntentActivities(main, 0);
		final List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		final List<String> packageNameList = new ArrayList<String>();

		// Newlines become <br> so the disclaimer keeps its line breaks after Html.fromHtml; a null
		// disclaimer throws here.
		String disclaimer2 = disclaimer.replace("\n", "<br>");
		for (final ResolveInfo info : resInfo) {

			String packageName = info.activityInfo.packageName;
			packageNameList.add(packageName);
			// Setup Email body intent
			if (packageName.contains("android.email")) {
				// For each app kind, the first entry of the matching XMLShare list supplies the
				// text, and an empty or null list gives "". A null share throws once any matching
				// package is seen.
				List<XMLShare.email> listEmail = share.getEmail();
				if (listEmail != null && listEmail.size() > 0) {
					sContent = listEmail.get(0).getDesc();
				} else {
					sContent = "";
				}

				emailIntent.putExtra(Intent.EXTRA_TEXT,
						Html.fromHtml(sContent + "<p>" + disclaimer2));
				// Pins the chooser's base intent to this email app. If several packages match, the
				// last one wins.
				emailIntent.setPackage(packageName);

			} else if (packageName.contains("twitter")
					|| packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm")
					|| packageName.contains("com.bbm")) {
				final Intent intent = new Intent();
				// An explicit component targets exactly this activity, so the labeled entry opens
				// that app directly.
				intent.setComponent(new ComponentName(packageName,
						info.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");

				if (packageName.contains("twitter")) {
					List<XMLShare.twitter> listTwitter = share.getTwitter();
					if (listTwitter != null && listTwitter.size() > 0) {
						sContent = listTwitter.get(0).getDesc();
					} else {
						sContent = "";
					}
					intent.putExtra(Intent.EXTRA_TEXT, sContent);

				} else if (packageName.contains("facebook")) {
					List<XMLShare.facebook> listFacebook = share.getFacebook();
					if (listFacebook != null && listFacebook.size() > 0) {
						sContent = listFacebook.get(0).getDesc();
					} else {
						sContent = "";
					}
					intent.putExtra(Intent.EXTRA_TEXT, sContent);
					intent.setType("image/*");

				} else if (packageName.contains("mms")) {
					List<XMLShare.sms> listSMS = share.getSms();
					if (listSMS != null && listSMS.size() > 0) {
						sContent = listSMS.get(0).getDesc();
					} else {
						sContent = "";
					}
					intent.putExtra(Intent.EXTRA_TEXT, sContent);
					intent.setType("image/*");

				} else if (packageName.contains("android.gm")) { // If Gmail
					List<XMLShare.email> listEmail = share.getEmail();
					if (listEmail != null && listEmail.size() > 0) {
						sContent = listEmail.get(0).getDesc();
					} else {
						sContent = "";
					}

					intent.putExtra(Intent.EXTRA_TEXT,
							Html.fromHtml(sContent + "<p>" + disclaimer2));

					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.setType("text/html");

				} else if (packageName.contains("tencent")) { // If QQ
				} else if (packageName.contains("weibo")) { // If
															// sina
															// weibo
				} else if (packageName.contains("com.bbm")) { // If
																// BBM
					// sContent holds the text last set for another app, if any
					intent.putExtra(Intent.EXTRA_TEXT, sContent);
				} else {
					intent.putExtra(Intent.EXTRA_TEXT, sContent);
				}

				intent.putExtra(Intent.EXTRA_STREAM, fileUri);
				// Wrapping in LabeledIntent lets the chooser show the activity's own label and
				// icon for this entry.
				intentList.add(new LabeledIntent(intent, packageName, info
						.loadLabel(pm), info.icon));
			}
		}

		final LabeledIntent[] extraIntents = intentList
				.toArray(new LabeledIntent[intentList.size()]);

		// The chooser lists the base intent's targets plus the labeled intents passed as
		// EXTRA_INITIAL_INTENTS.
		final Intent openInChooser = Intent.createChooser(emailIntent, caption);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		((Activity) context).startActivityForResult(openInChooser, Constants.REQUEST_CODE_SHARING);
	}

	public static void startDialogShareViaText(Context context,
			final String caption, final String urlArticle,
			final String titleArticle, final String subject,
			final String content, String disclaimer) {

		context.getResources().getString(R.string.app_name);

		// Formatting with "%s" turns a null title into the text "null" rather than throwing.
		String subjectEmail = String.format("%s", titleArticle);

		// Email Data
		String longContentFinal = String.format("%s<br><br>%s", content,
				disclaimer);

		String sContent = content;

		Intent emailIntent = new Intent();

		// The chooser and the email body are built from the same base intent, which is sent as
		// plain text with the content and disclaimer joined by two <br> breaks.
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectEmail);
		emailIntent.putExtra(Intent.EXTRA_TITLE, Html.fromHtml(subjectEmail));
		emailIntent.putExtra(Intent.EXTRA_TEXT, longContentFinal);

		emailIntent.setType("text/plain");

		PackageManager pm = context.getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		Intent openInChooser = Intent.createChooser(emailIntent, caption);

		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

		// The email body for the email app and Gmail is the subject and disclaimer, not the
		// article content. It is cleaned of a style block before conversion.
		String emaiBody = String.format("%s<p>%s", subject, disclaimer);
		emaiBody = removeNoSupportTag(emaiBody);
		// Returning null leaves img handling to Html's default drawable, and the tag handler then
		// strips image spans.
		Html.ImageGetter imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				return null;
			}
		};
		SpannableStringBuilder sb = null;
		Html.TagHandler tagHandler = new Html.TagHandler() {

			public void handleTag(boolean opening, String tag, Editable output,
					XMLReader xmlReader) {
				if (tag.equalsIgnoreCase("style")) {
					if (opening) {
						// Marks where the style block's text starts.
						processStrike(true, output);
					} else {

						// On a closing style tag, the text from the mark set by the opening tag
						// to here, the style block's text, is deleted and the mark removed.
						Object mark = getLast(output, StyleSpan.class);
						// With no open mark, nothing is deleted. For example, with "Hi " before an
						// opening style tag, the mark sits at 3; if the output has length 10 at
						// the close, characters 3 to 10 are removed.
						if (mark != null) {
							output.replace(output.getSpanStart(mark), output.length(), "");
							output.removeSpan(mark);
						}

					}
				} else if (tag.equalsIgnoreCase("img")) {
					ImageSpan[] image = output.getSpans(0, output.length(),
							ImageSpan.class);

					// Only on a closing img tag, every ImageSpan in the output is removed along
					// with the text it covers. Negative positions mean the span is no longer
					// attached, so no text is replaced.
					if (!opening && image != null && image.length > 0) {

						ImageSpan style;
						for (int i = 0, len = image.length; i < len; i++) {
							style = image[i];
							int s = output.getSpanStart(style);
							int e = output.getSpanEnd(style);
							if (s >= 0 && e >= 0) {
								output.replace(s, e, "");
							}
							output.removeSpan(style);
						}

					}
				}
			}

			// The opening branch sets a zero-width SPAN_MARK_MARK StyleSpan at the end of the
			// output. That flag is what getLast looks for.
			private void processStrike(boolean opening, Editable output) {
				int len = output.length();
				if (opening) {
					output.setSpan(new StyleSpan(Typeface.NORMAL), len, len,
							Spannable.SPAN_MARK_MARK);
				} else {
					Object obj = getLast(output, StyleSpan.class);
					int where = output.getSpanStart(obj);

					output.removeSpan(obj);

					if (where != len && where > 0) {
						output.setSpan(new StyleSpan(Typeface.NORMAL), where,
								len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}

			// Scans the spans of the given kind from last to first and returns the first one
			// flagged SPAN_MARK_MARK, or null if none is.
			private Object getLast(Editable text, Class kind) {
				/*
				 * This knows that the last returned object from getSpans() will
				 * be the most recently added.
				 */
				Object[] objs = text.getSpans(0, text.length(), kind);

				if (objs.length == 0) {
					return null;
				} else {
					for (int i = objs.length; i > 0; i--) {
						if (text.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
							return objs[i - 1];
						}
					}
					return null;
				}
			}
		};
		// The cast relies on fromHtml returning a SpannableStringBuilder; any other Spanned type
		// would throw ClassCastException.
		sb = (SpannableStringBuilder) Html.fromHtml(emaiBody, imgGetter,
				tagHandler);

		// Each queried activity is handled in order. Activities whose package matches none of the
		// names below get no entry.
		for (int i = 0; i < resInfo.size(); i++) {

			// Extract the label and repackage it in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);

			String packageName = ri.activityInfo.packageName;

			// Setup Email body intent
			if (packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
				emailIntent.setType("text/html");
				// The email app receives the converted HTML body as rich text, with the base
				// intent retyped to text/html.
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb);

			} else if (packageName.contains("twitter")
					|| packageName.contains("facebook")
					|| packageName.contains("mms")
					|| packageName.contains("android.gm") // If Gmail
					|| packageName.contains("com.bbm")) { // If BBM

				Intent intent = new Intent();

				intent.setComponent(new ComponentName(packageName,
						ri.activityInfo.name));

				intent.setAction(Intent.ACTION_SEND);

				intent.setType("text/plain");

				if (packageName.contains("twitter")) {

					// Twitter gets the content passed through StringUtil.shorten with a limit of
					// 140.
					String tweetSubject = StringUtil.shorten(sContent, 140);

					intent.putExtra(Intent.EXTRA_TEXT, tweetSubject);

				} else if (packageName.contains("facebook")) {

					// Facebook receives the content both as subject and as text, since sContent
					// equals content.
					intent.putExtra(Intent.EXTRA_SUBJECT, content);
					intent.putExtra(Intent.EXTRA_TEXT, sContent);

				} else if (packageName.contains("mms")) {

					intent.putExtra(Intent.EXTRA_TEXT, content);

				} else if (packageName.contains("android.gm")) { // If
					// Gmail

					intent.putExtra(Intent.EXTRA_SUBJECT, subjectEmail);
					intent.putExtra(Intent.EXTRA_TITLE,
							Html.fromHtml(subjectEmail));

					intent.setType("text/html");
					// Gmail gets the same converted body as the email app, plus the title as
					// subject.
					intent.putExtra(Intent.EXTRA_TEXT, sb);

				} else if (packageName.contains("tencent")) { // If QQ

				} else if (packageName.contains("weibo")) { // If sina

				} else if (packageName.contains("com.bbm")) { // If BBM

					String bbmSubject = sContent;
					intent.putExtra(Intent.EXTRA_TEXT, bbmSubject);

				} else {

					String otherSubject = sContent;
					intent.putExtra(Intent.EXTRA_TEXT, otherSubject);
				}

				intentList.add(new LabeledIntent(intent, packageName, ri
						.loadLabel(pm), ri.icon));
			}
		}

		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList
				.size()]);

		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		// A missing chooser activity is logged and not rethrown, so the caller sees no error.
		try {
			context.startActivity(openInChooser);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "startDialogShareViaText - ActivityNotFoundException", e);
		}

	}

	/**
	 * Remove HTML tag not supported
	 * 
	 * @param emaiBody
	 * @return
	 */
	private static String removeNoSupportTag(String emaiBody) {

		String startTag = "<style type=\"text/css\">";
		String endTag = "</style>";

		// Only the first block that starts with exactly this opening tag is removed, and the match
		// is case-sensitive. For example, "a<style type=\"text/css\">x</style>b" gives startIndex
		// 1, and the result is "ab".
		int startIndex = emaiBody.indexOf(startTag);
		int endIndex = emaiBody.indexOf(endTag, startIndex + 1);

		// If there is no opening tag, startIndex is -1, and the string is returned unchanged even
		// when a closing tag exists.
		if (startIndex >= 0 && endIndex >= 0) {
			String sub01 = "";
			if (startIndex > 0) {
				sub01 = emaiBody.substring(0, startIndex);
			}
			String sub02 = emaiBody.substring(endIndex + endTag.length());
			emaiBody = sub01 + sub02;
		}

		return emaiBody;
	}

}
