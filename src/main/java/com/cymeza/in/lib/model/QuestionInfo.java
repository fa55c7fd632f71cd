/*
 * Holds one question as Gson fills it from the JSON keys in the SerializedName annotations:
 * bilingual question and lead text, image details, topics, answer options, last-updated stamp,
 * version and related resources. The answered field is local state that CompareQuestion reads to
 * put unanswered questions first, and it parses updated as a long to order by recency. Instances
 * travel between components as Parcelable or Serializable; writeToParcel and the Parcel
 * constructor share one field order, so a field added to one must be added to the other at the
 * same position.
 */
package com.cymeza.in.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class QuestionInfo implements Serializable, Parcelable {

	private static final long serialVersionUID = -1660034973777127599L;

	@SerializedName("questionId")
	private String id;

	@SerializedName("questionTitle")
	private String title;

	@SerializedName("questionEnglish")
	private String questionEng;

	@SerializedName("questionAlt")
	private String questionAlt;

	@SerializedName("leadRelatedContent")
	private String leadRelatedContentEng;

	@SerializedName("leadRelatedContentAlt")
	private String leadRelatedContentAlt;

	@SerializedName("imageTitle")
	private String imageTitle;

	@SerializedName("imageAltText")
	private String imageAltText;

	@SerializedName("image")
	private String image;

	/**
	 * Plain topic strings from appTopics, kept apart from the structured raTopics below.
	 */
	@SerializedName("appTopics")
	private List<String> topics;

	/**
	 * RaTopic is Serializable but not Parcelable, so writeList stores each element in serialized
	 * form.
	 */
	@SerializedName("raTopics")
	private List<RaTopic> raTopics;

	/**
	 * AnswersInfo is Serializable but not Parcelable, so it also goes into the Parcel in
	 * serialized form.
	 */
	@SerializedName("answers")
	private List<AnswersInfo> answers;

	/**
	 * Kept as a String, but CompareQuestion parses it with Long.valueOf, so it must hold a decimal
	 * long for sorting to work.
	 */
	@SerializedName("lastUpdated")
	private String updated;

	@SerializedName("version")
	private String version;

	/**
	 * Written with writeSerializable, so ResourcesInfo goes through Java serialization inside the
	 * Parcel.
	 */
	@SerializedName("relatedContent")
	private ResourcesInfo relatedContent;

	/**
	 * Not in the JSON mapping by annotation; Gson would only fill it from a key named answered, so
	 * it keeps 0 unless set. CompareQuestion treats any value other than AnswerType.UNANSWER's
	 * value as answered.
	 */
	private int answered = 0;

	/**
	 * No-argument constructor for Gson, which then sets the fields directly.
	 */
	public QuestionInfo() {

	}

	/**
	 * Reads the fields in the order writeToParcel writes them; a null list stays null.
	 */
	public QuestionInfo(Parcel in) {
		id = in.readString();
		title = in.readString();
		questionEng = in.readString();
		questionAlt = in.readString();
		leadRelatedContentEng = in.readString();
		leadRelatedContentAlt = in.readString();
		imageTitle = in.readString();
		imageAltText = in.readString();
		image = in.readString();
		// Comes back as an ArrayList, or null when null was written.
		topics = in.readArrayList(String.class.getClassLoader());
		raTopics = in.readArrayList(RaTopic.class.getClassLoader());
		answers = in.readArrayList(AnswersInfo.class.getClassLoader());
		updated = in.readString();
		version = in.readString();
		// Cast back to ResourcesInfo; a null that was written comes back as null.
		relatedContent = (ResourcesInfo) in.readSerializable();
		// Read last because writeToParcel writes answered last.
		answered = in.readInt();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdated() {
		return updated;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public String getQuestionEng() {
		return questionEng;
	}

	public void setQuestionEng(String questionEng) {
		this.questionEng = questionEng;
	}

	public String getQuestionAlt() {
		return questionAlt;
	}

	public void setQuestionAlt(String questionAlt) {
		this.questionAlt = questionAlt;
	}

	public String getLeadRelatedContentEng() {
		return leadRelatedContentEng;
	}

	public void setLeadRelatedContentEng(String leadRelatedContentEng) {
		this.leadRelatedContentEng = leadRelatedContentEng;
	}

	public String getLeadRelatedContentAlt() {
		return leadRelatedContentAlt;
	}

	public void setLeadRelatedContentAlt(String leadRelatedContentAlt) {
		this.leadRelatedContentAlt = leadRelatedContentAlt;
	}

	public String getImageTitle() {
		return imageTitle;
	}

	public void setImageTitle(String imageTitle) {
		this.imageTitle = imageTitle;
	}

	public String getImageAltText() {
		return imageAltText;
	}

	public void setImageAltText(String imageAltText) {
		this.imageAltText = imageAltText;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<String> getTopics() {
		return topics;
	}

	public void setTopics(List<String> topics) {
		this.topics = topics;
	}

	public List<RaTopic> getRaTopics() {
		return raTopics;
	}

	public void setRaTopics(List<RaTopic> raTopics) {
		this.raTopics = raTopics;
	}

	public List<AnswersInfo> getAnswers() {
		return answers;
	}

	public void setAnswers(List<AnswersInfo> answers) {
		this.answers = answers;
	}

	public int getAnswered() {
		return answered;
	}

	public void setAnswered(int answered) {
		this.answered = answered;
	}

	public ResourcesInfo getRelatedContent() {
		return relatedContent;
	}

	public void setRelatedContent(ResourcesInfo relatedContent) {
		this.relatedContent = relatedContent;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcel order must match the Parcel constructor.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(questionEng);
		dest.writeString(questionAlt);
		dest.writeString(leadRelatedContentEng);
		dest.writeString(leadRelatedContentAlt);
		dest.writeString(imageTitle);
		dest.writeString(imageAltText);
		dest.writeString(image);
		// writeList writes each element with writeValue, and the constructor reads them back with
		// readArrayList.
		dest.writeList(topics);
		dest.writeList(raTopics);
		dest.writeList(answers);
		dest.writeString(updated);
		dest.writeString(version);
		dest.writeSerializable(relatedContent);
		dest.writeInt(answered);
	}

	public static final Parcelable.Creator<QuestionInfo> CREATOR = new Parcelable.Creator<QuestionInfo>() {
		public QuestionInfo createFromParcel(Parcel in) {
			return new QuestionInfo(in);
		}

		public QuestionInfo[] newArray(int size) {
			return new QuestionInfo[size];
		}
	};
}
