/*
 * Pairs a type string with an optional request name. The only constructor takes the type and sets
 * value to "Tab", while requestName stays null until setRequestName runs.
 */
package com.app.restclient.models;

import com.app.restclient.interfaces.LocalHelper;

public class Tab implements LocalHelper {
    private String value;
    private String type;
    private String requestName;

    public Tab(String type) {
        this.type = type;
        this.value = "Tab";
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRequestName() { return requestName; }

    public void setRequestName(String requestName) { this.requestName = requestName; }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
