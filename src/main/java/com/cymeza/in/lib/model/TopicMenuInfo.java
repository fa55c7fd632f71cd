/*
 * Describes one entry of a topic menu: numeric id, an int icon value, a name, a description, a
 * TopicType and an extra hint2 string. It travels between components as a Parcelable or a
 * Serializable; writeToParcel and the Parcel constructor share one field order, and a change on
 * one side alone corrupts every field read after it.
 */
package com.cymeza.in.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymeza.in.lib.TopicType;

import java.io.Serializable;

public class TopicMenuInfo implements Serializable, Parcelable {
	private static final long serialVersionUID = 8670451885901897778L;
	private int idTopic;
	private int resIconTopic;
	private String nameTopic;
	private String descTopic;
	private TopicType topicType;
	/**
	 * Set only through setHint2; the full constructor leaves it null, and it still travels in the
	 * Parcel.
	 */
	private String hint2;
	
	public TopicMenuInfo() {
		
	}
	
	/**
	 * Sets every field except hint2.
	 */
	public TopicMenuInfo(int idTopic, int resIconTopic, String nameTopic, String descTopic, TopicType topicType) {
		this.idTopic = idTopic;
		this.resIconTopic = resIconTopic;
		this.nameTopic = nameTopic;
		this.descTopic = descTopic;
		this.topicType = topicType;
	}

	public TopicMenuInfo(Parcel in) {
		// Reads the fields in the order writeToParcel writes them.
		idTopic = in.readInt();
		resIconTopic = in.readInt();
		nameTopic = in.readString();
		descTopic = in.readString();
		// Written with writeSerializable, so it is read back with readSerializable and cast; a
		// null that was written comes back as null.
		topicType = (TopicType) in.readSerializable();
		hint2 = in.readString();
	}

	public int getIdTopic() {
		return idTopic;
	}

	public void setIdTopic(int idTopic) {
		this.idTopic = idTopic;
	}

	public int getResIconTopic() {
		return resIconTopic;
	}

	public void setResIconTopic(int resIconTopic) {
		this.resIconTopic = resIconTopic;
	}

	public String getNameTopic() {
		return nameTopic;
	}

	public void setNameTopic(String nameTopic) {
		this.nameTopic = nameTopic;
	}

	public String getDescTopic() {
		return descTopic;
	}

	public void setDescTopic(String descTopic) {
		this.descTopic = descTopic;
	}

	public TopicType getTopicType() {
		return topicType;
	}

	public void setTopicType(TopicType topicType) {
		this.topicType = topicType;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(idTopic);
		dest.writeInt(resIconTopic);
		dest.writeString(nameTopic);
		dest.writeString(descTopic);
		dest.writeSerializable(topicType);
		// Written last, matching the last read in the Parcel constructor.
		dest.writeString(hint2);
	}

	public String getHint2() {
		return hint2;
	}

	public void setHint2(String hint2) {
		this.hint2 = hint2;
	}

	public static final Parcelable.Creator<TopicMenuInfo> CREATOR = new Parcelable.Creator<TopicMenuInfo>() {
		public TopicMenuInfo createFromParcel(Parcel in) {
			return new TopicMenuInfo(in);
		}

		public TopicMenuInfo[] newArray(int size) {
			return new TopicMenuInfo[size];
		}
	};
}
