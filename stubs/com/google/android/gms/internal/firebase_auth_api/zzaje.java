// Stand-in for a Firebase Auth parcelable that a second-factor credential carries: one string
// value, written and read as such.
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

public class zzaje implements Parcelable {

  public static final Parcelable.Creator<zzaje> CREATOR = new Parcelable.Creator<zzaje>() {
    @Override
    public zzaje createFromParcel(Parcel parcel) {
      return new zzaje(parcel.readString());
    }

    @Override
    public zzaje[] newArray(int size) {
      return new zzaje[size];
    }
  };

  public final String value;

  public zzaje(String value) {
    this.value = value;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(value);
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
