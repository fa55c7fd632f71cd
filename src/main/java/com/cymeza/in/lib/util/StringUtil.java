package com.cymeza.in.lib.util;

import android.content.Context;

import com.cymeza.in.lib.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.Pattern;

public class StringUtil {

	/**
	 * Page given to the WebViews: the bundled light font, readable margins and images scaled to
	 * the screen width. %1$s is the font asset, %2$s the content.
	 */
	private static final String HTML_FORMAT = "<html><head><meta charset=\"utf-8\"/>"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>"
			+ "<style type=\"text/css\">"
			+ "@font-face {font-family: 'HelveticaNeueLight'; src: url('file:///android_asset/%1$s');}"
			+ "body {font-family: 'HelveticaNeueLight', sans-serif; color: #333333; margin: 0; padding: 8px; line-height: 1.4;}"
			+ "img {max-width: 100%%; height: auto;}"
			+ "</style></head><body>%2$s</body></html>";

	private static final Pattern YOUTUBE_PATTERN = Pattern.compile(
			"^(https?://)?(www\\.|m\\.)?(youtube\\.com/(watch\\?.*v=|embed/|v/)|youtu\\.be/).+$",
			Pattern.CASE_INSENSITIVE);

	public static String convertStackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Reads the stream to its end as UTF-8 text. The stream is left open.
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toString("UTF-8");
	}

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Null content gives the page with an empty body.
	 */
	public static String formatHtml(Context context, String content) {
		return String.format(HTML_FORMAT, Constants.HELVETICA_NEUE_LIGHT, content != null ? content : "");
	}

	/**
	 * Drops the trailing blank lines and spaces Html.fromHtml leaves after the last paragraph.
	 * Spans on the kept text stay.
	 */
	public static CharSequence noTrailingwhiteLines(CharSequence text) {
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.subSequence(0, end);
	}

	/**
	 * Cuts text longer than maxLength to maxLength characters, the last three being "...".
	 */
	public static String shorten(String text, int maxLength) {
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength - 3) + "...";
	}

	/**
	 * True for a YouTube watch, embed or youtu.be link.
	 */
	public static boolean isYoutubeUrl(String url) {
		return url != null && YOUTUBE_PATTERN.matcher(url.trim()).matches();
	}
}
