/*
 * Language options store numeric strings that getValue parses to ints, and getFromValue maps those
 * ints back.
 */
package com.cymeza.in.lib;

public enum LanguageType {
    NONE("-1"),
    ENGLISH("0"),
    CHINESE("1"),
	INDO("2"),
	ALL("3");
	private String value;
	
    LanguageType(String value){
        this.value = value;    
    }

    public int getValue() {
        return Integer.valueOf(value);
    }
    
    /**
     * Any int outside 0 to 3, including -1 or 7, falls through to NONE.
     */
    public static LanguageType getFromValue(int value) {
    	return value == 0 ? ENGLISH : value == 1 ? CHINESE : value == 2 ? INDO: value == 3 ? ALL: NONE;
    }
}
