/*
 * Names three server groups, each holding a private integer code.
 */
package com.renvifen.core.api.enums;

public enum ServerAffinity {
    USERS(1),
    GAMES(2),
    BATCH(3);

    private int value;

    private ServerAffinity(int value){
        this.value = value;
    }
}
