/*
 * Extends the GsonXml parser-creator interface, declaring that createParser returns an XmlPull
 * parser.
 */
package com.cymeza.in.lib.xml;

import org.xmlpull.v1.XmlPullParser;

public interface XmlParserCreator extends com.stanfy.gsonxml.XmlParserCreator {

	XmlPullParser createParser();
}
