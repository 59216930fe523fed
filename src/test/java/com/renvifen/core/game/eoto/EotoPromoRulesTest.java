/*
 * Checks that EotoPromoManager.isShowable rejects promo cards whose referenced data can't be
 * found: a daily-tournament card with an unknown id, and DMS cards with a null or unknown id.
 */
package com.renvifen.core.game.eoto;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EotoPromoRulesTest {

    @Test
    public void aCardWithoutItsDataIsNotShowable() {
        assertFalse(EotoPromoManager.isShowable(
                new EotoPromoManager.PromoItem(EotoPromoManager.PromoType.DAILY_TOURNAMENT, "no-such-tournament")));
        // A null id is rejected just like an id that matches nothing.
        assertFalse(EotoPromoManager.isShowable(new EotoPromoManager.PromoItem(EotoPromoManager.PromoType.DMS, null)));
        assertFalse(EotoPromoManager.isShowable(
                new EotoPromoManager.PromoItem(EotoPromoManager.PromoType.DMS, "no-such-tower")));
    }
}
