/*
 * Holds the data behind one question detail screen: related contents keyed by node id, vocabulary,
 * related article and quiz lists, the question, its language and a topic title. Instances are
 * passed either as a Parcelable or as a Serializable. The Parcel constructor must read the seven
 * fields in the same order that writeToParcel writes them. initData fills contentInfos and vocabs
 * from the question, so the question must be set before initData is called.
 */
package com.cymeza.in.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.cymeza.in.lib.LanguageType;
import com.cymeza.in.lib.ResourcesType;
import com.cymeza.in.lib.model.ContentInfo;
import com.cymeza.in.lib.model.QuestionInfo;
import com.cymeza.in.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionContentDetail implements Parcelable, Serializable {

	private static final long serialVersionUID = -5106746407743366184L;

	/**
	 * Keyed by ContentInfo.getNodeId(). If two contents share a node id, the one put last wins.
	 */
	private Map<String, ContentInfo> contentInfos;

	private List<ContentInfo> vocabs;

	private List<ContentInfo> resultsArticles;

	private List<QuestionInfo> resultsQuiz;

	private QuestionInfo question;

	private LanguageType languageType;

	private String topicTitle;

	public CollectionContentDetail() {
	}

	public CollectionContentDetail(Parcel in) {
		// Reads the fields in the order writeToParcel writes them; a null map or list stays null.
		contentInfos = in.readHashMap(ContentInfo.class.getClassLoader());
		vocabs = in.readArrayList(ContentInfo.class.getClassLoader());
		resultsArticles = in.readArrayList(ContentInfo.class.getClassLoader());
		resultsQuiz = in.readArrayList(QuestionInfo.class.getClassLoader());
		question = (QuestionInfo) in.readSerializable();
		languageType = (LanguageType) in.readSerializable();
		topicTitle = in.readString();
	}

	public Map<String, ContentInfo> getContentInfos() {
		return contentInfos;
	}

	public void setContentInfos(Map<String, ContentInfo> contentInfos) {
		this.contentInfos = contentInfos;
	}

	public List<ContentInfo> getVocabs() {
		return vocabs;
	}

	public void setVocabs(List<ContentInfo> vocabs) {
		this.vocabs = vocabs;
	}

	public LanguageType getLanguageType() {
		return languageType;
	}

	public void setLanguageType(LanguageType languageType) {
		this.languageType = languageType;
	}

	public QuestionInfo getQuestion() {
		return question;
	}

	public void setQuestion(QuestionInfo question) {
		this.question = question;
	}

	public String getTopicTitle() {
		return topicTitle;
	}

	public void setTopicTitle(String topicTitle) {
		this.topicTitle = topicTitle;
	}

	/**
	 * Loads the lead related contents and the related vocabulary of the question.
	 */
	public void initData(LanguageType languageType) {

		// Both lead ids go into a single lookup, alternate first and English second.
		List<String> rctIDs = new ArrayList<String>();
		rctIDs.add(question.getLeadRelatedContentAlt());
		rctIDs.add(question.getLeadRelatedContentEng());

		List<ContentInfo> cInfos = Util.getContentByLead(rctIDs);

		// A new map replaces any earlier one, so calling initData again drops the entries of the
		// previous question.
		this.contentInfos = new HashMap<String, ContentInfo>();
		for (ContentInfo c : cInfos) {
			this.contentInfos.put(c.getNodeId(), c);
		}
		// Vocabulary is fetched by question id and limited to ResourcesType.ELLS in the given
		// language. The languageType argument is not stored in the field of the same name.
		vocabs = Util.getRelatedContentByQuestionId(question.getId(),
				ResourcesType.ELLS, languageType);
	}

	public List<ContentInfo> getResultsArticles() {
		return resultsArticles;
	}

	public void setResultsArticles(List<ContentInfo> resultsArticles) {
		this.resultsArticles = resultsArticles;
	}

	public List<QuestionInfo> getResultsQuiz() {
		return resultsQuiz;
	}

	public void setResultsQuiz(List<QuestionInfo> resultsQuiz) {
		this.resultsQuiz = resultsQuiz;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// writeMap and writeList tag each value with its type, so the map and list elements must
		// be kinds Parcel can write. Any change here must be mirrored at the same position in the
		// Parcel constructor.
		dest.writeMap(contentInfos);
		dest.writeList(vocabs);
		dest.writeList(resultsArticles);
		dest.writeList(resultsQuiz);
		// The question and the language go through Java serialization rather than parceling.
		dest.writeSerializable(question);
		dest.writeSerializable(languageType);
		dest.writeString(topicTitle);
	}

	/**
	 * Rebuilds instances through the Parcel constructor.
	 */
	public static final Parcelable.Creator<CollectionContentDetail> CREATOR = new Parcelable.Creator<CollectionContentDetail>() {

		@Override
		public CollectionContentDetail createFromParcel(Parcel in) {
			return new CollectionContentDetail(in);
		}

		@Override
		public CollectionContentDetail[] newArray(int size) {
			return new CollectionContentDetail[size];
		}
	};

}
