/*
 * Named constants for commodity category keys, each wrapping a fixed string through WrappedString,
 * plus a Parcelable creator so keys can move between Android components. Callers either use a
 * constant or build a key from any string with the public constructor.
 */
package com.renvifen.core.inventory.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvifen.core.util.WrappedString;

public class CommodityCategoryKey extends WrappedString {
    private static final String TAG = CommodityCategoryKey.class.getCanonicalName();

    public final static CommodityCategoryKey BonusRolls = new CommodityCategoryKey("BonusRolls");
    public final static CommodityCategoryKey DiamondDice = new CommodityCategoryKey("DiamondDice");
    public final static CommodityCategoryKey Coins = new CommodityCategoryKey("Coins");
    public final static CommodityCategoryKey Advertisements = new CommodityCategoryKey("Advertisements");
    /**
     * The wrapped string here is "Subscriptions", not the field name, so whatever the key string
     * is used for sees that value.
     */
    public final static CommodityCategoryKey TournamentEntries = new CommodityCategoryKey("Subscriptions");
    public final static CommodityCategoryKey Themes = new CommodityCategoryKey("Themes");
    public final static CommodityCategoryKey Energy = new CommodityCategoryKey("Energy");
    public final static CommodityCategoryKey Maps = new CommodityCategoryKey("Maps");
    public final static CommodityCategoryKey PowerUps = new CommodityCategoryKey("PowerUps");
    public final static CommodityCategoryKey Scratchers = new CommodityCategoryKey("Scratchers");
    public final static CommodityCategoryKey IAPCurrency = new CommodityCategoryKey("IAPCurrency");
    public final static CommodityCategoryKey VanityDice = new CommodityCategoryKey("VanityDice");
    public final static CommodityCategoryKey Redeemables = new CommodityCategoryKey("Redeemables");
    public final static CommodityCategoryKey VanityFrames = new CommodityCategoryKey("VanityFrames");
    public final static CommodityCategoryKey EventCurrency = new CommodityCategoryKey("EventCurrency");

    /**
     * Any string is accepted, so a key built here is a separate object from the constant that
     * wraps the same text.
     */
    public CommodityCategoryKey(String key) {
        super(key);
    }

    /**
     * Reads one string from the parcel and wraps it in a new key, so an unparceled key is never
     * one of the constants above.
     */
    public static Parcelable.Creator<CommodityCategoryKey> CREATOR = new Parcelable.Creator<CommodityCategoryKey>() {
        @Override
        public CommodityCategoryKey createFromParcel(Parcel in) {
            return new CommodityCategoryKey(in.readString());
        }

        @Override
        public CommodityCategoryKey[] newArray(int size) {
            return new CommodityCategoryKey[size];
        }
    };
}
