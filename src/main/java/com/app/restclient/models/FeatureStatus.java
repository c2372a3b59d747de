/*
 * Holds a free count and an enabled flag for one feature entry and carries both across Parcels,
 * flag first and count second.
 */
package com.app.restclient.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FeatureStatus implements Parcelable {

    public static final Creator<FeatureStatus> CREATOR = new Creator<FeatureStatus>() {
        @Override
        public FeatureStatus createFromParcel(Parcel in) {
            return new FeatureStatus(in);
        }

        @Override
        public FeatureStatus[] newArray(int size) {
            return new FeatureStatus[size];
        }
    };
    private int freeCount;
    private boolean enable;

    public FeatureStatus() {
    }

    /**
     * Reads enable before freeCount, matching writeToParcel; this differs from the field
     * declaration order, so both methods must change together.
     */
    protected FeatureStatus(Parcel in) {
        enable = in.readByte() != 0;
        freeCount = in.readInt();
    }

    public int getFreeCount() {
        return freeCount;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag is stored as byte 1 or 0.
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeInt(freeCount);
    }
}
