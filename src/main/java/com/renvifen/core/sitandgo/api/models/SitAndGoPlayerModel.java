/*
 * Records one player's entry in a sit-and-go room: room id, entry date, status, rank, entry count,
 * score, rewards won and the tier played. It implements GameListEntry so the entry can be listed
 * with other games. The overrides report a game-summary entry type and use the entry date as the
 * created date. They also give fixed answers for whose turn it is, the last move and unclaimed
 * rewards.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.home.gamelist.GameListEntry;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class SitAndGoPlayerModel implements GameListEntry, Serializable {

    @Expose
    private String roomId;

    @Expose
    private Date entryDate;

    @Expose
    private Enums.SitAndGoStatus status;

    @Expose
    private int rank;

    @Expose
    private int numEntries;

    @Expose
    private List<Reward> rewardsWon;

    @Expose
    private long score;

    @Expose
    private SitAndGoTierMetadataModel sitAndGoTier;

    public String getRoomId() {
        return roomId;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Enums.SitAndGoStatus getStatus() {
        return status;
    }

    public int getRank() {
        return rank;
    }

    public int getNumEntries() {
        return numEntries;
    }

    public long getScore() {
        return score;
    }

    public Reward getFirstPrizeWon() {
        // Returns only the first reward won. It gives null when the list is null, when it is
        // empty, or when its first element is null; later rewards are never read.
        return rewardsWon != null && !rewardsWon.isEmpty() && rewardsWon.get(0) != null ?  rewardsWon.get(0) : null;
    }

    public SitAndGoTierMetadataModel getSitAndGoTier() {
        return sitAndGoTier;
    }

    @Override
    public boolean isGameOver() {
        // Treats an entry as over when its status is COMPLETED or WAITINGFORPLAYERS. Any other
        // status, including null, gives false.
        return getStatus() == Enums.SitAndGoStatus.COMPLETED || getStatus() == Enums.SitAndGoStatus.WAITINGFORPLAYERS;
    }

    @Override
    public boolean isCompletedWithUnclaimedReward(){
        return false;
    }


    @Override
    public boolean isTheirTurn() {
        return false;
    }

    @Override
    public Date getLastMoveDate() {
        // Always null, so any caller that orders or shows entries by last move date must handle
        // null for these entries.
        return null;
    }

    @Override
    public Date getCreatedDate() {
        return getEntryDate();
    }

    @Override
    public EntryType getEntryType() {
        return EntryType.GameSummary;
    }
}
