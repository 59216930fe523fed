/*
 * An event that carries only one game's id, in a public field.
 */
package com.renvifen.core.game.manager.events;

public class GameUpdatedEvent {
    public String gameId;

    public GameUpdatedEvent(String gameId) {
        this.gameId = gameId;
    }
}
