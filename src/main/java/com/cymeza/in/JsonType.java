/*
 * Names the JSON files that getUrl appends to the base URL; TODAY and MEDIA_VERSION contain a %s
 * placeholder.
 */
package com.cymeza.in;

public enum JsonType {
    VERSION("version.json"),
    MEDIA("media1.json"),
    CONTENT("content1.json"),
    TODAY("content%s.json"),
    MEDIA_VERSION("media%s.json");
    
    private String value;
    
    JsonType(String value) {
        this.value = value;
    }
    
    public String getValue () {
        return value;
    }
}
