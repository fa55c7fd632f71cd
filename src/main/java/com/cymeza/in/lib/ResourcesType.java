package com.cymeza.in.lib;

/**
 * Kinds of resources an article lists. The value is the type text of the cached content row that
 * holds the resource; ELL rows in turn list their audio rows (type "audio").
 */
public enum ResourcesType {
	ELLS("ell"),
	VIDEOS("video"),
	DOWNLOADS("download");
	private String value;

	ResourcesType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
