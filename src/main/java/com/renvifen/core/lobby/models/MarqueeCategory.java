/*
 * Names the lobby screens a marquee can belong to.
 */
package com.renvifen.core.lobby.models;

public enum MarqueeCategory {

    EventLobby,
    Tournament,
    DmsLobby;

    /**
     * Compares names case-insensitively against every constant; a null category throws
     * NullPointerException from category.name().
     */
    public static boolean contains(MarqueeCategory category) {
        boolean contained = false;
        MarqueeCategory[] categories = MarqueeCategory.values();
        for (MarqueeCategory c : categories) {
            if (c.name().equalsIgnoreCase(category.name())) {
                contained = true;
                break;
            }
        }
        return contained;
    }
}
