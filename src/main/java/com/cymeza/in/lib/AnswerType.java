/*
 * Answer states store numeric strings, and getValue parses them to ints, so WRONG returns 2.
 */
package com.cymeza.in.lib;

public enum AnswerType {
	UNANSWER("0"),
	RIGHT("1"),
	WRONG("2");
	private String value;
	
    AnswerType(String value){
        this.value = value;    
    }

    public int getValue() {
        return Integer.valueOf(value);
    }
}
