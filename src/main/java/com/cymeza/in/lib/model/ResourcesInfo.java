package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Node ids of the content rows an item refers to, one array per resource kind. An array stays
 * null when its key is absent.
 */
public class ResourcesInfo implements Serializable {
	private static final long serialVersionUID = 3190273861652184417L;

	@SerializedName("ells")
	private String[] ells;

	@SerializedName("videos")
	private String[] videos;

	@SerializedName("downloads")
	private String[] downloads;

	@SerializedName("audios")
	private String[] audios;

	public String[] getElls() {
		return ells;
	}

	public String[] getVideos() {
		return videos;
	}

	public String[] getDownloads() {
		return downloads;
	}

	public String[] getAudios() {
		return audios;
	}
}
