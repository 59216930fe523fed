package com.renvifen.core.game.manager.events;

/**
 * Extends Throwable directly, so catch (Exception) blocks do not catch it.
 */
public class UnexpectedConflictResponseException extends Throwable {
    //Thrown when the server returns an unexpected Conflict Response
}
