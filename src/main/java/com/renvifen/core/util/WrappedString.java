package com.renvifen.core.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A typed wrapper around one string key. Two wrappers of the same class and key are equal; the
 * parcel holds only the key, so each subclass's CREATOR reads it back with one readString.
 */
public abstract class WrappedString implements Parcelable {
    private final String key;

    protected WrappedString(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        WrappedString other = (WrappedString) o;
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
    }
}
