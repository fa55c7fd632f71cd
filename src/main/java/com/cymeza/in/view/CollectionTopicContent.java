/*
 * Bundles what a topic screen shows: the topic menu info, main and alternate content lists,
 * questions, vocabulary, audio and video items, version strings and topic names. It can be passed
 * as a Parcelable or as a Serializable. The Parcel constructor reads the fields in exactly the
 * order writeToParcel writes them. sortQuestion orders the questions in place with
 * CompareQuestion.
 */
package com.cymeza.in.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymeza.in.lib.model.CompareQuestion;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.lib.model.TopicMenuInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CollectionTopicContent implements Parcelable, Serializable {

	private static final long serialVersionUID = -1430096367935427968L;

	private TopicMenuInfo info;

	private List<ContentInfo> contents;

	private List<QuestionInfo> questions;

	private List<ContentInfo> vocaburaries;

	private List<ContentInfo> audioAndvideos;

	private List<ContentInfo> altContents;

	private String[] versions;

	/**
	 * Not written to the Parcel, so an instance rebuilt by CREATOR has 0 here whatever the sender
	 * held.
	 */
	private int forceLoad;

	private List<String> topicNames;

	public CollectionTopicContent() {
	}

	/**
	 * The lists are created first because readTypedList and readList fill an existing list instead
	 * of returning one. A list written as null therefore comes back empty, not null.
	 */
	public CollectionTopicContent(Parcel in) {
		contents = new ArrayList<ContentInfo>();
		altContents = new ArrayList<ContentInfo>();
		questions = new ArrayList<QuestionInfo>();
		vocaburaries = new ArrayList<ContentInfo>();
		audioAndvideos = new ArrayList<ContentInfo>();
		topicNames = new ArrayList<String>();

		info = (TopicMenuInfo) in.readSerializable();
		// Each typed list is rebuilt with the element class's own CREATOR, so the element type
		// must match what writeToParcel wrote at that position.
		in.readTypedList(contents, ContentInfo.CREATOR);
		in.readTypedList(altContents, ContentInfo.CREATOR);
		in.readTypedList(questions, QuestionInfo.CREATOR);
		in.readTypedList(vocaburaries, ContentInfo.CREATOR);
		in.readTypedList(audioAndvideos, ContentInfo.CREATOR);
		// The String array goes through Java serialization; a null array is read back as null.
		versions = (String[]) in.readSerializable();
		// writeList tags each name with its type, and the names are read back into the prepared
		// list.
		in.readList(topicNames, String.class.getClassLoader());
	}

	public TopicMenuInfo getInfo() {
		return info;
	}

	public void setInfo(TopicMenuInfo info) {
		this.info = info;
	}

	public List<ContentInfo> getContents() {
		return contents;
	}

	public void setContents(List<ContentInfo> contents) {
		this.contents = contents;
	}

	public List<QuestionInfo> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionInfo> questions) {
		this.questions = questions;
	}

	public List<ContentInfo> getVocaburaries() {
		return vocaburaries;
	}

	public void setVocaburaries(List<ContentInfo> vocaburaries) {
		this.vocaburaries = vocaburaries;
	}

	public List<ContentInfo> getAudioAndvideos() {
		return audioAndvideos;
	}

	public void setAudioAndvideos(List<ContentInfo> audioAndvideos) {
		this.audioAndvideos = audioAndvideos;
	}

	public void sortQuestion() {
		// The list is sorted in place. On a default-constructed instance questions stays null
		// until setQuestions is called, so it must be set before sorting.
		Collections.sort(questions, new CompareQuestion());
	}

	public List<ContentInfo> getAltContents() {
		return altContents;
	}

	public void setAltContents(List<ContentInfo> altContents) {
		this.altContents = altContents;
	}

	public String[] getVersions() {
		return versions;
	}

	public void setVersions(String[] versions) {
		this.versions = versions;
	}

	public List<String> getTopicNames() {
		return topicNames;
	}

	public void setTopicNames(List<String> topicNames) {
		this.topicNames = topicNames;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in the Parcel constructor; a new field needs the
		// same position in both.
		dest.writeSerializable(info);
		dest.writeTypedList(contents);
		dest.writeTypedList(altContents);
		dest.writeTypedList(questions);
		dest.writeTypedList(vocaburaries);
		dest.writeTypedList(audioAndvideos);
		dest.writeSerializable(versions);
		dest.writeList(topicNames);
	}

	public static final Parcelable.Creator<CollectionTopicContent> CREATOR = new Parcelable.Creator<CollectionTopicContent>() {

		@Override
		public CollectionTopicContent createFromParcel(Parcel in) {
			return new CollectionTopicContent(in);
		}

		@Override
		public CollectionTopicContent[] newArray(int size) {
			return new CollectionTopicContent[size];
		}
	};

	public int getForceLoad() {
		return forceLoad;
	}

	public void setForceLoad(int forceLoad) {
		this.forceLoad = forceLoad;
	}

}
