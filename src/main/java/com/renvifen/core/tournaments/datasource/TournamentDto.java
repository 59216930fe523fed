/*
 * Holds one tournament as the server sends it: metadata, the player's own entry data, prize tiers
 * and a leaderboard id. Most accessors forward to the metadata or player data. Derived views
 * include the three-score standings summary, the grand prize text, the entry cost the player
 * should be shown and entry or finalization status. Two caches and the fetch timestamp are filled
 * locally after parsing rather than read from the response.
 */
package com.renvifen.core.tournaments.datasource;

import android.text.SpannableStringBuilder;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class for serializing tournament data
 */

public class TournamentDto implements Serializable {

    public ArrayList<Standing> getTierStandings() {
        return standings;
    }

    public PlayerData getPlayerData() {
        return playerData;
    }

    /**
     * One prize tier: rewards plus the rank threshold and rank score the tier uses. Index 0 of the
     * list is treated as the grand prize, 1 as place and 2 as honorable mention.
     */
    public static class Standing implements Serializable {
        @Expose
        private ArrayList<TournamentCommodity> rewards;

        public ArrayList<TournamentCommodity> getRewards() {
            return rewards;
        }

        public int getRankThreshold() {
            return rankThreshold;
        }

        public int getRankScore() {
            return rankScore;
        }

        @Expose
        private int rankThreshold;
        @Expose
        private int rankScore;
    }
    

    public static class PlayerData implements Serializable {
        @Expose
        private int numEntries;

        public int getNumEntries() {
            return numEntries;
        }

        public int getHighScore() {
            return highScore;
        }

        @Expose
        private int highScore;
        @Expose
        private boolean hasFreeEntry;
        @Expose
        private boolean canUseIncentivizedVideo;
    }
  

    public String getId() {
        return tournamentMetadata.getId();
    }

    public String getName() {
        return  tournamentMetadata.getName();
    }

    public String getDescription() {
        return tournamentMetadata.getDescription();
    }

    public Date getStart() {
        return tournamentMetadata.getStart();
    }

    public Date getEnd() {
        return tournamentMetadata.getEnd();
    }

    public Enums.TournamentType getType() {
        return tournamentMetadata.getType();
    }

    /**
     * Built once on first call and reused afterwards. It needs playerData and at least three
     * standing tiers; fewer tiers throw IndexOutOfBoundsException.
     */
    public StandingsDto getStandings() {
        if (standingsDto == null) {
            // Lazy create the standingsDto
            standingsDto = new StandingsDto();
            standingsDto.setPlayerHighScore(playerData.highScore);
            standingsDto.setGrandPrizeScore(standings.get(0).getRankScore());
            standingsDto.setPlaceScore(standings.get(1).getRankScore());
            standingsDto.setHonorableMentionScore(standings.get(2).getRankScore());
        }
        return standingsDto;
    }

    /**
     * True once the player has at least one recorded entry.
     */
    public boolean isReentry() {
        return playerData.numEntries > 0;
    }

    public boolean hasFreeEntry() {
        return playerData.hasFreeEntry;
    }

    public boolean canUseIncentivizedVideo() {
        return playerData.canUseIncentivizedVideo;
    }

    /**
     * Compares now with the end date; a null end date would throw.
     */
    public boolean isExpired() {
        return new Date().after(tournamentMetadata.getEnd());
    }

    public Date getLastEntry() {
        return tournamentMetadata.getLastEntry();
    }

    public String getIconUrl() {
        return tournamentMetadata.getIconUrl();
    }

  

    public List<TournamentCommodity> getEntryCommodities() {
        return tournamentMetadata.getEntryCost();
    }

    /**
     * These three getters read tiers 0, 1 and 2 directly, with the same three-tier requirement as
     * getStandings.
     */
    public List<TournamentCommodity> getGrandPrizes() {
        return standings.get(0).rewards;
    }

    public List<TournamentCommodity> getPlacePrizes() {
        return standings.get(1).rewards;
    }

    public List<TournamentCommodity> getHonorableMentionPrizes() {
        return standings.get(2).rewards;
    }

    /**
     * Transient cache for getGrandPrizeStrings; it is never invalidated, so it reflects the grand
     * prize rewards as first read.
     */
    private transient List<CharSequence> grandPrizeStrings;

    public List<CharSequence> getGrandPrizeStrings() {
        if (grandPrizeStrings == null) {
            grandPrizeStrings = FP.partialMap(TournamentCommodity.AWARD_STRING_FOR_PRIZE_FUNCTION, standings.get(0).rewards);
        }
        return grandPrizeStrings;
    }

    /**
     * Joins the visible grand prize strings with " + ", e.g. "100 coins" and "5 gems" become "100
     * coins + 5 gems". When every grand prize is hidden or there are none, the generic prize
     * string resource is used.
     */
    public CharSequence getPrizeDescription() {
        List<CharSequence> strings = getGrandPrizeStrings();
        CharSequence result;
        if (strings.isEmpty()) {
            result = Res.getString(R.string.tournament_prize_general);
        } else {
            boolean first = true;
            SpannableStringBuilder builder = new SpannableStringBuilder();
            result = builder;
            for (CharSequence entry : strings) {
                if (!first) {
                    builder.append(" + ");
                }
                first = false;
                builder.append(entry);
            }
        }
        return result;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    /**
     * Returns the tournament id, not the leaderboardId field.
     */
    public String getBuddiesLeaderboardId() {
        return tournamentMetadata.getId();
    }


    /**
     * A null last-entry date makes the tournament enterable regardless of its start. Otherwise now
     * must be strictly after start and strictly before the last entry.
     */
    public boolean isEnterable() {
        Date now = new Date();
        return tournamentMetadata.getLastEntry() == null || (now.before(tournamentMetadata.getLastEntry()) && now.after(tournamentMetadata.getStart()));
    }


    /**
     * No cost is shown when the cost list is null or empty, or when the player has a free entry.
     * Otherwise the first cost the inventory can cover wins; if that cost is hidden the result is
     * null. When nothing is affordable, the first visible cost is returned. Example: costs [10
     * gems, 500 coins] with 3 gems and 800 coins gives coins; with 3 gems and 100 coins it gives
     * gems.
     */
    public TournamentCommodity getMyEntryCost() {
        if (tournamentMetadata.getEntryCost() != null && !tournamentMetadata.getEntryCost().isEmpty() && !playerData.hasFreeEntry) {
            TournamentCommodity first = null;
            for (TournamentCommodity cost : tournamentMetadata.getEntryCost()) {
                if (InventoryManager.getQuantity(cost.getKey()) >= cost.getQuantity()) {
                    return cost.isHidden() ? null : cost;
                } else if (first == null && !cost.isHidden()) {
                    first = cost;
                }
            }
            return first;
        } else {
            return null;
        }
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * True when the last fetch happened after the tournament ended, so the data was read once the
     * results were final.
     */
    public boolean isFinalized() {
        return lastUpdated != null && lastUpdated.after(getEnd());
    }

    /**
     * A null cost or a zero quantity both show the "free" string resource; otherwise the cost is
     * rendered like a prize.
     */
    public CharSequence getCostString() {
        TournamentCommodity cost = getMyEntryCost();
        CharSequence result;
        if (cost != null && cost.getQuantity() != 0) {
            result = CommoditySequenceBuilder.getSharedInstance().withCommodities(cost)
                    .withDefaultDrawableColor(Res.getColor(R.color.theme_text_primary_dark)).build();
        } else {
            result = Res.getString(R.string.free);
        }
        return result;
    }

    @Expose
    private PlayerData playerData;
    @Expose
    private ArrayList<Standing> standings;
    @Expose
    private String leaderboardId;
    @Expose
    private TournamentMetadataModel tournamentMetadata;
    /**
     * standingsDto and lastUpdated are not exposed to Gson; they are only set by getStandings and
     * setLastUpdated.
     */
    private StandingsDto standingsDto;
    private Date lastUpdated;
}
