/*
 * An event object with no fields; its class alone is the signal.
 */
package com.renvifen.core.game.manager.events;

public class ConnectionRestoredEvent {
    public ConnectionRestoredEvent() {
    }
}
