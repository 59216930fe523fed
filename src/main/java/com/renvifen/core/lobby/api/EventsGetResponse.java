/*
 * Serializable holder for the event lobby payload: marquee list, event list and a version string.
 */
package com.renvifen.core.lobby.api;

import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.lobby.models.Marquee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventsGetResponse implements Serializable
{
    List<Marquee> marquees;
    List<Event> events;
    String version;

    public List<Marquee> getMarquees()
    {
        // A missing list yields a new empty list on each call, so adding to it never changes this
        // response.
        return marquees != null ? marquees : new ArrayList<Marquee>();
    }

    public List<Event> getEvents()
    {
        return events != null ? events : new ArrayList<Event>();
    }

    public String getVersion()
    {
        return version;
    }
}
