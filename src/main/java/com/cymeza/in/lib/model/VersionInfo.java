/*
 * Holds a feed version and its date as Gson reads them.
 */
package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A feed version number and its date, as text in the form yyyy-MM-dd HH:mm:ss.
 */
public class VersionInfo implements Serializable {
	private static final long serialVersionUID = -4464651737393125330L;

	/**
	 * This is an Integer, so a missing version key leaves it null rather than 0. Check for null
	 * before unboxing.
	 */
	@SerializedName("version")
	private Integer version;

	@SerializedName("date")
	private String date;

	public VersionInfo() {

	}

	/**
	 * The int version is autoboxed, so an instance built here always has a non-null version.
	 */
	public VersionInfo(int version, String date) {
		this.version = version;
		this.date = date;
	}

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
