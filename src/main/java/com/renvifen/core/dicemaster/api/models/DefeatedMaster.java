/*
 * Record of one defeated master: when it happened, the player's and master's final scores, and the
 * prizes awarded, ordered by date.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DefeatedMaster implements Serializable, Comparable<DefeatedMaster> {

    private Date date;
    private Master master;
    private int playerScore;
    private int masterScore;
    private List<Prize> rewards;

    public Master getMaster() {
        return master;
    }

    public Date getDate() {
        return date;
    }

    public List<Prize> getRewards() {
        // Never returns null: a missing list yields a new empty list, so adding to that list does
        // not change this record.
        return rewards != null ? rewards : new ArrayList<Prize>();
    }

    public int getPlayerScore() {
        return playerScore;
    }

    public int getMasterScore() {
        return masterScore;
    }

    @Override
    public int compareTo(DefeatedMaster another) {
        // The other record's date is passed first, so the order is the reverse of comparing this
        // date against the other's.
        return Utils.nullableCompare(another.getDate(), getDate(), false);
    }
}
