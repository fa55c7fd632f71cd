/*
 * Holds one answer option in two languages, filled by Gson from answerEnglish and answerAlt.
 */
package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnswersInfo implements Serializable {
	private static final long serialVersionUID = 8138012389861712490L;

	@SerializedName("answerEnglish")
	private String answerEng;

	@SerializedName("answerAlt")
	private String answerAlt;

	/**
	 * Has no SerializedName, so Gson maps it by its field name, isCorrected.
	 */
	private boolean isCorrected;

	public String getAnswerEng() {
		return answerEng;
	}

	public void setAnswerEng(String answerEng) {
		this.answerEng = answerEng;
	}

	public String getAnswerAlt() {
		return answerAlt;
	}

	public void setAnswerAlt(String answerAlt) {
		this.answerAlt = answerAlt;
	}

	public boolean isCorrected() {
		return isCorrected;
	}

	public void setCorrected(boolean isCorrected) {
		this.isCorrected = isCorrected;
	}
}
