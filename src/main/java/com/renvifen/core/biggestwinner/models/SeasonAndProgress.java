/*
 * Binds a season to a player's progress count and forwards each tier query to the season with that
 * stored count, so the season must be non-null before any of those getters is called. Equality and
 * hashing combine the season's id-based equality with the progress value.
 */
package com.renvifen.core.biggestwinner.models;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class SeasonAndProgress implements Serializable {

    @Expose
    private Season season;

    @Expose
    private int seasonProgress;

    public Season getSeason() {
        return season;
    }

    public int getSeasonProgress() {
        return seasonProgress;
    }

    public int getWinsToNextTier() {
        return season.getWinsToNextTier(seasonProgress);
    }

    public Tier getNextTier() {
        return season.getNextTier(seasonProgress);
    }

    public List<Prize> getPrizesEarned() {
        return season.getPrizesEarned(seasonProgress);
    }

    public Tier getLastPassedTier() {
        return season.getLastPassedTier(seasonProgress);
    }

    public float getTierProgressNormalized() {
        return season.getTierProgressNormalized(seasonProgress);
    }

    public List<Tier> getLockedTiers() {
        return season.getLockedTiers(seasonProgress);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SeasonAndProgress that = (SeasonAndProgress) o;

        if (seasonProgress != that.seasonProgress) return false;

        if (season != null ? !season.equals(that.season) : that.season != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = season != null ? season.hashCode() : 0;
        result = 31 * result + seasonProgress;
        return result;
    }

    /**
     * Changing progress changes equality and the hash code, so an instance held in a hash-based
     * collection has to be removed before this is called.
     */
    public void setSeasonProgress(int seasonProgress) {
        this.seasonProgress = seasonProgress;
    }
}
