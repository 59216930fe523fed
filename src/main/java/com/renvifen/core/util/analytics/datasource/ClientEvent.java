/*
 * Holds one named analytics event with its context string and the time it was built. Ordering
 * compares those timestamps, so sorting puts older events first.
 */
package com.renvifen.core.util.analytics.datasource;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class ClientEvent implements Comparable<ClientEvent>
{
    private static final String TAG = ClientEvent.class.getCanonicalName();

    @Expose
    String name;
    @Expose
    String context;
    @Expose
    Date date;

    /**
     * The date is taken when the event is constructed, not when it is sent.
     */
    public ClientEvent(String name, String context) {
        this.name = name;
        this.context = context;
        this.date = new Date();
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public int compareTo(ClientEvent another) {
        return date.compareTo(another.date);
    }
}
