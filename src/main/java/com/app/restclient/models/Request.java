/*
 * Holds one saved HTTP request: URL, method, header and query parameter lists, fields for a text,
 * file and form body, the received Response, a Notification, and bookkeeping strings and stamps.
 * The no-argument constructor sets value to "Request" and both lists to empty ArrayLists. The
 * Parcel constructor instead takes whatever was written, including null lists. writeToParcel and
 * the protected constructor must stay in step: sixteen values in one fixed order, read back
 * through CREATOR.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.app.restclient.interfaces.LocalHelper;

import java.util.ArrayList;
import java.util.List;

public class Request implements Parcelable, LocalHelper {
    private String value;
    private int id;
    private String timestamp;
    /**
     * timestamp is a String while collectionTimestamp is a separate long, and both are written to
     * the Parcel.
     */
    private long collectionTimestamp;
    private String url;
    private String method;
    private List<Header> headerList;
    /**
     * Query parameters reuse the Header type, so both lists are parcelled through Header.CREATOR.
     */
    private List<Header> queryParameters;
    private TextBody textBody;
    private FileBody fileBody;
    private FormBody formBody;
    private Response response;
    private Notification notification;
    private String state;
    private String firebaseKey;
    private String requestName;

    /**
     * Gives callers non-null lists they can add to right away; calling setHeaderList or
     * setQueryParameters with null undoes that.
     */
    public Request() {
        this.value = "Request";
        headerList = new ArrayList<>();
        queryParameters = new ArrayList<>();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public long getCollectionTimestamp() {
        return collectionTimestamp;
    }

    public void setCollectionTimestamp(long collectionTimestamp) {
        this.collectionTimestamp = collectionTimestamp;
    }

    public List<Header> getQueryParameters() {
        return queryParameters;
    }

    public void setQueryParameters(List<Header> queryParameters) {
        this.queryParameters = queryParameters;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public FileBody getFileBody() {
        return fileBody;
    }

    public void setFileBody(FileBody fileBody) {
        this.fileBody = fileBody;
    }

    public FormBody getFormBody() {
        return formBody;
    }

    public void setFormBody(FormBody formBody) {
        this.formBody = formBody;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    public TextBody getTextBody() {
        return textBody;
    }

    public void setTextBody(TextBody textBody) {
        this.textBody = textBody;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<Header> getHeaderList() {
        return headerList;
    }

    public void setHeaderList(List<Header> headerList) {
        this.headerList = headerList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public String getRequestName() { return requestName; }

    public void setRequestName(String requestName) { this.requestName = requestName; }

    /**
     * Leaves out value, collectionTimestamp, response, notification, state, firebaseKey and
     * requestName, so log output shows only the request definition.
     */
    @Override
    public String toString() {
        return "Request{" +
                "id=" + id +
                ", timestamp='" + timestamp + '\'' +
                ", url='" + url + '\'' +
                ", method='" + method + '\'' +
                ", headerList=" + headerList +
                ", queryParameters=" + queryParameters +
                ", textBody=" + textBody +
                ", fileBody=" + fileBody +
                ", formBody=" + formBody +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /* All Parcelable Write */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The read order in the Parcel constructor must match this write order exactly; a field
        // added in one place but not the other shifts every later read, such as an int being read
        // where a string was written.
        dest.writeString(this.value);
        dest.writeInt(this.id);
        dest.writeString(this.timestamp);
        dest.writeLong(this.collectionTimestamp);
        dest.writeString(this.url);
        dest.writeString(this.method);
        // writeTypedList writes a length of -1 for a null list, and createTypedArrayList turns
        // that back into null, not an empty list.
        dest.writeTypedList(this.headerList);
        dest.writeTypedList(this.queryParameters);
        // writeParcelable records the class name before the object and writes a null name for a
        // null body, so readParcelable returns null for an absent text, file or form body,
        // response or notification.
        dest.writeParcelable(this.textBody, flags);
        dest.writeParcelable(this.fileBody, flags);
        dest.writeParcelable(this.formBody, flags);
        dest.writeParcelable(this.response, flags);
        dest.writeParcelable(this.notification, flags);
        dest.writeString(this.state);
        dest.writeString(this.firebaseKey);
        dest.writeString(this.requestName);
    }

    /* All Parcelable Read */
    protected Request(Parcel in) {
        // Each readParcelable gets the class loader of the type it expects, so the class named in
        // the Parcel can be found when it is unmarshalled.
        this.value = in.readString();
        this.id = in.readInt();
        this.timestamp = in.readString();
        this.collectionTimestamp = in.readLong();
        this.url = in.readString();
        this.method = in.readString();
        this.headerList = in.createTypedArrayList(Header.CREATOR);
        this.queryParameters = in.createTypedArrayList(Header.CREATOR);
        this.textBody = in.readParcelable(TextBody.class.getClassLoader());
        this.fileBody = in.readParcelable(FileBody.class.getClassLoader());
        this.formBody = in.readParcelable(FormBody.class.getClassLoader());
        this.response = in.readParcelable(Response.class.getClassLoader());
        this.notification = in.readParcelable(Notification.class.getClassLoader());
        this.state = in.readString();
        this.firebaseKey = in.readString();
        this.requestName = in.readString();
    }

    /* CREATOR for Parcelable */
    public static final Creator<Request> CREATOR = new Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
