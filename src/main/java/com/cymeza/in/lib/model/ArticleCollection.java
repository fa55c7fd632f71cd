/*
 * Holds a list of ContentInfo results, filled by Gson from the JSON key Results, and can travel
 * between Android components as a Parcelable or a Serializable. The Parcel constructor and
 * writeToParcel move the single list in the same position.
 */
package com.cymeza.in.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleCollection implements Serializable, Parcelable {

	private static final long serialVersionUID = -5941988053671974481L;

	@SerializedName("Results")
	private List<ContentInfo> results;

	/**
	 * Starts with an empty list so getResults is non-null for a fresh instance.
	 */
	public ArticleCollection() {
		this.results = new ArrayList<ContentInfo>();
	}

	public ArticleCollection(List<ContentInfo> results) {
		this.results = results;
	}

	/**
	 * Reads results as writeToParcel writes it; a null list stays null.
	 */
	public ArticleCollection(Parcel in) {
		this.results = in.readArrayList(ContentInfo.class.getClassLoader());
	}

	public List<ContentInfo> getResults() {
		return results;
	}

	public void setResults(List<ContentInfo> results) {
		this.results = results;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each element is written with writeValue, so ContentInfo must be a type that Parcel can
		// write.
		dest.writeList(results);
	}

	/**
	 * Required by Android to rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<ArticleCollection> CREATOR = new Parcelable.Creator<ArticleCollection>() {
		public ArticleCollection createFromParcel(Parcel in) {
			return new ArticleCollection(in);
		}

		public ArticleCollection[] newArray(int size) {
			return new ArticleCollection[size];
		}
	};
}
