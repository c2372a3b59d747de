/*
 * Holds one entry of a form body: a key, a value, a type and a path, plus a Uri, two TextWatcher
 * objects and an ErrorHelper that live only in memory. Only key, value, type and path travel
 * through a Parcel: writeToParcel writes them, and the protected constructor that CREATOR calls
 * reads them back in the same order. After a Parcel round trip the uri, both watchers and
 * errorHelper are null until they are set again.
 */
package com.app.restclient.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextWatcher;

import com.app.restclient.interfaces.ErrorHelper;
import com.google.gson.annotations.Expose;

public class PostFormData implements Parcelable {
    private String key;
    private String value;
    private String type;
    private String path;
    /**
     * transient keeps this field out of Gson output by default, and the Expose flags also exclude
     * it when Gson is set to honour only exposed fields.
     */
    @Expose(deserialize = false, serialize = false)
    private transient Uri uri;
    private TextWatcher keyTextWatcher;
    private TextWatcher valueTextWatcher;
    private ErrorHelper errorHelper;

    public PostFormData() {
        // Empty Constructor
    }

    public ErrorHelper getErrorHelper() {
        return this.errorHelper;
    }

    public String getKey() {
        return key;
    }

    public TextWatcher getKeyTextWatcher() {
        return keyTextWatcher;
    }

    public String getPath() {
        return path;
    }

    public String getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public String getValue() {
        return value;
    }

    public TextWatcher getValueTextWatcher() {
        return valueTextWatcher;
    }

    public void setErrorHelper(ErrorHelper errorHelper) {
        this.errorHelper = errorHelper;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyTextWatcher(TextWatcher keyTextWatcher) {
        this.keyTextWatcher = keyTextWatcher;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueTextWatcher(TextWatcher valueTextWatcher) {
        this.valueTextWatcher = valueTextWatcher;
    }

    @Override
    public int describeContents() {
        // 0 means none of the parcelled fields is a file descriptor.
        return 0;
    }

    // All Parcelable
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order fixes the read order in the Parcel constructor, so a new field has to
        // go in at the same position in both.
        dest.writeString(this.key);
        dest.writeString(this.value);
        dest.writeString(this.type);
        dest.writeString(this.path);
    }

    /**
     * Reads the four strings in the order writeToParcel wrote them, so uri, the watchers and
     * errorHelper stay null here.
     */
    protected PostFormData(Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.type = in.readString();
        this.path = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel, and
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Creator<PostFormData> CREATOR = new Creator<PostFormData>() {
        @Override
        public PostFormData createFromParcel(Parcel source) {
            return new PostFormData(source);
        }

        @Override
        public PostFormData[] newArray(int size) {
            return new PostFormData[size];
        }
    };

}
