/*
 * Describes a tier as offered to the current user: its metadata plus average score, today's entry
 * count, next entry cost and a trophy cup id, which is the only field with a setter. Both
 * hasFreeEntry and compareTo read tierMetadata, so it must be non-null before either is called.
 * compareTo orders tiers by the entry quantity in their metadata.
 */
package com.renvifen.core.sitandgo.api.models;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;

public class SitAndGoTierModel implements Serializable, Comparable {
    @Expose
    private SitAndGoTierMetadataModel tierMetadata;

    @Expose
    private long averageScore;

    @Expose
    private int numUserEntriesToday;

    @Expose
    private CommodityKey nextEntryCommodityKey;

    @Expose
    private int nextEntryCommodityQuantity;

    @Expose
    private int trophyCupId;

    public SitAndGoTierMetadataModel getTierMetadata() {
        return tierMetadata;
    }

    public long getAverageScore() {
        return averageScore;
    }

    public int getNumUserEntriesToday() {
        return numUserEntriesToday;
    }

    public CommodityKey getNextEntryCommodityKey() {
        return nextEntryCommodityKey;
    }

    public int getNextEntryCommodityQuantity() {
        return nextEntryCommodityQuantity;
    }

    public boolean hasFreeEntry(){
        // An entry is free when today's entries are below the tier's free-entry count, or when the
        // next entry costs zero. Example: 2 free entries with 1 used today gives true; 2 used with
        // a next cost of 50 gives false.
        return getTierMetadata().getNumFreeEntries() > getNumUserEntriesToday() || nextEntryCommodityQuantity == 0;
    }

    public int getTrophyCupId() {
        return trophyCupId;
    }

    public void setTrophyCupId(int trophyCupId) {
        this.trophyCupId = trophyCupId;
    }

    @Override
    public int compareTo(Object another) {

        // With the raw Comparable, any argument of another type throws ClassCastException here,
        // and a null argument throws NullPointerException on the next line.
        SitAndGoTierModel tierModel = (SitAndGoTierModel)another;
        // Sorts in ascending order of metadata entry quantity: 10 against 50 gives -1, 50 against
        // 10 gives 1. Equal costs give 0 even when other fields differ, so a sorted list puts the
        // cheapest tier first.
        return  this.getTierMetadata().getEntryCommodityQuantity() > tierModel.getTierMetadata().getEntryCommodityQuantity()
                ? 1
                : this.getTierMetadata().getEntryCommodityQuantity() < tierModel.getTierMetadata().getEntryCommodityQuantity()
                ? -1
                : 0;
    }
}
