/*
 * Describes a named value grouped under an environment name, with an id, timestamp, firebaseKey
 * and state, and carries it across Android Parcels. writeToParcel and the Parcel constructor
 * handle all seven fields in one fixed order: id, value, timeStamp, name, environmentName,
 * firebaseKey, state.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

public class EnvironmentVariable implements Parcelable {

    /**
     * Parcelable factory; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Creator<EnvironmentVariable> CREATOR = new Creator<EnvironmentVariable>() {
        @Override
        public EnvironmentVariable createFromParcel(Parcel in) {
            return new EnvironmentVariable(in);
        }

        @Override
        public EnvironmentVariable[] newArray(int size) {
            return new EnvironmentVariable[size];
        }
    };
    private int id;
    private String value;
    private long timeStamp;
    private String name;
    private String environmentName;
    private String firebaseKey;
    private String state;

    public EnvironmentVariable() {
    }

    /**
     * Reads must mirror writeToParcel exactly because Parcel keeps no field tags; swapping two
     * string reads would silently exchange their values.
     */
    protected EnvironmentVariable(Parcel in) {
        id = in.readInt();
        value = in.readString();
        timeStamp = in.readLong();
        name = in.readString();
        environmentName = in.readString();
        firebaseKey = in.readString();
        state = in.readString();
    }

    public String getEnvironmentName() {
        return environmentName;
    }

    public String getFirebaseKey() {
        return firebaseKey;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getValue() {
        return value;
    }

    public void setEnvironmentName(String environmentName) {
        this.environmentName = environmentName;
    }

    public void setFirebaseKey(String firebaseKey) {
        this.firebaseKey = firebaseKey;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Shows only name and value; id, timestamp, environment name, key and state are left out.
     */
    @Override
    public String toString() {
        return "EnvironmentVariable{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding a field means appending a write here and a matching read at the same position in the
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(value);
        dest.writeLong(timeStamp);
        dest.writeString(name);
        dest.writeString(environmentName);
        dest.writeString(firebaseKey);
        dest.writeString(state);
    }
}
