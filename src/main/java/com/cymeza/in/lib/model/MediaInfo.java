package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One media file of the feed. lastUpdated is text but must hold a decimal long, because duplicate
 * urls are resolved with Long.valueOf.
 */
public class MediaInfo implements Serializable {
	private static final long serialVersionUID = 5288364707213548831L;

	@SerializedName("url")
	private String url;

	@SerializedName("lastUpdated")
	private String lastUpdated;

	@SerializedName("md5")
	private String md5;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
