/*
 * Plain model with six string fields that travels between components as a Parcelable. The Parcel
 * constructor reads the fields in the same order writeToParcel writes them, so a new field needs
 * matching changes in both. toString prints only key, value and type.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A key/value pair used for request headers, query parameters, response headers and notification
 * fields. type, userName, password and token carry the auth entries (basic and bearer).
 */
public class Header implements Parcelable {

    /**
     * Android uses this to rebuild Header objects from a Parcel; newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<Header> CREATOR = new Creator<Header>() {
        @Override
        public Header createFromParcel(Parcel in) {
            return new Header(in);
        }

        @Override
        public Header[] newArray(int size) {
            return new Header[size];
        }
    };
    private String key;
    private String value;
    private String type;
    private String userName;
    private String password;
    private String token;

    public Header() {
    }

    /**
     * Leaves type and the auth fields null.
     */
    public Header(String key, String value) {
        this.key = key;
        this.value = value;
    }

    protected Header(Parcel in) {
        // writeString records null, so null fields come back as null.
        key = in.readString();
        value = in.readString();
        type = in.readString();
        userName = in.readString();
        password = in.readString();
        token = in.readString();
    }

    public String getKey() {
        return key;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getUserName() {
        return userName;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // userName, password and token are not printed.
        return "Header{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(type);
        dest.writeString(userName);
        dest.writeString(password);
        dest.writeString(token);
    }
}
