/*
 * Plain holder for one saved Request together with its collection name, title, state, timestamp,
 * numeric id and firebaseKey string. It has only getters, setters and toString, with no
 * validation, so any field may be null or zero until set.
 */
package com.app.restclient.models;

public class Collection {

    /**
     * id and timestamp default to 0; nothing in this class assigns them except their setters.
     */
    private int id;
    private String collectionName;
    private String requestTitle;
    private String state;
    private long timestamp;
    private Request request;
    private String firebaseKey;

    public String getCollectionName() {
        return collectionName;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public int getId() {
        return id;
    }

    public Request getRequest() {
        return request;
    }

    public String getRequestTitle() {
        return requestTitle;
    }

    public String getState() {
        return state;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public void setRequestTitle(String requestTitle) {
        this.requestTitle = requestTitle;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Prints all seven fields, with request shown through its own toString; a null field prints as
     * "null".
     */
    @Override
    public String toString() {
        return "Collection{" +
                "id=" + id +
                ", collectionName='" + collectionName + '\'' +
                ", requestTitle='" + requestTitle + '\'' +
                ", timestamp=" + timestamp +
                ", request=" + request +
                ", firebaseKey='" + firebaseKey + '\'' +
                ", state='" + state + '\'' +
                '}';
    }
}
