package com.app.restclient.models.postman;

/**
 * One query parameter of a Postman v1 request.
 */
public class QueryParams {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
