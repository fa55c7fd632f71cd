/*
 * Holds the question list and a map of related ContentInfo keyed by Long, both filled by Gson and
 * passed between components as a Parcelable or a Serializable. writeToParcel writes the list and
 * then the map, and the Parcel constructor reads them in that order. sortQuestion reorders the
 * list in place with CompareQuestion.
 */
package com.cymeza.in.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentCollection implements Serializable, Parcelable {

	private static final long serialVersionUID = 8432518914379614274L;

	@SerializedName("questions")
	private List<QuestionInfo> questions;
	
	/**
	 * Gson turns the JSON object keys under relatedContent into Long keys for this map.
	 */
	@SerializedName("relatedContent")
	private Map<Long, ContentInfo> relatedContents;
	
	public ContentCollection() {
		questions = new ArrayList<QuestionInfo>();
		relatedContents = new HashMap<Long, ContentInfo>();
	}
	
	/**
	 * Keeps the caller's list as given and starts with an empty related-content map.
	 */
	public ContentCollection(List<QuestionInfo> questions) {
		this.questions = questions;
		relatedContents = new HashMap<Long, ContentInfo>();
	}

	/**
	 * Reads questions, then relatedContents, as writeToParcel writes them; a null one stays null.
	 */
	public ContentCollection(Parcel in) {
		questions = in.readArrayList(QuestionInfo.class.getClassLoader());
		// writeMap stores keys with writeValue, so Long keys come back as Long.
		relatedContents = in.readHashMap(ContentInfo.class.getClassLoader());
	}

	public List<QuestionInfo> getQuestions() {
		return questions;
	}
	
	public void setQuestions(List<QuestionInfo> questions) {
		this.questions = questions;
	}

	public Map<Long, ContentInfo> getRelatedContents() {
		return relatedContents;
	}

	public void setRelatedContents(Map<Long, ContentInfo> relatedContents) {
		this.relatedContents = relatedContents;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(questions);
		dest.writeMap(relatedContents);
	}
	
	/**
	 * Sorts the stored list in place, with unanswered questions first and then newest lastUpdated
	 * first within each group; the list must be non-null and each updated value must parse as a
	 * long.
	 */
	public void sortQuestion() {
		Collections.sort(this.questions, new CompareQuestion());
	}

	public static final Parcelable.Creator<ContentCollection> CREATOR = new Parcelable.Creator<ContentCollection>() {
		public ContentCollection createFromParcel(Parcel in) {
			return new ContentCollection(in);
		}

		public ContentCollection[] newArray(int size) {
			return new ContentCollection[size];
		}
	};
}
