/*
 * A checked Throwable subclass with no members; it extends Throwable directly, not Exception.
 */
package com.renvifen.core.game.manager.impls;

public class GameConflictException extends Throwable {
}
