/*
 * Prize model carrying a commodity key, category key, quantity and subscription length in days. It
 * can be built with Builder, parceled, serialized and sorted. combine merges any number of prize
 * lists into one prize per commodity key by summing quantities and days. compareTo puts the keys
 * in sortOrder first and in that order, and ranks all other keys as equal.
 */
package com.renvifen.core.inventory.models;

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
     * Ranking used by compareTo: BonusRolls sorts before Stars, and both sort before any key not
     * listed.
     */
    private static List<CommodityKey> sortOrder = new ArrayList<CommodityKey>(
            Arrays.asList(
                    CommodityKey.BonusRolls,
                    CommodityKey.Stars
            )
    );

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

    private void increment(int quantity) {
        this.quantity += quantity;
    }

    private void incrementSubscription(int days) {
        this.subscriptionLengthDays += days;
    }

    /**
     * A null inner list throws NullPointerException in the for-each. For example, [BonusRolls 5]
     * and [BonusRolls 3, Stars 10] give BonusRolls 8 and Stars 10. The result comes from HashMap
     * values, so its order is unspecified, and callers sort it if order matters.
     */
    public static List<Prize> combine(List<Prize>... prizeLists) {
        Map<CommodityKey, Prize> prizeMap = new HashMap<CommodityKey, Prize>();

        for (List<Prize> prizes : prizeLists) {
            for (Prize prize : prizes) {
                CommodityKey key = prize.getCommodityKey();

                prizeMap.put(key, combine(prize, prizeMap.get(key)));
            }
        }

        return new ArrayList<>(prizeMap.values());
    }

    /**
     * Always builds a new Prize, so the input prizes are never modified. The category comes from
     * the newer prize. Sums use plain int addition, which wraps on overflow.
     */
    private static Prize combine(Prize newPrize, Prize oldPrize) {
        Prize r = new Builder()
                .withCommodityKey(newPrize.getCommodityKey())
                .withCommodityCategoryKey(newPrize.getCommodityCategoryKey())
                .withQuantity(newPrize.getQuantity())
                .withSubscriptionLength(newPrize.getSubscriptionLengthDays())
                .build();

        if (oldPrize != null) {
            r.increment(oldPrize.getQuantity());
            r.incrementSubscription(oldPrize.getSubscriptionLengthDays());
        }

        return r;
    }

    @Override
    public int compareTo(Prize another) {
        // Compares only the commodity keys, so two prizes with unlisted keys compare as 0 whatever
        // their quantities.
        return Utils.nullableCompare(getCommodityKey(), another.getCommodityKey(), new Comparator<CommodityKey>() {
            @Override
            public int compare(CommodityKey lhs, CommodityKey rhs) {
                if (sortOrder.contains(lhs) && sortOrder.contains(rhs)) {
                    return sortOrder.indexOf(lhs) - sortOrder.indexOf(rhs);
                } else if (sortOrder.contains(lhs)) {
                    return -1;
                } else if (sortOrder.contains(rhs)) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }, false);
    }

    public Prize() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in Prize(Parcel), or the fields are read back
     * into the wrong slots.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.commodityKey, 0);
        dest.writeParcelable(this.categoryKey, 0);
        dest.writeInt(this.quantity);
        dest.writeInt(this.subscriptionLengthDays);
    }

    protected Prize(Parcel in) {
        this.commodityKey = in.readParcelable(CommodityKey.class.getClassLoader());
        this.categoryKey = in.readParcelable(CommodityCategoryKey.class.getClassLoader());
        this.quantity = in.readInt();
        this.subscriptionLengthDays = in.readInt();
    }

    public static final Parcelable.Creator<Prize> CREATOR = new Parcelable.Creator<Prize>() {
        @Override
        public Prize createFromParcel(Parcel source) {
            return new Prize(source);
        }

        @Override
        public Prize[] newArray(int size) {
            return new Prize[size];
        }
    };

    /**
     * Fields left unset stay null or 0 in the built Prize. Each build call creates a separate
     * Prize from the current values.
     */
    public static class Builder {
        CommodityKey commodityKey;
        CommodityCategoryKey commodityCategoryKey;
        int quantity;
        int subscriptionLengthDays;

        public Builder withCommodityKey(CommodityKey key) {
            this.commodityKey = key;

            return this;
        }

        public Builder withCommodityCategoryKey(CommodityCategoryKey categoryKey) {
            this.commodityCategoryKey = categoryKey;

            return this;
        }

        public Builder withSubscriptionLength(int length) {
            this.subscriptionLengthDays = length;

            return this;
        }

        public Builder withQuantity(int quantity) {
            this.quantity = quantity;

            return this;
        }

        public Prize build() {
            Prize p = new Prize();

            p.commodityKey = commodityKey;
            p.categoryKey = commodityCategoryKey;
            p.subscriptionLengthDays = subscriptionLengthDays;
            p.quantity = quantity;

            return p;
        }
    }
}
