/*
 * Holds per-device counters and flags plus a map from string keys to FeatureStatus, and carries
 * them across Android Parcels. writeToParcel writes five scalar fields, then the map size, then
 * each key followed by its FeatureStatus. The Parcel constructor reads in that same order and
 * rebuilds the map entry by entry, so both sides must change together.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Feature implements Parcelable {

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };
    private String deviceId;
    private String referralCode;
    private int totalInstalls;
    private boolean referralEnable;
    private int totalPoints;
    /**
     * Starts as an empty HashMap, so a fresh instance writes size 0 and reads back as an empty
     * map.
     */
    private Map<String, FeatureStatus> featureStatusMap = new HashMap<>();

    public Feature() {
    }

    protected Feature(Parcel in) {
        deviceId = in.readString();
        referralCode = in.readString();
        totalInstalls = in.readInt();
        // The boolean travels as one byte; any nonzero byte reads back as true.
        referralEnable = in.readByte() != 0;
        totalPoints = in.readInt();
        // The size prefix tells the loop how many key/value pairs follow; with 2 entries it reads
        // key, status, key, status.
        int size = in.readInt();
        featureStatusMap = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            FeatureStatus value = in.readParcelable(FeatureStatus.class.getClassLoader());
            featureStatusMap.put(key, value);
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, FeatureStatus> getFeatureStatusMap() {
        return featureStatusMap;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public int getTotalInstalls() {
        return totalInstalls;
    }

    public int getTotalPoints() {
        return totalPoints;
    }

    public boolean isReferralEnable() {
        return referralEnable;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFeatureStatusMap(Map<String, FeatureStatus> featureStatusMap) {
        this.featureStatusMap = featureStatusMap;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public void setReferralEnable(boolean referralEnable) {
        this.referralEnable = referralEnable;
    }

    public void setTotalInstalls(int totalInstalls) {
        this.totalInstalls = totalInstalls;
    }

    public void setTotalPoints(int totalPoints) {
        this.totalPoints = totalPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeString(referralCode);
        dest.writeInt(totalInstalls);
        dest.writeByte((byte) (referralEnable ? 1 : 0));
        dest.writeInt(totalPoints);
        // featureStatusMap must be non-null here since its size is written first; HashMap
        // iteration order is unspecified, so entries may be written in any order, which the
        // rebuilt map does not depend on.
        dest.writeInt(featureStatusMap.size());
        for (Map.Entry<String, FeatureStatus> entry : featureStatusMap.entrySet()) {
            dest.writeString(entry.getKey());
            // writeParcelable stores the class name and then calls FeatureStatus.writeToParcel,
            // matching readParcelable with FeatureStatus's class loader in the constructor.
            dest.writeParcelable(entry.getValue(), flags);
        }
    }
}
