/*
 * Shows a full-screen dialog saying how much of a commodity the user lacks, and offers a store
 * button and a close button. The shortfall and the commodity key come from the arguments bundle.
 * Both buttons dismiss the dialog, and the store button then opens the tabbed store: page 0 for
 * diamond dice, page 1 for anything else.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Intents;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.tournaments.views.NotEnoughCurrencyRollsView;
import com.renvifen.dice.free.R;

public class NotEnoughCurrencyDialog extends DialogFragment {
    public static final String TAG = NotEnoughCurrencyDialog.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and the layout's root must be a NotEnoughCurrencyRollsView
        // because onViewCreated casts the returned view to that type.
        return inflater.inflate(R.layout.fragment_not_enough_bonus_rolls, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        NotEnoughCurrencyRollsView fragmentView = (NotEnoughCurrencyRollsView) view;
        // Callers must set arguments before showing; a missing KEY_SHORT_BY reads as 0 and a
        // missing KEY_COMMODITY_KEY reads as null.
        final int shortBy = getArguments().getInt("KEY_SHORT_BY");
        final CommodityKey key = getArguments().getParcelable("KEY_COMMODITY_KEY");
        
        fragmentView.setBonusRollNeeded(shortBy, key);
        fragmentView.setStoreButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                
                // A null key fails this test and so opens store page 1, the same as any
                // non-diamond commodity.
                if (key != null && key.equals(CommodityKey.DiamondDice)) {
                    startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 0));
                } else {
                    startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 1));
                }
            }
        });
        fragmentView.setCloseButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
