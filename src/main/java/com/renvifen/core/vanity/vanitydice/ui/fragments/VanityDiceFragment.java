/*
 * Lists the vanity dice domain in a grid, with an optional header row above it. onBundle opens the
 * detail dialog for the featured item whose commodity key matches the string passed under
 * KEY_DISPLAY_VANITY_ITEM. setupHeader replaces any earlier header. For the signed-in user it
 * shows up to three featured dice, and for another user it shows that player's equipped dice.
 * getNumColumns picks the grid width once and caches it in numColumns.
 */
package com.renvifen.core.vanity.vanitydice.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;

import com.android.internal.util.Predicate;
import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.functional.FP;
import com.renvifen.core.Res;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.VanityItemsFragment;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanitydice.ui.views.VanityDiceHeader;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class VanityDiceFragment extends VanityItemsFragment {

    /**
     * Kept so a later setupHeader call can remove the previous header before adding a new one.
     */
    private VanityDiceHeader header;

    /**
     * Zero means not yet computed; getNumColumns fills it on first use.
     */
    private int numColumns;

    public VanityDiceFragment() {
        super();
        // Fixes the domain before any inherited setup runs, so setupHeader's domain check passes
        // for this fragment.
        vanityDomain = VanityDomain.VanityDice;
    }

    @Override
    public void onBundle(final Bundle bundle, boolean clear, String from) {
        // Both the key and a non-null value are required, since the value is compared with each
        // item's commodity key inside the predicate.
        if (bundle.containsKey(KEY_DISPLAY_VANITY_ITEM)
                && bundle.getString(KEY_DISPLAY_VANITY_ITEM) != null) {
            VanityItem item = FP.find(new Predicate<VanityItem>() {

                @Override
                public boolean apply(VanityItem vanityItem) {
                    return bundle.getString(KEY_DISPLAY_VANITY_ITEM).equals(vanityItem.getCommodityKey().getKey());
                }
            }, featuredItems);
            // When no featured item matches the key, no dialog is shown.
            if (item != null) {
                VanityDiceDetailDialog.show((BaseActivity) getActivity(), userId, featuredItems, item, false);
            }
        }
    }

    @Override
    public void setupHeader() {
        if (vanityDomain.equals(VanityDomain.VanityDice)) {
            if (header != null) {
                // Removing the old header first keeps repeated calls from stacking several headers
                // on the grid.
                vanityItemsGridView.removeHeaderView(header);
            }
            // A header is built when the grid shows another user's dice, or when the signed-in
            // user has at least one featured item; the user's own grid with no featured items gets
            // no header.
            if (userId != Preferences.getInstance().getUserId() || (featuredItems != null && featuredItems.size() != 0)) {
                header = new VanityDiceHeader(getActivity());
                if (userId == Preferences.getInstance().getUserId()) {
                    header.setTitle(Res.capsString(R.string.featured_dice, FontViewUtils.CAPS_WORDS));
                    // Three slots are laid out even if fewer featured items exist, and the extra
                    // slots stay blank.
                    header.setItems(featuredItems, 3, userId);
                } else {
                    DicePlayer dicePlayer = DicePlayer.getDicePlayerFromUserId(userId);
                    // Falls back to a generic capitalised title when the player or their display
                    // name is unavailable.
                    String text = dicePlayer != null && dicePlayer.getDisplayName() != null ?
                            Res.phrase(R.string.fragment_vanity_dice_xs_active_dice).put("name", dicePlayer.getDisplayName()).format().toString() :
                            Res.capsString(R.string.their_active_dice, FontViewUtils.CAPS_WORDS);
                    header.setTitle(text);
                    // With no DicePlayer the header keeps its title but gets no item slots.
                    if (dicePlayer != null) {
                        List<VanityItem> selfItems = new ArrayList<VanityItem>();
                        VanityItem equippedVanityDice = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(dicePlayer, VanityDomain.VanityDice);
                        selfItems.add(equippedVanityDice);
                        header.setItems(selfItems, 1, userId);
                    }
                }
                vanityItemsGridView.addHeaderView(header);
            }
        }
    }

    @Override
    public int getNumColumns(Activity activity) {
        // Only a positive cached value is reused; a computed result of 0 is worked out again on
        // the next call.
        if (numColumns > 0) {
            return numColumns;
        } else {
            if (Config.isLargeTablet()) {
                numColumns = 5;
            } else {
                final Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                defaultDisplay.getMetrics(dm);
                final float density = activity.getResources().getDisplayMetrics().density;
                // One column per 70dp of screen width
                numColumns = (int) (dm.widthPixels / density / 70.0f);
            }
            return numColumns;
        }
    }
}
