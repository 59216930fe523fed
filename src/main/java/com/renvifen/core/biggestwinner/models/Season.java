/*
 * Describes one season with its date range, a list of tiers each unlocked at a cumulative win
 * threshold, and rank prizes. Callers pass a progress count, and the tier helpers find the last
 * tier reached and the next one ahead, then derive wins remaining and the fraction done inside the
 * current tier. Equality and hashing use the season id only.
 */
package com.renvifen.core.biggestwinner.models;

import com.android.internal.util.Predicate;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Season implements Serializable {

    @Expose
    private String seasonId;

    @Expose
    private Date startDate;

    @Expose
    private Date endDate;

    @Expose
    private List<Tier> tiers;

    @Expose
    private List<RankPrize> rankPrizes;

    public String getSeasonId() {
        return seasonId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public List<Tier> getTiers() {
        return tiers;
    }

    public List<RankPrize> getRankPrizes() {
        return rankPrizes;
    }

    /**
     * Matches the tier by threshold equality and returns the entry just before it; returns null
     * for the first tier or a tier not in the list.
     */
    public Tier getTierBefore(Tier tier) {
        for(int i = 0; i < tiers.size(); i++) {
            if(tiers.get(i).equals(tier)) {
                if(i != 0) {
                    return tiers.get(i - 1);
                }
                else {
                    break;
                }
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Season season = (Season) o;

        if (seasonId != null ? !seasonId.equals(season.seasonId) : season.seasonId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return seasonId != null ? seasonId.hashCode() : 0;
    }

    /**
     * Keeps the last tier in list order whose threshold is at most seasonProgress; with thresholds
     * 10, 25, 50 and progress 30 this is the 25 tier, and below 10 it is null.
     */
    public Tier getLastPassedTier(int seasonProgress) {
        Tier lastPassedtier = null;
        for(Tier tier : getTiers()) {
            if(tier.getThreshold() <= seasonProgress) {
                lastPassedtier = tier;
            }
        }
        return lastPassedtier;
    }

    /**
     * Progress since the last passed tier, or since zero if none; progress 30 over thresholds 10,
     * 25, 50 gives 5.
     */
    public int getTierProgress(int seasonProgress) {
        Tier lastPassedTier = getLastPassedTier(seasonProgress);
        return seasonProgress - (lastPassedTier != null ? lastPassedTier.getThreshold() : 0);
    }

    /**
     * Band width of a tier: 50 after 25 gives 25; the first tier measures from zero.
     */
    public int getMarginalWinsInTier(Tier tier) {
        Tier tierBefore = getTierBefore(tier);
        return tier.getThreshold() - (tierBefore != null ? tierBefore.getThreshold() : 0);
    }

    /**
     * Returns 0 once progress reaches every threshold; progress 30 gives 50 - 30 = 20.
     */
    public int getWinsToNextTier(int seasonProgress) {
        for(Tier tier : getTiers()) {
            if(tier.getThreshold() > seasonProgress) {
                return tier.getThreshold() - seasonProgress;
            }
        }

        return 0;
    }

    public Tier getNextTier(int seasonProgress) {
        for(Tier tier : getTiers()) {
            if(tier.getThreshold() > seasonProgress) {
                return tier;
            }
        }
        return null;
    }

    /**
     * At progress 30 this is 5 / 25 = 0.2; past the last tier it returns 0, not 1.
     */
    public float getTierProgressNormalized(int seasonProgress) {
        Tier nextTier = getNextTier(seasonProgress);
        return nextTier != null ? (float) getTierProgress(seasonProgress) / getMarginalWinsInTier(nextTier) : 0;
    }

    /**
     * Only the last passed tier's prizes, not earlier tiers'; an empty list when none is passed.
     */
    public List<Prize> getPrizesEarned(int seasonProgress) {
        Tier lastPassedTier = getLastPassedTier(seasonProgress);
        return lastPassedTier != null ? lastPassedTier.getPrizes() : new ArrayList<Prize>();
    }

    public List<Tier> getLockedTiers(final int seasonProgress) {
        return filter(getTiers(), new Predicate<Tier>() {
            @Override
            public boolean apply(Tier type) {
                return type.getThreshold() > seasonProgress;
            }
        });
    }

    private <T> List<T> filter(List<T> target, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (target != null) {
            for (T element : target) {
                if (predicate.apply(element)) {
                    result.add(element);
                }
            }
        }
        return result;
    }

    public boolean occurredDuringSeason(Date game_ended) {
        // Both bounds are exclusive, so a date exactly at start or end counts as outside the
        // season.
        return game_ended != null && game_ended.after(getStartDate()) && game_ended.before(getEndDate());
    }
}
