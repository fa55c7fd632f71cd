/*
 * Holds each topic's numeric id, an upper-case value used for lookup by fromString, and a display
 * text.
 */
package com.cymeza.in.lib;

public enum TopicType {
    NEWS(-1, "NEWS", "News"),
    OZFEST(0, "OZ FEST", "oz Fest"),
    CAMERA(1, "AUSSIEGRAM", "Aussiegram"),
    LEARNING_ENGLISH(2, "LEARNING ENGLISH", "Learning English"),
    EDUCATION_AND_SCIENCE(3, "EDUCATION AND SCIENCE", "Education and Science"),
    BUSINESS(4, "BUSINESS", "Business"),
    LIFE_IN_AUSTRALIA(5, "LIFE IN AUSTRALIA", "Life in Australia"),
    LIFESTYLE(6, "LIFESTYLE", "Lifestyle"),
    TRAVEL(7, "TRAVEL AND NATURE", "Travel"),
    YOU_SCORE(8, "YOU SCORE", "You scrore"),
    ABOUT(9, "ABOUT", "About");

    private int id;
    private String value;
    private String text;

    TopicType(int id, String value, String text) {
        this.id = id;
        this.value = value;
        this.setText(text);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns the first constant, in declaration order, whose value contains the given text
     * ignoring case, once both have each "&" replaced by "AND"; for example, "Travel & Nature"
     * becomes "travel and nature" and gives TRAVEL. Null or unmatched text gives null.
     */
    public static TopicType fromString(String text) {
        if (text != null) {
            for (TopicType topic : TopicType.values()) {
                String san_topic = topic.value.replace("&", "AND");
                String san_text = text.replace("&", "AND");
                // This is a substring test, so a short fragment can match an earlier constant: "e"
                // matches NEWS.
                if (san_topic.toLowerCase().contains(san_text.toLowerCase())) {
                    return topic;
                }
            }
        }
        return null;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
