/*
 * Orders questions so that unanswered ones come before answered ones, and within each group a
 * larger lastUpdated value comes first; a question counts as answered when getAnswered differs
 * from AnswerType.UNANSWER's value.
 */
package com.cymeza.in.lib.model;

import com.cymeza.in.lib.AnswerType;

import java.util.Comparator;

public class CompareQuestion implements Comparator<QuestionInfo> {

	@Override
	public int compare(QuestionInfo object1, QuestionInfo object2) {
		// getUpdated must hold a decimal long, since Long.valueOf throws NumberFormatException
		// otherwise, and also on null.
		Long updated1 = Long.valueOf(object1.getUpdated());
		Long updated2 = Long.valueOf(object2.getUpdated());
		boolean answered1 = (object1.getAnswered() != AnswerType.UNANSWER
				.getValue()) ? true : false;
		boolean answered2 = (object2.getAnswered() != AnswerType.UNANSWER
				.getValue()) ? true : false;

		// Example: an answered question with updated 5 against an unanswered one with updated 9
		// keeps this 1, so the unanswered one sorts first.
		int result = 1;

		// Compare between 2 answered items (desc order)
		if (answered1) {
			if (answered2) {
				result = updated2.compareTo(updated1);
			}
		} else {
			// answered1 = false, answered2 = true
			if (answered2) {
				result = -1;
			} else {
				// answered1 = false, answered2 = false
				result = updated2.compareTo(updated1);
			}
		}

		return result;
	}

}
