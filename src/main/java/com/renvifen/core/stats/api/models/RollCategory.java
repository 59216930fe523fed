/*
 * Serializable count of how many times one scoring category was played.
 */
package com.renvifen.core.stats.api.models;

import java.io.Serializable;

public class RollCategory implements Serializable {
    private int timesPlayed;

    public int getTimesPlayed() {
        return timesPlayed;
    }
}
