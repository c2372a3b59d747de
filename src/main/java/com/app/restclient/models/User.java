/*
 * User profile model that travels between components as a Parcelable. Fields are written and read
 * in the same order, ending with pushTokens as a string list. The Parcel constructor fills the
 * list that the field initializer creates, because initializers run before the constructor body.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A signed-in user as stored in Firebase and embedded in shared-collection notifications.
 * pushTokens starts empty, never null.
 */
public class User implements Parcelable {

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
    private String name;
    private String email;
    private String imageUrl;
    /**
     * Kept as a String, not a number, both here and in the parcel.
     */
    private String notificationCount;
    private List<String> pushTokens = new ArrayList<>();

    public User() {
    }

    protected User(Parcel in) {
        name = in.readString();
        email = in.readString();
        imageUrl = in.readString();
        notificationCount = in.readString();
        // readStringList adds into the existing list instance rather than creating a new one.
        in.readStringList(pushTokens);
    }

    public String getEmail() {
        return email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getNotificationCount() {
        return notificationCount;
    }

    /**
     * Returns the live list, so changes made by the caller show up in this object and in the next
     * parcel.
     */
    public List<String> getPushTokens() {
        return pushTokens;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotificationCount(String notificationCount) {
        this.notificationCount = notificationCount;
    }

    /**
     * Stores the caller's list instance as given; it is not copied.
     */
    public void setPushTokens(List<String> pushTokens) {
        this.pushTokens = pushTokens;
    }

    @Override
    public String toString() {
        return "User{" +
                "name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", notificationCount='" + notificationCount + '\'' +
                ", pushTokens=" + pushTokens +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(imageUrl);
        dest.writeString(notificationCount);
        // Written last, matching the read order in the Parcel constructor.
        dest.writeStringList(pushTokens);
    }
}
