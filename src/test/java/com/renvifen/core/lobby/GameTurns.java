package com.renvifen.core.lobby;

import start.Host;

/** Plays the open game screen to its end as a person would: each turn one roll, then the next free row. */
public final class GameTurns {
    private static final String[] ROWS = {"onesrow", "twosrow", "threesrow", "foursrow", "fivesrow", "sixesrow",
            "threeofakindrow", "fourofakindrow", "fullhouserow", "smallstraightrow", "largestraightrow", "fiveofakindrow", "chancerow"};

    private GameTurns() {
    }

    public static void playAll(Host host) {
        playAll(host, 1500);
    }

    /** As {@link #playAll(Host)}, waiting {@code replyMs} after each turn for the other side's reply. */
    public static void playAll(Host host, long replyMs) {
        for (String row : ROWS) {
            host.step("tap id:rollButton");
            host.step("tap id:" + row);
            host.step("tap id:playButton");
            if (replyMs > 0) {
                host.step("wait " + replyMs);
            }
        }
        host.settle(3000);
    }
}
