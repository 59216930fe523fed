/*
 * A ranked season's details and its tiers, with lookups that place a rank among them. Tier order
 * matters: the last tier is treated as master and the one before it as the last non-master tier.
 * Positions travel as two-element {tier, level} arrays. getTierAndLevel gives the highest reached
 * position and getNextTierAndLevel the first unreached one. getLevel and getIconResId turn a
 * position into a Level or a drawable resource.
 */
package com.renvifen.core.rankedplay.models;

import com.android.internal.util.Predicate;
import com.cydero.functional.FP;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Season implements Serializable {
    private String name;
    private String seasonKey;
    private Date startDate;
    private Date endDate;
    private int forfeitTimeMinutes;
    private CommodityKey topRankFrameCommodityKey;
    private List<Tier> tiers;
    private String backgroundImageUrl;
    private String bannerSubtitle;
    private int maxOpenGames;

    public String getName() {
        return name;
    }

    public String getSeasonKey() {
        return seasonKey;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public int getForfeitTimeMinutes() {
        return forfeitTimeMinutes;
    }

    public CommodityKey getTopRankFrameCommodityKey() {
        return topRankFrameCommodityKey;
    }

    public List<Tier> getTiers() {
        return tiers;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getBannerSubtitle() {
        return bannerSubtitle;
    }

    /**
     * False without an end date; otherwise true once the end date lies before now.
     */
    public boolean hasExpired() {
        return endDate != null && endDate.before(new Date());
    }

    public int getMaxOpenGames() {
        return maxOpenGames;
    }

    /**
     * Takes the last tier the rank reaches, then the last level in that tier it reaches. Each
     * index stays 0 when nothing matches, so a rank below every threshold maps to {0, 0}. E.g.
     * tier win thresholds of 0, 10 and 20 with 15 wins give tier 1.
     */
    public int[] getTierAndLevel(Rank rank) {
        int tier = 0;
        int level = 0;
        List<Tier> tierList = getTiers();
        for (int i = 0; i < tierList.size(); i++) {
            Tier tierCandidate = tierList.get(i);
            if (tierCandidate.hasReached(rank)) {
                tier = i;
            }
        }

        List<Level> levels = getTiers().get(tier).getLevels();
        for (int i = 0; i < levels.size(); i++) {
            Level levelCandidate = levels.get(i);
            if (levelCandidate.hasReached(rank)) {
                level = i;
            }
        }

        return new int[]{tier, level};
    }

    /**
     * Scans every tier's levels in list order and returns the first level the rank hasn't reached,
     * or null when all are reached. It ignores tier thresholds.
     */
    public int[] getNextTierAndLevel(Rank rank) {
        List<Tier> tierList = getTiers();
        for (int i = 0; i < tierList.size(); i++) {
            Tier tierCandidate = tierList.get(i);
            List<Level> levels = tierCandidate.getLevels();
            for (int j = 0; j < levels.size(); j++) {
                Level levelCandidate = levels.get(j);
                if (!levelCandidate.hasReached(rank)) {
                    return new int[]{i, j};
                }
            }
        }

        return null;
    }

    public Tier getLastNonMasterTier() {
        List<Tier> tierList = getTiers();
        // Second-to-last tier; the list needs at least two tiers.
        return tierList.get(tierList.size() - 2);
    }

    /**
     * Matches prizes in the vanity frames category; getMasterFrameCommodityKey uses it to find the
     * master frame.
     */
    public static final Predicate<Prize> VANITY_FRAME_PREDICATE = new Predicate<Prize>() {
        @Override
        public boolean apply(Prize prize) {
            return prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityFrames);
        }
    };
    /**
     * Built on first use. Each row is a tier index and each column a level index.
     */
    private static List<int[]> icons;

    /**
     * Rows follow tier order. The last row has one entry, so level 0 is the only valid level for
     * that tier.
     */
    private static List<int[]> getIconList() {
        if (icons == null) {
            icons = new ArrayList<>();
            icons.add(new int[]{R.drawable.ranked_play_tier_bronze_1, R.drawable.ranked_play_tier_bronze_2, R.drawable.ranked_play_tier_bronze_3, R.drawable.ranked_play_tier_bronze_4, R.drawable.ranked_play_tier_bronze_5, R.drawable.ranked_play_tier_bronze_6});
            icons.add(new int[]{R.drawable.ranked_play_tier_silver_1, R.drawable.ranked_play_tier_silver_2, R.drawable.ranked_play_tier_silver_3, R.drawable.ranked_play_tier_silver_4, R.drawable.ranked_play_tier_silver_5, R.drawable.ranked_play_tier_silver_6});
            icons.add(new int[]{R.drawable.ranked_play_tier_gold_1, R.drawable.ranked_play_tier_gold_2, R.drawable.ranked_play_tier_gold_3, R.drawable.ranked_play_tier_gold_4, R.drawable.ranked_play_tier_gold_5, R.drawable.ranked_play_tier_gold_6});
            icons.add(new int[]{R.drawable.ranked_play_tier_emerald_1, R.drawable.ranked_play_tier_emerald_2, R.drawable.ranked_play_tier_emerald_3, R.drawable.ranked_play_tier_emerald_4, R.drawable.ranked_play_tier_emerald_5, R.drawable.ranked_play_tier_emerald_6});
            icons.add(new int[]{R.drawable.ranked_play_tier_master});
        }

        return icons;
    }

    public static int getIconResId(int currentTier, int levelTier) {
        // An index beyond the table throws an out-of-bounds exception.
        return getIconList().get(currentTier)[levelTier];
    }

    public Level getLevel(int[] tierAndLevel) {
        // A null position gives null, so getLevel(getNextTierAndLevel(rank)) is null once every
        // level is reached.
        if (tierAndLevel != null) {
            return getTiers().get(tierAndLevel[0]).getLevels().get(tierAndLevel[1]);
        } else {
            return null;
        }
    }

    public Tier getTier(Rank rank) {
        // The tier at the highest position the rank has reached.
        int[] tierAndLevel = getTierAndLevel(rank);
        return getTiers().get(tierAndLevel[0]);
    }

    public Tier getMasterTier() {
        // Last tier in the list.
        return getTiers().get(getTiers().size() - 1);
    }

    /**
     * True when the rank's wins equal the win threshold of any level in any tier; streaks are not
     * checked.
     */
    public boolean justArrived(Rank playerRank) {
        for (Tier tier : getTiers()) {
            for (Level level : tier.getLevels()) {
                Threshold threshold = level.getThresholdRewards().getThreshold();
                if (playerRank.getWins() == threshold.getWins()) {
                    return true;
                }
            }
        }

        return false;
    }

    public CommodityKey getMasterFrameCommodityKey() {
        // Searches the master tier's threshold rewards for a vanity frame; null when none is
        // found.
        List<Prize> rewards = tiers.get(tiers.size() - 1).getTierThresholdReward().getRewards();
        Prize prize = FP.find(VANITY_FRAME_PREDICATE, rewards);
        return (prize != null) ? prize.getCommodityKey() : null;
    }
}
