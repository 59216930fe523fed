package com.renvifen.core.game.manager.impls;

/**
 * Subclass of GameConflictException so the logging event is usefully distinct
 */
public class WrongGameConflictException extends GameConflictException {}
