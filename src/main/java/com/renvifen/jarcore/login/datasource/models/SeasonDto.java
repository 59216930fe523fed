package com.renvifen.jarcore.login.datasource.models;

import java.io.Serializable;

/**
 *
 * A parent that holds both the Player (season) and the SeasonInfo
 * for the current season
 *
 */
public abstract class SeasonDto implements Serializable{

    /**
     * Subclasses decide where the player and the season info come from.
     */
    public abstract SeasonPlayerDto getPlayer();

    public abstract SeasonInfoDto getSeason();

}
