/*
 * Holds whether a client update is required, plus its message, title and link, and carries these
 * between Android components as a Parcelable. The fields have only getters; the no-argument
 * constructor leaves the strings null and the flag false, and the only shown code that fills them
 * is the parcel constructor.
 */
package com.renvifen.core.forceUpdate.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class V4ClientUpdateGetResponse implements Parcelable, Serializable {

    private boolean isRequired;
    private String updateMessage = null;
    private String updateTitle = null;
    private String updateUrl = null;

    public V4ClientUpdateGetResponse() {
    }

    public boolean getIsRequired() {
        return isRequired;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as one byte, 1 for true and 0 for false, and the order here (flag,
        // message, title, url) must match the reads in the parcel constructor.
        dest.writeByte((byte) (this.isRequired ? 1 : 0));
        dest.writeString(this.updateMessage);
        dest.writeString(this.updateTitle);
        dest.writeString(this.updateUrl);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; changing one order without
     * the other shifts values into the wrong fields.
     */
    protected V4ClientUpdateGetResponse(Parcel in) {
        this.isRequired = in.readByte() != 0;
        this.updateMessage = in.readString();
        this.updateTitle = in.readString();
        this.updateUrl = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<V4ClientUpdateGetResponse> CREATOR = new Parcelable.Creator<V4ClientUpdateGetResponse>() {
        @Override
        public V4ClientUpdateGetResponse createFromParcel(Parcel source) {
            return new V4ClientUpdateGetResponse(source);
        }

        @Override
        public V4ClientUpdateGetResponse[] newArray(int size) {
            return new V4ClientUpdateGetResponse[size];
        }
    };
}
