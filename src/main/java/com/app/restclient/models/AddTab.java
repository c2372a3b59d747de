/*
 * Holds a type string, a value string and a request name, and is tagged with the LocalHelper
 * marker interface.
 */
package com.app.restclient.models;

import com.app.restclient.interfaces.LocalHelper;

public class AddTab implements LocalHelper {

    private String typeOfObject;
    private String value;
    private String requestName;

    public AddTab(String typeOfObject) {
        this.typeOfObject = typeOfObject;
        // value starts as the literal "AddTab" rather than null, while requestName stays null
        // until its setter runs.
        this.value = "AddTab";
    }

    public String getRequestName() {
        return requestName;
    }

    public String getTypeOfObject() {
        return typeOfObject;
    }

    public String getValue() {
        return value;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public void setTypeOfObject(String typeOfObject) {
        this.typeOfObject = typeOfObject;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
