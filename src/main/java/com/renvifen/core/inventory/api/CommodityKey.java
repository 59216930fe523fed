/*
 * Commodity keys that pair a wrapped string with optional Android plural or string resource ids,
 * used to turn a quantity into display text. fromString maps a string to one of the registered
 * constants, so resource-backed text is kept for those. getTitle, getName and getQuantString pick
 * the resource that is set and fall back to the plain key string.
 */
package com.renvifen.core.inventory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydero.io.StringUtils;
import com.renvifen.core.Res;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.WrappedString;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class CommodityKey extends WrappedString {
    public final static CommodityKey BonusRolls = new CommodityKey(
            "BonusRoll",
            R.plurals.bonus_roll,
            R.plurals.x_bonus_roll
    );

    public final static CommodityKey DiamondDice = new CommodityKey(
            "DiamondDice",
            R.plurals.diamond_dice,
            R.plurals.x_diamond_dice
    );
    public final static CommodityKey Dollar = new CommodityKey("USD");
    public final static CommodityKey NoAds = new CommodityKey("NoAds", com.cydero.ads.R.string.remove_ads);
    public final static CommodityKey Stars = new CommodityKey("Stars", R.string.xp);

    public final static CommodityKey UnknownScratcher = new CommodityKey("UnknownScratcher", R.plurals.scratcher, R.plurals.x_scratcher);
    public final static CommodityKey EmptyScratcher = new CommodityKey("EmptyScratcher");

    public final static CommodityKey UnknownVanityDie = new CommodityKey("Redeem.VanityDice", R.string.mystery_dice);

    public final static CommodityKey VanityDice = new CommodityKey("VanityDice", R.string.custom_dice);

    public final static CommodityKey EventCurrency = new CommodityKey("EventCurrency");

    /**
     * Lookup table for fromString. DiamondDice, EmptyScratcher and EventCurrency are not added, so
     * fromString returns a fresh resource-less key for their strings.
     */
    public static final List<CommodityKey> knownKeys = new ArrayList<CommodityKey>();

    static {
        knownKeys.add(BonusRolls);
        knownKeys.add(Dollar);
        knownKeys.add(NoAds);
        knownKeys.add(Stars);
        knownKeys.add(UnknownScratcher);
        knownKeys.add(UnknownVanityDie);
        knownKeys.add(VanityDice);
    }

    public CommodityKey(String key) {
        super(key);
    }

    /**
     * A value of 0 means the resource is not set, since int fields default to 0 and each
     * constructor fills in only its own ids.
     */
    private int pluralsResourceId, xPluralsResourceId, nonPluralResourceId;

    public CommodityKey(String key, int pluralsResourceId, int xPluralsResourceId) {
        super(key);
        this.xPluralsResourceId = xPluralsResourceId;
        this.pluralsResourceId = pluralsResourceId;
    }

    public CommodityKey(String key, int nonPluralResourceId) {
        super(key);
        this.nonPluralResourceId = nonPluralResourceId;
    }

    /**
     * Linear scan of knownKeys. For example, "BonusRoll" returns the BonusRolls constant with its
     * plurals, while any other string gets a new key with every resource id at 0.
     */
    public static CommodityKey fromString(String key) {
        for (CommodityKey knownKey: knownKeys) {
            if (knownKey.getKey().equals(key)) {
                return knownKey;
            }
        }

        return new CommodityKey(key);
    }

    /**
     * NoAds shows only its name, with no subtitle. Every other key shows the formatted number as
     * the title and the name as the subtitle.
     */
    public TitleSubtitle getTitle(int quantity) {
        return equals(NoAds) ? new TitleSubtitle(getName(quantity), (CharSequence)null) : new TitleSubtitle(StringUtils.formatNumber(quantity), getName(quantity));
    }

    /**
     * Prefers the plural resource chosen by quantity, then the fixed string, then the key's own
     * toString when both ids are 0.
     */
    private String getName(int qty) {
        return pluralsResourceId != 0 ? Res.getQuantityString(pluralsResourceId, qty) : nonPluralResourceId != 0 ? Res.getString(nonPluralResourceId) : toString();
    }

    /**
     * For example, Stars with 5 has no x-plural, so the result is the locale-formatted 5, a space
     * and the xp string.
     */
    public String getQuantString(int number) {
        // This handles localization's use of plurals. If the plural exists then use it, else don't localize and just use the name.
        return xPluralsResourceId != 0 ? Res.pluralPhrase(xPluralsResourceId, number).format().toString() : Res.getNumberFormat().format(number) + " " + getName(number);
    }

    /**
     * Uses the one-argument constructor, so the result has no resource ids and getName falls back
     * to toString.
     */
    public static Parcelable.Creator<CommodityKey> CREATOR = new Parcelable.Creator<CommodityKey>() {
        @Override
        public CommodityKey createFromParcel(Parcel in) {
            return new CommodityKey(in.readString());
        }

        @Override
        public CommodityKey[] newArray(int size) {
            return new CommodityKey[size];
        }
    };
}
