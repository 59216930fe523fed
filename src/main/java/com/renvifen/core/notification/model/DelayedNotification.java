/*
 * Holds a notification's title, body and PendingIntent so they can travel inside a Parcel.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, and
 * CREATOR is what Android calls to rebuild instances from a Parcel.
 */
package com.renvifen.core.notification.model;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

public class DelayedNotification implements Parcelable {
    private String title;
    private String body;
    private PendingIntent pendingIntent;

    public DelayedNotification(String title, String body, PendingIntent pendingIntent) {
        this.title = title;
        this.body = body;
        this.pendingIntent = pendingIntent;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(body);
        // Written third, so the Parcel constructor must read it third; the 0 flag asks for no
        // special write options.
        dest.writeParcelable(pendingIntent, 0);
    }

    /**
     * Leaves all three fields null.
     */
    public DelayedNotification() {}

    private DelayedNotification(Parcel in) {
        title = in.readString();
        body = in.readString();
        pendingIntent = in.readParcelable(PendingIntent.class.getClassLoader());
    }

    public static final Parcelable.Creator<DelayedNotification> CREATOR = new Parcelable.Creator<DelayedNotification>() {
        public DelayedNotification createFromParcel(Parcel in) {
            return new DelayedNotification(in);
        }

        public DelayedNotification[] newArray(int size) {
            return new DelayedNotification[size];
        }
    };
}
