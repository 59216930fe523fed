package com.renvifen.jarcore.chat.model;

import com.google.gson.annotations.Expose;

/**
 *  This object exists solely to be serialized into JSON and sent across the bridge.
 */
public class BridgeChatMessage {

    /**
     * Gson writes only fields marked with Expose, so all three fields are sent.
     */
    @Expose
    private Boolean isSystem;

    @Expose
    private String message;

    @Expose
    private String senderPlayerId;


    /**
     * senderPlayerId must not be null; it is sent as a decimal string, so -1 becomes "-1".
     */
    public BridgeChatMessage(Long senderPlayerId, String message, Boolean isSystem) {
        this.isSystem = isSystem;
        this.message = message;
        this.senderPlayerId = senderPlayerId.toString();
    }
}
