package com.cymeza.in.lib.xml;

import android.content.Context;

import com.cymeza.in.lib.R;
import com.cymeza.in.lib.model.XMLModel;
import com.cymeza.in.lib.model.XMLShare;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * @purpose: XML Util
 * 
 */

public class XmlUtil {

	/**
	 * A failure to create a pull parser is rethrown unchecked, so callers of the parse methods see
	 * a RuntimeException instead of a checked one.
	 */
	private static XmlParserCreator parserCreator = new XmlParserCreator() {
		@Override
		public XmlPullParser createParser() {
			try {
				return XmlPullParserFactory.newInstance().newPullParser();
			} catch (Exception e) {

				throw new RuntimeException(e);
			}
		}

	};
	/**
	 * Shared converter for XMLModel. Same-name lists are left off here, unlike the converter in
	 * buildURLDataFromXML.
	 */
	private static GsonXml gsonXml = new GsonXmlBuilder().setXmlParserCreator(parserCreator).create();

	/**
	 * This is a generic method to build meta data toolTip, stop and start from
	 * XML,
	 * 
	 * @param context
	 * @param xmlResponse
	 * @param popupTooltipContent
	 * @param versionName
	 * @param versionTitle
	 * @return
	 */
	public static String buildHTMLDataFromXML(Context context, String xmlResponse, String popupTooltipContent, String versionName, String versionTitle) {

		XMLModel model = gsonXml.fromXml(xmlResponse, XMLModel.class);
		List<XMLModel.segment> segments = model.getSegments();
		StringBuilder sbHTMLData = new StringBuilder();

		// Segment 0 is written before the tooltip, and the tooltip goes ahead of segment 1. With
		// fewer than two segments the tooltip is never added.
		for (int i = 0; i < segments.size(); i++) {

			XMLModel.segment sg = segments.get(i);

			// position 1 is tooltip
			if (i == 1)
				sbHTMLData.append(popupTooltipContent);

			String title = sg.getTitle();
			// Only the segment whose title matches versionTitle, ignoring case, gets the version
			// wildcard replaced by versionName. The new text is written back into the parsed
			// model.
			if (title != null && title.equalsIgnoreCase(versionTitle) && sg.getDescription() != null) {
				String str = sg.getDescription();
				str = str.replace(context.getResources().getString(R.string.ra_android_version_wildcard), versionName);
				sg.setDescription(str);
			}

			String desc = sg.getDescription();

			// Null or empty titles and descriptions are skipped. Each title is wrapped in an h2
			// heading.
			if (title != null && !title.isEmpty()) {
				title = String.format("<h2>%s</h2>", title);
				sbHTMLData.append(title);

			}

			if (desc != null && !desc.isEmpty())
				sbHTMLData.append(desc);
		}

		// The joined segment HTML fills the about-page format string.
		return String.format(context.getResources().getString(R.string.ra_content_about_format), sbHTMLData.toString());
	}

	public static String buildHTMLDataFromXML(Context context, String tootipContent) {
		return String.format(context.getResources().getString(R.string.ra_content_about_format), tootipContent);
	}

	/**
	 * This is a generic method to build meta data from XML
	 * <ul>
	 * <li>Get URLS</li>
	 * </ul>
	 * 
	 * @param context
	 * @param xmlResponse
	 * @return
	 */
	public static XMLShare.urls buildURLDataFromXML(Context context, String xmlResponse) {

		// A separate converter with same-name lists enabled is built on every call for the share
		// URLs.
		GsonXmlBuilder b = new GsonXmlBuilder();
		b.setSameNameLists(true);
		GsonXml gXml = b.setXmlParserCreator(XmlUtil.parserCreator).create();
		XMLShare model = gXml.fromXml(xmlResponse, XMLShare.class);
		return model.getUrls();

	}

	/**
	 * @param xmlResponse
	 * @return
	 */
	public static XMLModel getObjectFromXML(String xmlResponse) {
		return gsonXml.fromXml(xmlResponse, XMLModel.class);
	}

}
