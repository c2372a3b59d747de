/*
 * Holds a request's authentication settings: a type string plus one list of HeaderData entries per
 * scheme, each list starting empty. getBasic and getBearer never return null. If their field was
 * set to null, they return a new empty list instead.
 */
package com.app.restclient.models.postman;

import java.util.ArrayList;
import java.util.List;

public class Auth {
    private List<HeaderData> basic = new ArrayList<>();
    private List<HeaderData> bearer =new ArrayList<>();
    private String type;
    private List<HeaderData> noauth = new ArrayList<>();
    private List<HeaderData> digest = new ArrayList<>();
    private List<HeaderData> hawk = new ArrayList<>();
    private List<HeaderData> awsv4 = new ArrayList<>();

    public List<HeaderData> getBasic() {
        // The fallback list is new on each call and is not stored, so items added to it are lost.
        return basic == null ? new ArrayList<HeaderData>() : basic;
    }

    public List<HeaderData> getBearer() {

        if (this.bearer == null){
            return new ArrayList<>();
        }
        return bearer;
    }

    public String getType() {
        return type;
    }

    public void setBasic(List<HeaderData> basic) {
        this.basic = basic;
    }

    public void setBearer(List<HeaderData> bearer) {
        this.bearer = bearer;
    }

    public void setType(String type) {
        this.type = type;
    }

}
