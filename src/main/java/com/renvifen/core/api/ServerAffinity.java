/*
 * Names two server groups, USERS and GAMES, with integer codes 1 and 2.
 */
package com.renvifen.core.api;

public enum  ServerAffinity {
    USERS(1),
    GAMES(2);

    private int value;
    private ServerAffinity(int value){
        this.value = value;
    }
}
