/*
 * One tier of a tower: ordered master challenges, tier prizes, a theme, a header image and
 * optional skin styling. Lookups that depend on the skin return null or a resource color when no
 * skin is set.
 */
package com.renvifen.core.dicemaster.api.models;

import com.renvifen.core.Res;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.List;

public class Tier implements Serializable {
    private String name;
    private List<MasterChallenge> masterChallenges;
    private List<Prize> tierRewards;
    private TierTheme theme;
    private String headerPathLarge;
    private TierSkin skin;
    /**
     * Transient, so Java serialization and Gson skip it; attach it with withTowerSkin after
     * loading.
     */
    private transient TowerSkin towerSkin;

    public String getName() {
        return name;
    }

    /**
     * Levels count down from the list size. With five challenges, index 0 is level 5 and index 4
     * is level 1. A challenge not in the list gives indexOf -1, and so a level of size + 1.
     */
    public int getMasterLevel(MasterChallenge challenge) {
        return masterChallenges.size() - masterChallenges.indexOf(challenge);
    }

    public List<MasterChallenge> getMasterChallenges() {
        return masterChallenges;
    }

    public int getIndex(MasterChallenge challenge) {
        return masterChallenges.indexOf(challenge);
    }

    public String getHeaderPathLarge() {
        return headerPathLarge;
    }

    public TierTheme getTheme() {
        return theme;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public MasterChallenge getMasterChallenge(int masterChallengeIndex) {
        return masterChallenges.get(masterChallengeIndex);
    }

    public String getBackgroundPathLarge() {
        return skin != null
                ? skin.getMasterTowerBackgroundImagePath()
                : null;
    }

    public int getCellInfoStrokeColor() {
        return skin != null
                ? skin.getCellInfoStrokeColor()
                : Res.getColor(R.color.fragment_tutorial_intro_background);
    }

    public List<Prize> getRewards() {
        return tierRewards;
    }

    public TowerSkin getTowerSkin() {
        return towerSkin;
    }

    /**
     * Sets the skin on the given tier and returns that same instance, not a copy.
     */
    public static Tier withTowerSkin(Tier tier, TowerSkin skin) {
        tier.towerSkin = skin;
        return tier;
    }
}
