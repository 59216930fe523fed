/*
 * Describes one tournament as the server sends it: identity, game, timing, type and status, entry
 * costs, prize tiers, the player's standings and entry flags. Beyond plain accessors it derives
 * three answers from these fields: whether entry is still open, whether the tournament has ended,
 * and what the next entry costs this player. The two time checks compare against the device clock
 * at call time. Their answers can therefore change as time passes without any field changing.
 */
package com.renvifen.core.modules.tournaments.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.Enums;

import java.util.Date;

public class TournamentDto {
    @Expose
    private String id;

    @Expose
    private Enums.Games game;

    @Expose
    private String name;

    /**
     * start and end are java.util.Date values; end is what isExpired compares against.
     */
    @Expose
    private Date start;

    @Expose
    private Date end;

    @Expose
    private Enums.TournamentType type; // enum

    @Expose
    private Enums.TournamentStatus status; // enum

    /**
     * Cost of a first entry; getMyEntryCost returns it when the player has neither a free entry
     * nor the re-entry flag.
     */
    @Expose
    private int firstEntryCost;

    @Expose
    private boolean allowMultipleEntries;

    /**
     * Cost that getMyEntryCost returns when isReentry is set and no free entry applies.
     */
    @Expose
    private int reentryCost;

    @Expose
    private int grandPrize;

    @Expose
    private int placeRank;

    @Expose
    private int placePrize;

    @Expose
    private int honorableMentionRank;

    @Expose
    private int honorableMentionPrize;

    /**
     * This player's standing thresholds in the tournament; null when the reply omits them.
     */
    @Expose
    private StandingsDto standings;

    /**
     * Marks the player's next entry as a re-entry, which makes getMyEntryCost choose reentryCost
     * over firstEntryCost.
     */
    @Expose
    private boolean isReentry;

    /**
     * When true, getMyEntryCost returns 0 and ignores both entry costs.
     */
    @Expose
    private boolean hasFreeEntry;

    @Expose
    private int promoId;

    /**
     * Cut-off for new entries, separate from end; isEnterable compares against this field, not
     * against end.
     */
    @Expose
    private Date lastEntry;

    public Date getLastEntry() {
        return lastEntry;
    }

    public void setLastEntry(Date lastEntry) {
        this.lastEntry = lastEntry;
    }

    /**
     * True while the current time is strictly before lastEntry, so at exactly lastEntry it is
     * already false. lastEntry must be set, since Date.before throws a NullPointerException on
     * null.
     */
    public boolean isEnterable() {
        Date now = new Date();
        return now.before(lastEntry);
    }

    /**
     * True once the current time is strictly after end, so an instant equal to end still counts as
     * running. end must be non-null, or Date.after throws.
     */
    public boolean isExpired() {
        Date now = new Date();
        return now.after(end);
    }

    /**
     * Chooses the cost in priority order: a free entry wins first, then the re-entry flag picks
     * between the two costs. Example: with firstEntryCost 100, reentryCost 50 and isReentry true,
     * the result is 50. Setting hasFreeEntry as well makes it 0.
     */
    public int getMyEntryCost() {
        if (hasFreeEntry) {
            return 0;
        }
        return isReentry ? reentryCost : firstEntryCost;
    }

    public String getId() {
        return id;
    }

    public Enums.Games getGame() {
        return game;
    }

    public String getName() {
        return name;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public Enums.TournamentType getType() {
        return type;
    }

    public Enums.TournamentStatus getStatus() {
        return status;
    }

    public int getFirstEntryCost() {
        return firstEntryCost;
    }

    public boolean isAllowMultipleEntries() {
        return allowMultipleEntries;
    }

    public int getReentryCost() {
        return reentryCost;
    }

    public int getGrandPrize() {
        return grandPrize;
    }

    public int getPlaceRank() {
        return placeRank;
    }

    public int getPlacePrize() {
        return placePrize;
    }

    public int getHonorableMentionRank() {
        return honorableMentionRank;
    }

    public int getHonorableMentionPrize() {
        return honorableMentionPrize;
    }

    public StandingsDto getStandings() {
        return standings;
    }

    public boolean isReentry() {
        return isReentry;
    }

    public boolean hasFreeEntry() {
        return hasFreeEntry;
    }
    public int getPromoId() {
        return promoId;
    }
    public void setId(String id) {
        this.id = id;
    }

    public void setGame(Enums.Games game) {
        this.game = game;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setType(Enums.TournamentType type) {
        this.type = type;
    }

    public void setStatus(Enums.TournamentStatus status) {
        this.status = status;
    }

    public void setFirstEntryCost(int firstEntryCost) {
        this.firstEntryCost = firstEntryCost;
    }

    public void setAllowMultipleEntries(boolean allowMultipleEntries) {
        this.allowMultipleEntries = allowMultipleEntries;
    }

    public void setReentryCost(int reentryCost) {
        this.reentryCost = reentryCost;
    }

    public void setGrandPrize(int grandPrize) {
        this.grandPrize = grandPrize;
    }

    public void setPlaceRank(int placeRank) {
        this.placeRank = placeRank;
    }

    public void setPlacePrize(int placePrize) {
        this.placePrize = placePrize;
    }

    public void setHonorableMentionRank(int honorableMentionRank) {
        this.honorableMentionRank = honorableMentionRank;
    }

    public void setHonorableMentionPrize(int honorableMentionPrize) {
        this.honorableMentionPrize = honorableMentionPrize;
    }

    /**
     * Writes the isReentry field that getMyEntryCost and isReentry() read.
     */
    public void setReentry(boolean reentry) {
        isReentry = reentry;
    }

    public void setHasFreeEntry(boolean hasFreeEntry) {
        this.hasFreeEntry = hasFreeEntry;
    }

    public void setStandings(StandingsDto standings) {
        this.standings = standings;
    }
}
