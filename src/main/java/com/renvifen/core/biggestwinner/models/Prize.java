/*
 * Represents an amount of one commodity, optionally with a subscription length in days, that can
 * travel as Gson exposed fields, an Android parcel or a Java serialized object. Prizes are made
 * through the nested builder, and the static combine merges several prize lists into one entry per
 * effective commodity key, summing quantities and subscription days. The effective key from
 * getCommodityKey swaps in the vanity dice key whenever the category is vanity dice, and both
 * merging and sorting use that effective key. The parcel writer and the parcel constructor must
 * keep the same field order.
 */
package com.renvifen.core.biggestwinner.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Prize implements Parcelable, InlineDisplayableCommodity, Serializable, Comparable<Prize> {

    /**
     * Commodity keys listed here sort first, in list order; every other key sorts after them.
     */
    private static List<CommodityKey> sortOrder = new ArrayList<>(Arrays.asList(CommodityKey.BonusRolls, CommodityKey.Stars));

    @Expose
    private CommodityKey commodityKey;

    @Expose
    private CommodityCategoryKey categoryKey;

    @Expose
    private int quantity;

    @Expose
    private int subscriptionLengthDays;

    @Override
    public CommodityKey getCommodityKey() {
        // A vanity dice category overrides the stored key, so every prize in that category reports
        // the single vanity dice key whatever its own key is; a null category leaves the stored
        // key.
        return categoryKey != null  && categoryKey.equals(CommodityCategoryKey.VanityDice) ? CommodityKey.VanityDice : commodityKey;
    }

    /**
     * Returns the stored key without the category override applied in getCommodityKey.
     */
    public CommodityKey getCommodityKeyNoHack() {
        return commodityKey;
    }

    @Override
    public CommodityCategoryKey getCommodityCategoryKey() {
        return categoryKey;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    public int getSubscriptionLengthDays() {
        return subscriptionLengthDays;
    }

    /**
     * Used only by combine to add another prize's amount onto a freshly built copy.
     */
    private void increment(int quantity) {
        this.quantity += quantity;
    }

    private void incrementSubscription(int days) {
        this.subscriptionLengthDays += days ;
    }

    /**
     * Merges all given lists into one prize per effective commodity key, adding the quantities and
     * subscription days of duplicates; for example [Stars 5] and [Stars 3, BonusRolls 2] give
     * Stars 8 and BonusRolls 2. Input prizes are not modified, output order follows the hash map
     * rather than the inputs, and returned prizes have a null category key because only key,
     * quantity and days are copied.
     */
    public static List<Prize> combine(List<Prize>... prizeLists) {
        Map<CommodityKey, Prize> prizeMap = new HashMap<>();
        for(List<Prize> subList : prizeLists) {
            for(Prize prize : subList) {
                CommodityKey key = prize.getCommodityKey();
                prizeMap.put(key, combine(prize, prizeMap.get(key)));
            }
        }
        return new ArrayList<>(prizeMap.values());
    }

    /**
     * Builds a new prize from prize and, when last is non-null, adds last's quantity and days, so
     * the running total in the map is replaced rather than mutated.
     */
    private static Prize combine(Prize prize, Prize last) {
        Prize result = new Prize.Builder()
            .withCommodityKey(prize.getCommodityKey())
            .withQuantity(prize.getQuantity())
            .withSubscriptionLength(prize.getSubscriptionLengthDays())
            .build();
        if(last != null) {
            result.increment(last.getQuantity());
            result.incrementSubscription(last.getSubscriptionLengthDays());
        }

        return result;
    }

    @Override
    public int compareTo(Prize other) {
        // Orders by effective commodity key: keys in sortOrder come before all others and among
        // themselves follow their index, e.g. BonusRolls against Stars gives 0 - 1 = -1; two keys
        // outside the list compare equal.
        return Utils.nullableCompare(getCommodityKey(), other.getCommodityKey(), new Comparator<CommodityKey>() {
            @Override
            public int compare(CommodityKey a, CommodityKey b) {
                if(sortOrder.contains(a) && sortOrder.contains(b)) {
                    return sortOrder.indexOf(a) - sortOrder.indexOf(b);
                } else if(sortOrder.contains(a)) {
                    return -1;
                } else if(sortOrder.contains(b)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }, false);
    }

    /**
     * Builder fields left unset stay null or zero in the built prize.
     */
    public static class Builder {
        CommodityKey commodityKey;
        CommodityCategoryKey commodityCategoryKey;
        int quantity;
        int subscriptionLengthDays;

        public Builder withCommodityKey(CommodityKey commodityKey) {
            this.commodityKey = commodityKey;
            return this;
        }

        public Builder withCommodityCategoryKey(CommodityCategoryKey key) {
            this.commodityCategoryKey = key;
            return this;
        }

        public Builder withSubscriptionLength(int subLengthDays) {
            this.subscriptionLengthDays = subLengthDays;
            return this;
        }

        public Builder withQuantity(int quantity) {
            this.quantity = quantity;
            return this;
        }

        public Prize build() {
            Prize prize = new Prize();
            prize.commodityKey = this.commodityKey;
            prize.categoryKey = this.commodityCategoryKey;
            prize.subscriptionLengthDays = this.subscriptionLengthDays;
            prize.quantity = this.quantity;
            return prize;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor, which reads the same four values
        // back in sequence.
        dest.writeParcelable(this.commodityKey, 0);
        dest.writeParcelable(this.categoryKey, 0);
        dest.writeInt(this.quantity);
        dest.writeInt(this.subscriptionLengthDays);
    }

    public static final Parcelable.Creator<Prize> CREATOR = new Parcelable.Creator<Prize>() {
        public Prize createFromParcel(Parcel source) {
            return new Prize(source);
        }

        public Prize[] newArray(int size) {
            return new Prize[size];
        }
    };

    public Prize() {
    }

    protected Prize(Parcel in) {
        this.commodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        this.categoryKey = in.readParcelable(CommodityCategoryKey.class.getClassLoader());
        this.quantity = in.readInt();
        this.subscriptionLengthDays = in.readInt();
    }
}
