/*
 * Parcelable holder for a single bodyType string.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FileBody implements Parcelable {

    public static final Creator<FileBody> CREATOR = new Creator<FileBody>() {
        @Override
        public FileBody createFromParcel(Parcel in) {
            return new FileBody(in);
        }

        @Override
        public FileBody[] newArray(int size) {
            return new FileBody[size];
        }
    };
    private String bodyType;

    public FileBody() {
    }

    /**
     * Only one string travels through the Parcel, so the read and write order cannot drift apart.
     */
    protected FileBody(Parcel in) {
        bodyType = in.readString();
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null bodyType is written as null and reads back as null.
        dest.writeString(bodyType);
    }
}
