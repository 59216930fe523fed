/*
 * MessagePack batch sent to the event endpoint: device token, session, sequence number, build type
 * code and the event list, in @Index order. It has setters only, and toString is the one way to
 * read it back.
 */
package com.cydero.analytics.model;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class MessageDto {

    @Index(0)
    private String deviceToken;
    @Index(1)
    private String session;
    @Index(2)
    private int sequence;
    @Index(3)
    private int buildType;
    /**
     * Starts as an empty list; setEvents keeps the caller's list itself, so later changes to that
     * list also change this batch.
     */
    @Index(4)
    private List<EventDto> eventDtoList = new ArrayList<EventDto>();

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Stores the enum's code, for example AD_HOC becomes 2.
     */
    public void setBuildType(BuildType buildType) {
        this.buildType = buildType.getValue();
    }

    public void setEvents(List<EventDto> eventDtoList) {
        this.eventDtoList = eventDtoList;
    }

    @Override
    public String toString() {
        return "MessageDto{" +
                "deviceToken='" + deviceToken + '\'' +
                ", session='" + session + '\'' +
                ", sequence=" + sequence +
                ", buildType=" + buildType +
                ", eventDtoList=" + eventDtoList +
                '}';
    }

}
