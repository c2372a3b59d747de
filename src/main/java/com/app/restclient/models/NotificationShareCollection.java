/*
 * Plain holder for a shared set of Collection entries together with a User, a collection name, a
 * message, a notification title, a status, a firebaseKey and a timestamp. It has only getters and
 * setters, with no validation or copying, so callers that fetch the list see and change the same
 * list object this instance holds.
 */
package com.app.restclient.models;

import java.util.ArrayList;
import java.util.List;

public class NotificationShareCollection {

    private User user;
    private String collectionName;
    private String message;
    private String firebaseKey;
    private String notificationTitle;
    private String status;
    private long timestamp;
    /**
     * Starts as an empty ArrayList; setCollectionList replaces the reference instead of copying
     * its entries.
     */
    private List<Collection> collectionList = new ArrayList<>();

    /**
     * No-arg constructor; every field except collectionList stays null or 0 until its setter runs.
     */
    public NotificationShareCollection() {
    }

    public List<Collection> getCollectionList() {
        return collectionList;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public String getMessage() {
        return message;
    }

    public String getNotificationTitle() {
        return notificationTitle;
    }

    public String getStatus() {
        return status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public User getUser() {
        return user;
    }

    public void setCollectionList(List<Collection> collectionList) {
        this.collectionList = collectionList;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotificationTitle(String notificationTitle) {
        this.notificationTitle = notificationTitle;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
