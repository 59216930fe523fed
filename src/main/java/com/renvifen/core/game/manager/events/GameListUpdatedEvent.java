/*
 * An event object with no fields; its class alone carries the notification.
 */
package com.renvifen.core.game.manager.events;

public class GameListUpdatedEvent {

    public GameListUpdatedEvent() {
    }
}
