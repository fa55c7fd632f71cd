/*
 * Stores the quiz history as one object that Gson turns to and from JSON text.
 */
package com.cymeza.in.lib.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's answered questions and the right and wrong counts, kept as JSON in the preferences.
 */
public class YouScoreCollection implements Serializable {
	private static final long serialVersionUID = 1406370290316417318L;

	/**
	 * The Results key holds the answered questions. Gson replaces this list when it reads the key.
	 */
	@SerializedName("Results")
	private List<QuestionInfo> results;

	@SerializedName("correct")
	private int correct;

	@SerializedName("wrong")
	private int wrong;

	/**
	 * A new collection starts with an empty list and zero counts, so a fresh score needs no null
	 * checks.
	 */
	public YouScoreCollection() {
		this.results = new ArrayList<QuestionInfo>();
	}

	public List<QuestionInfo> getResults() {
		return results;
	}

	public int getCorrect() {
		return correct;
	}

	/**
	 * The counts are set directly and are never derived from results, so the caller keeps them in
	 * step with the list.
	 */
	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public int getWrong() {
		return wrong;
	}

	public void setWrong(int wrong) {
		this.wrong = wrong;
	}
}
