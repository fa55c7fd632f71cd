/*
 * Holds the contentType value read from a content row's metaData object. There is no setter, so
 * Gson fills the field directly.
 */
package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetadataInfo implements Serializable {
	private static final long serialVersionUID = -7045213399720935264L;

	@SerializedName("contentType")
	private String contentType;

	public String getContentType() {
		return contentType;
	}
}
