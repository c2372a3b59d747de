/*
 * Describes one request in a collection: its method, URL, name and description, a body mode
 * string, a list of HeaderData body entries, raw body text, header entries, query parameters and
 * an optional Auth. The three list getters replace a null field with a new empty list, so callers
 * can iterate without checks. The String getters and getAuth return null when unset.
 */
package com.app.restclient.models.postman;

import java.util.ArrayList;
import java.util.List;

public class PostmanRequest {

    private String method;

    private String dataMode;

    private String description;
    private String name;


    private List<HeaderData> data = new ArrayList<>();
    private List<HeaderData> headerData =new ArrayList<>();

    /**
     * Has no default, so getAuth returns null until setAuth is called.
     */
    private Auth auth;

    private List<QueryParams> queryParams = new ArrayList<>();
    private String rawModeData;


    private  String url;


    public Auth getAuth() {
        return auth;
    }

    public List<HeaderData> getData() {
        // When data was set to null, the empty list returned is new and not kept, so additions to
        // it never reach this request. The same holds for getHeaderData and getQueryParams.
        return data == null ? new ArrayList<HeaderData>() : data;
    }

    public String getDataMode() {
        return dataMode;
    }

    public String getDescription() {
        return description;
    }

    public List<HeaderData> getHeaderData() {
        return headerData == null ? new ArrayList<HeaderData>() : headerData;
    }

    public String getMethod() {
        return method;
    }

    public String getName() {
        return name;
    }

    public List<QueryParams> getQueryParams() {
        return queryParams== null ? new ArrayList<QueryParams>() : queryParams;
    }

    public String getRawModeData() {
        return rawModeData;
    }

    public String getUrl() {
        return url;
    }

    public void setAuth(Auth auth) {
        this.auth = auth;
    }

    public void setData(List<HeaderData> data) {
        this.data = data;
    }

    public void setDataMode(String dataMode) {
        this.dataMode = dataMode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHeaderData(List<HeaderData> headerData) {
        this.headerData = headerData;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setQueryParams(List<QueryParams> queryParams) {
        this.queryParams = queryParams;
    }

    public void setRawModeData(String rawModeData) {
        this.rawModeData = rawModeData;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
