/*
 * Holds a flat prize list, which TowerDto falls back to when no timed chest rewards exist.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class TowerReward implements Serializable
{
    private List<Prize> rewards;

    public List<Prize> getRewards()
    {
        return rewards;
    }
}
