/*
 * Pairs a bodyType string with a list of PostFormData entries and carries both across Parcels, the
 * string first and the list second.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FormBody implements Parcelable {
    public static final Creator<FormBody> CREATOR = new Creator<FormBody>() {
        @Override
        public FormBody createFromParcel(Parcel in) {
            return new FormBody(in);
        }

        @Override
        public FormBody[] newArray(int size) {
            return new FormBody[size];
        }
    };
    private String bodyType;
    /**
     * Initialized empty, so a fresh FormBody writes an empty list instead of failing on a missing
     * one.
     */
    private List<PostFormData> formDataList = new ArrayList<>();

    public FormBody() {
    }

    protected FormBody(Parcel in) {
        bodyType = in.readString();
        // Assigns a new list inline and fills it; each element is rebuilt with PostFormData's
        // class loader, so elements must be values Parcel.writeValue can write.
        in.readList(formDataList = new ArrayList<>(), PostFormData.class.getClassLoader());
    }

    public String getBodyType() {
        return bodyType;
    }

    public List<PostFormData> getFormDataList() {
        return formDataList;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    public void setFormDataList(List<PostFormData> formDataList) {
        this.formDataList = formDataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bodyType);
        // writeList writes each element with writeValue, which tags its type; readList uses that
        // tag to rebuild the element.
        dest.writeList(formDataList);
    }
}
