/*
 * A Parcelable holding one scheme type string: writeToParcel writes it and CREATOR reads it back,
 * so the two must stay in step if fields are added.
 */
package app.core2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * DRM initialization data of a format, named by its scheme type.
 */
public final class DrmData implements Parcelable {
    public static final Creator<DrmData> CREATOR = new Creator<DrmData>() {
        @Override
        public DrmData createFromParcel(Parcel in) {
            return new DrmData(in.readString());
        }

        @Override
        public DrmData[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new DrmData[size];
        }
    };

    public final String schemeType;

    public DrmData(String schemeType) {
        this.schemeType = schemeType;
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schemeType);
    }
}
