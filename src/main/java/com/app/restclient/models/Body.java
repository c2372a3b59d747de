/*
 * Holds only a private bodyType string, with no way to read or set it.
 */
package com.app.restclient.models;

public class Body {

    private String bodyType;

    public Body() {
    }
}
