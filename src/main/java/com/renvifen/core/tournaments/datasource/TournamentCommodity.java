/*
 * Describes one commodity amount used as a tournament entry cost or prize: key, quantity, category
 * and a hidden flag, read from JSON through Gson's exposed fields. The static function objects are
 * meant for the FP helpers. They extract quantities, keys or key–quantity pairs, and turn visible
 * prizes into styled award text. Their apply methods decide which commodities partialMap keeps.
 */
package com.renvifen.core.tournaments.datasource;

import android.util.Pair;

import com.google.gson.annotations.Expose;
import com.cydero.functional.FP;
import com.cydero.functional.Function;
import com.cydero.functional.PartialFunction;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.InlineDisplayableCommodity;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.dice.free.R;

import java.io.Serializable;

public class TournamentCommodity implements InlineDisplayableCommodity, Serializable, Cloneable {
    @Expose
    private CommodityKey key;
    @Expose
    private int quantity;
    @Expose
    private CommodityCategoryKey categoryKey;
    @Expose
    private boolean isHidden;
    /**
     * Returns the same field as getCommodityKey; the function objects below use this accessor.
     */
    public CommodityKey getKey() {
        return key;
    }

    @Override
    public int getQuantity() {
        return quantity;
    }

    @Override
    public CommodityKey getCommodityKey() {
        return key;
    }

    @Override
    public CommodityCategoryKey getCommodityCategoryKey() {
        return categoryKey;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public static class GetQuantityFunction implements Function<TournamentCommodity, Integer> {
        @Override
        public Integer evaluate(TournamentCommodity input) {
            return input.getQuantity();
        }
    }
    public static final GetQuantityFunction GET_QUANTITY_FUNCTION = new GetQuantityFunction();

    public static class GetCommodityKeyFunction implements Function<TournamentCommodity, CommodityKey> {
        @Override
        public CommodityKey evaluate(TournamentCommodity input) {
            return input.getKey();
        }
    }
    public static final GetCommodityKeyFunction GET_COMMODITY_KEY_FUNCTION = new GetCommodityKeyFunction();

    /**
     * Splits one commodity into a Pair of its key and quantity, e.g. a commodity with key K and
     * quantity 50 gives (K, 50).
     */
    public static final Function<TournamentCommodity, Pair<CommodityKey, Integer>> GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION =
            FP.functionalSplit(GET_COMMODITY_KEY_FUNCTION, GET_QUANTITY_FUNCTION);

    /**
     * Same pair as above, but apply rejects commodities with a null key, so a partial map drops
     * them instead of producing pairs with a null key.
     */
    public static final PartialFunction<TournamentCommodity, Pair<CommodityKey, Integer>> GET_COMMODITY_KEY_QUANTITY_DROP_NULLS_PAIR_FUNCTION =
            new PartialFunction<TournamentCommodity, Pair<CommodityKey, Integer>>() {
                @Override
                public Pair<CommodityKey, Integer> evaluate(TournamentCommodity input) {
                    return GET_COMMODITY_KEY_QUANTITY_PAIR_FUNCTION.evaluate(input);
                }

                @Override
                public boolean apply(TournamentCommodity input) {
                    return input.getKey() != null;
                }
            };

    /**
     * Hidden prizes are filtered out by apply. Each visible one is rendered through the shared
     * CommoditySequenceBuilder, with the theme's primary dark text color as the default drawable
     * color.
     */
    public static final PartialFunction<TournamentCommodity, CharSequence> AWARD_STRING_FOR_PRIZE_FUNCTION =
            new PartialFunction<TournamentCommodity, CharSequence>() {

                @Override
                public boolean apply(TournamentCommodity input) {
                    return !input.isHidden();
                }

                @Override
                public CharSequence evaluate(TournamentCommodity prize) {
                    return CommoditySequenceBuilder.getSharedInstance().withCommodities(prize)
                            .withDefaultDrawableColor(Res.getColor(R.color.theme_text_primary_dark)).build();
                }
            };
}
