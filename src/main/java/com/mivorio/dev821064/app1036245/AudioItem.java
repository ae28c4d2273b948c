package com.mivorio.dev821064.app1036245;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The item that an audio service broadcast carries.
 */
public class AudioItem implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
