/*
 * Holds the result of one HTTP call: status code and timing as strings, the response headers, the
 * body text and its content type. It is Parcelable so it can travel inside a Request, whose
 * writeToParcel nests it with writeParcelable. The five fields are written and read back in one
 * fixed order.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Response implements Parcelable {
    /**
     * responseCode and responseTime are Strings, so any parsing into numbers happens in the
     * caller.
     */
    private String responseCode;
    private String responseTime;
    private List<Header> headerList;
    private String responseBody;
    private String contentType;

    /**
     * A new Response starts with an empty header list, but one rebuilt from a Parcel gets null if
     * a null list was written.
     */
    public Response() {
        headerList = new ArrayList<>();
    }

    public String getContentType() {
        return contentType;
    }

    public List<Header> getHeaderList() {
        return headerList;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setHeaderList(List<Header> headerList) {
        this.headerList = headerList;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // All Parcelable Methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these five values in exactly this order; swapping two
        // writes would, for example, put the body into responseTime.
        dest.writeString(this.responseCode);
        dest.writeString(this.responseTime);
        dest.writeTypedList(this.headerList);
        dest.writeString(this.responseBody);
        dest.writeString(this.contentType);
    }

    protected Response(Parcel in) {
        this.responseCode = in.readString();
        this.responseTime = in.readString();
        this.headerList = in.createTypedArrayList(Header.CREATOR);
        this.responseBody = in.readString();
        this.contentType = in.readString();
    }

    public static final Creator<Response> CREATOR = new Creator<Response>() {
        @Override
        public Response createFromParcel(Parcel source) {
            return new Response(source);
        }

        @Override
        public Response[] newArray(int size) {
            return new Response[size];
        }
    };
}
