/*
 * Result payload of the open request: a session id and the time the user was linked to the game.
 * toString returns only the session id, which may be null.
 */
package com.renvifen.core.util.opens;

import java.util.Date;

public class OpenCreateResponse {


    private String sessionId;

    private Date whenUserLinkedToGame;

    public String getSessionId() {
        return sessionId;
    }

    public Date getWhenUserLinkedToGame() {
        return whenUserLinkedToGame;
    }

    @Override
    public String toString() {
        return sessionId;
    }
}
