/*
 * Holds a raw text body and a string naming its body type. writeToParcel writes bodyType then
 * rawText, and the protected constructor, which CREATOR calls, reads them back in that same order.
 * The no-argument constructor leaves both fields null.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TextBody implements Parcelable {
    private String bodyType;
    private String rawText;

    public TextBody() {
    }

    public String getBodyType() {
        return bodyType;
    }

    public String getRawText() {
        return rawText;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    @Override
    public String toString() {
        return "TextBody{" +
                "bodyType='" + bodyType + '\'' +
                ", rawText='" + rawText + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // All Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without swapping the reads would put the raw text into
        // bodyType.
        dest.writeString(this.bodyType);
        dest.writeString(this.rawText);
    }

    protected TextBody(Parcel in) {
        this.bodyType = in.readString();
        this.rawText = in.readString();
    }

    public static final Creator<TextBody> CREATOR = new Creator<TextBody>() {
        @Override
        public TextBody createFromParcel(Parcel source) {
            return new TextBody(source);
        }

        @Override
        public TextBody[] newArray(int size) {
            return new TextBody[size];
        }
    };
}
