/*
 * Describes one tier: id, name, icon URL, description, entry cost as a commodity key and quantity,
 * rank reward brackets, player limit and free entries. getGrandPrize and getGrandPrizes both read
 * the first RankReward in the list and treat it as the top bracket. They return null when there is
 * no bracket.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SitAndGoTierMetadataModel implements Serializable{

    @Expose
    private int tierId;

    @Expose
    private String tierName;

    @Expose
    private String tierIconUrl;

    @Expose
    private String tierDescription;

    @Expose
    private CommodityKey entryCommodityKey;

    @Expose
    private int entryCommodityQuantity;

    @Expose
    private List<RankReward> rankRewards;

    @Expose
    private int maxPlayers;

    @Expose
    private int numFreeEntries;

    public int getTierId() {
        return tierId;
    }

    public String getTierName() {
        return tierName;
    }

    public String getTierDescription() {
        return tierDescription;
    }

    public CommodityKey getEntryCommodityKey() {
        return entryCommodityKey;
    }

    public int getEntryCommodityQuantity() {
        return entryCommodityQuantity;
    }

    public int getNumFreeEntries() {
        return numFreeEntries;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public List<RankReward> getRankRewards() {
        // A null list yields a new empty list, so getGrandPrize and getGrandPrizes can call size()
        // without a null check.
        return rankRewards != null ? rankRewards : new ArrayList<RankReward>();
    }

    public String getTierIconUrl() {
        return tierIconUrl;
    }

    public Reward getGrandPrize(){
        // Example: with no brackets the result is null. A first bracket holding rewards [A, B]
        // gives A, and a first bracket with an empty reward list gives null.
        return getRankRewards().size() > 0 ? getRankRewards().get(0).getRewards() == null ? null: getRankRewards().get(0).getRewards().size() > 0 ? getRankRewards().get(0).getRewards().get(0) : null : null;
    }

    public List<Reward> getGrandPrizes(){
        // Returns the first bracket's whole reward list, or null when there are no brackets.
        // Because RankReward.getRewards swaps null for an empty list, a bracket without rewards
        // comes back as an empty list.
        return getRankRewards().size() > 0 ? getRankRewards().get(0).getRewards() == null ? null : getRankRewards().get(0).getRewards() : null;
    }

}
