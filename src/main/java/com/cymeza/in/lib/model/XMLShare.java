/*
 * Models a nested share-configuration document for Gson, where "@"-prefixed keys are attributes
 * and "$" is the text content. XMLShare holds urls, which lists url entries; each url has a type
 * and a list of u, and each u holds app, subtype, language and text plus one list per share
 * channel. Each channel element is a CDATA subclass that carries only the text value.
 */
package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class XMLShare implements Serializable {
	private static final long serialVersionUID = -2649672616319562994L;

	/**
	 * Root of the tree; the field name urls is the JSON key Gson matches.
	 */
	private urls urls;

	/**
	 * Inner (non-static) class, so each instance refers to its enclosing XMLShare, and Java
	 * serialization writes that XMLShare along with it.
	 */
	public class url implements Serializable {	
		private static final long serialVersionUID = 4419238037110177598L;
		@SerializedName("@type")
		private String type;
		
		private List<u> u;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public List<u> getU() {
			return u;
		}

		public void setU(List<u> u) {
			this.u = u;
		}
	}

	/**
	 * Each channel list is matched by its field name, such as email or wechat, and holds that
	 * channel's text entries.
	 */
	public class u implements Serializable {	
		private static final long serialVersionUID = 8647382551275086453L;

		@SerializedName("@app")
		private String appName;

		@SerializedName("@subtype")
		private String subtype;

		@SerializedName("@language")
		private String language;

		/**
		 * Text content of the element, carried under the "$" key.
		 */
		@SerializedName("$")
		private String desc;

		private List<email> email;

		private List<twitter> twitter;

		private List<weibo> weibo;

		private List<facebook> facebook;

		private List<sms> sms;
		
		private List<wechat> wechat;

		public String getAppName() {
			return appName;
		}

		public void setAppName(String appName) {
			this.appName = appName;
		}

		public String getSubtype() {
			return subtype;
		}

		public void setSubtype(String subtype) {
			this.subtype = subtype;
		}

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getLanguage() {
			return language;
		}

		public void setLanguage(String language) {
			this.language = language;
		}

		public List<email> getEmail() {
			return email;
		}

		public void setEmail(List<email> email) {
			this.email = email;
		}

		public List<twitter> getTwitter() {
			return twitter;
		}

		public void setTwitter(List<twitter> twitter) {
			this.twitter = twitter;
		}

		public List<weibo> getWeibo() {
			return weibo;
		}

		public void setWeibo(List<weibo> weibo) {
			this.weibo = weibo;
		}

		public List<facebook> getFacebook() {
			return facebook;
		}

		public void setFacebook(List<facebook> facebook) {
			this.facebook = facebook;
		}

		public List<sms> getSms() {
			return sms;
		}

		public void setSms(List<sms> sms) {
			this.sms = sms;
		}

		public List<wechat> getWechat() {
			return wechat;
		}

		public void setWechat(List<wechat> wechat) {
			this.wechat = wechat;
		}
	}

	/**
	 * Shared base for the channel classes; its only data is the text under the "$" key.
	 */
	public class CDATA implements Serializable {	
		private static final long serialVersionUID = -4301709077668625051L;
		@SerializedName("$")
		private String desc;

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}
	}

	public class urls implements Serializable {	
		private static final long serialVersionUID = 7144717391043325387L;

		private List<url> url;

		public List<url> getUrl() {
			return url;
		}

		public void setUrl(List<url> url) {
			this.url = url;
		}
	}

	/**
	 * The subclasses add no fields; they differ only in type so that each channel list has its own
	 * element class.
	 */
	public class email extends CDATA {
		private static final long serialVersionUID = -3344448370048923381L;
	}

	public class twitter extends CDATA {
		private static final long serialVersionUID = -1903441102276490536L;
	}

	public class weibo extends CDATA {
		private static final long serialVersionUID = -984697204914132431L;
	}

	public class wechat extends CDATA {
		private static final long serialVersionUID = 7473997921856342589L;
	}
	
	public class facebook extends CDATA {
		private static final long serialVersionUID = 8598508098765797875L;
	}

	public class sms extends CDATA {
		private static final long serialVersionUID = 4210646087238568593L;
	}

	public urls getUrls() {
		return urls;
	}

	public void setUrls(urls urls) {
		this.urls = urls;
	}
}
