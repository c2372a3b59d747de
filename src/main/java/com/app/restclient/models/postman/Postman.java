/*
 * Holds a collection's name, its description and its list of PostmanRequest entries, with plain
 * accessors.
 */
package com.app.restclient.models.postman;

import java.util.ArrayList;
import java.util.List;

public class Postman {

    private String description;
    private String name;
    private List<PostmanRequest> requests = new ArrayList<>();


    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object. After
     * setRequests(null) this returns null.
     */
    public List<PostmanRequest> getRequests() {
        return requests;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequests(List<PostmanRequest> requests) {
        this.requests = requests;
    }
}
