package com.cymeza.in.lib.model;

/**
 * An image to load: either a file path or URL, or, when isResource is set, a raw resource id.
 */
public class ImageResource {
	private String path;
	private int resId;
	private boolean isResource;

	public ImageResource(String path, int resId, boolean isResource) {
		this.path = path;
		this.resId = resId;
		this.isResource = isResource;
	}

	public String getPath() {
		return path;
	}

	public int getResId() {
		return resId;
	}

	public boolean isResource() {
		return isResource;
	}
}
