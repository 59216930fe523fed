/*
 * Describes one season tier: the win threshold that unlocks it, its prizes, name and level, plus
 * helpers that build level badge drawables. Equality and hashing use the threshold alone, which
 * Season.getTierBefore relies on to locate a tier.
 */
package com.renvifen.core.biggestwinner.models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;
import com.renvifen.core.Res;
import com.renvifen.core.invite.widgets.BiggestWinnerLevelDrawable;
import com.renvifen.dice.free.R;

import java.io.Serializable;
import java.util.List;

public class Tier implements Serializable {

    @Expose
    private List<Prize> prizes;

    @Expose
    private int threshold;

    @Expose
    private String tierName;

    @Expose
    private int tierLevel;

    public List<Prize> getPrizes() {
        return prizes;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getTierName() {
        return tierName;
    }

    /**
     * Formats the plural level_x resource with the tier level, unlike getTierName which returns
     * the stored name.
     */
    public String getTierNameInt() {
        return Res.pluralPhrase(R.plurals.level_x, getTierLevel()).format().toString();
    }

    public int getTierLevel() {
        return tierLevel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Tier tier = (Tier) o;

        if (threshold != tier.threshold) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return threshold;
    }

    /**
     * A null tier maps to level 0, and the drawable helpers below then use empty text.
     */
    public static int getLevel(Tier tier) {
        return tier != null ? tier.getTierLevel() : 0;
    }

    /**
     * The large and small variants differ only in the boolean passed to the drawable.
     */
    public static Drawable getLargeImgResId(Context context, Tier tier) {
        return new BiggestWinnerLevelDrawable(context, getLevel(tier), true).withText(tier != null ? tier.getTierNameInt() : "");
    }

    public static Drawable getSmallImgResId(Context context, Tier tier) {
        return new BiggestWinnerLevelDrawable(context, getLevel(tier), false).withText(tier != null ? tier.getTierNameInt() : "");
    }
}
