/*
 * Read-only pair: the class never assigns key or value itself, so both start as null.
 */
package com.app.restclient.models.postman;

/**
 * One key/value entry of a Postman v1 request: a header, a form field or an auth field.
 */
public class HeaderData {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
