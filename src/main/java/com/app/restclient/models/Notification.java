/*
 * Holds five strings (apiKey, token, endPoint, sendAs, serviceAccountJson) and two lists of
 * Header, and carries them across Android Parcels. writeToParcel and the Parcel constructor use
 * the same order: four strings, notificationList, dataList, then serviceAccountJson last. Both
 * lists start empty, and their setters replace the reference as given.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Notification implements Parcelable {

    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
    private String apiKey;
    private String token;
    private String endPoint;
    private String sendAs;
    private List<Header> notificationList = new ArrayList<>();
    private List<Header> dataList = new ArrayList<>();
    private String serviceAccountJson;

    public Notification() {
    }

    protected Notification(Parcel in) {
        apiKey = in.readString();
        token = in.readString();
        endPoint = in.readString();
        sendAs = in.readString();
        // createTypedArrayList pairs with writeTypedList and rebuilds each element through
        // Header.CREATOR; a list written as null comes back null.
        notificationList = in.createTypedArrayList(Header.CREATOR);
        dataList = in.createTypedArrayList(Header.CREATOR);
        // Read after both lists, matching writeToParcel; reading it earlier would consume list
        // data as a string.
        serviceAccountJson = in.readString();
    }

    public String getApiKey() {
        return apiKey;
    }

    public List<Header> getDataList() {
        return dataList;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public List<Header> getNotificationList() {
        return notificationList;
    }

    public String getSendAs() {
        return sendAs;
    }

    public String getServiceAccountJson() {
        return serviceAccountJson;
    }

    public String getToken() {
        return token;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setDataList(List<Header> dataList) {
        this.dataList = dataList;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setNotificationList(List<Header> notificationList) {
        this.notificationList = notificationList;
    }

    public void setSendAs(String sendAs) {
        this.sendAs = sendAs;
    }

    public void setServiceAccountJson(String serviceAccountJson) {
        this.serviceAccountJson = serviceAccountJson;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(apiKey);
        dest.writeString(token);
        dest.writeString(endPoint);
        dest.writeString(sendAs);
        // writeTypedList stores elements without class names, so the reader must already know they
        // are Header, as the constructor does.
        dest.writeTypedList(notificationList);
        dest.writeTypedList(dataList);
        dest.writeString(serviceAccountJson);
    }
}
