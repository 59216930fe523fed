/*
 * Game model; its nested Builder lets response objects produce a Game.
 */
package com.renvifen.jarcore.game.model;

public class Game {

    public interface Builder {
        public Game build();
    }
}
