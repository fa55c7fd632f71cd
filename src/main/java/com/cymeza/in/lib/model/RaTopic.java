package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson keys are topicId, topicTitleEnglish and topicTitleAlt. Since this is not Parcelable,
 * writeList stores it through Java serialization.
 */
public class RaTopic implements Serializable {

	private static final long serialVersionUID = 63091392968232196L;

	@SerializedName("topicId")
	private String id;
	
	@SerializedName("topicTitleEnglish")
	private String titleEng;
	
	@SerializedName("topicTitleAlt")
	private String titleAlt;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitleEng() {
		return titleEng;
	}

	public void setTitleEng(String titleEng) {
		this.titleEng = titleEng;
	}

	public String getTitleAlt() {
		return titleAlt;
	}

	public void setTitleAlt(String titleAlt) {
		this.titleAlt = titleAlt;
	}
}
