/*
 * Holds the media feed list that Gson reads from the Results key.
 */
package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The media feed. Gson fills results from the Results key.
 */
public class MediaCollection implements Serializable {
	private static final long serialVersionUID = -2271849135708146652L;

	@SerializedName("Results")
	private List<MediaInfo> results;

	/**
	 * Gson calls this constructor, so if the Results key is absent the list stays empty rather
	 * than null.
	 */
	public MediaCollection() {
		this.results = new ArrayList<MediaInfo>();
	}

	public List<MediaInfo> getResults() {
		return results;
	}
}
