/*
 * Dialog telling the player how much of a commodity they lack, with a store button and a close
 * button. onCreate applies the bare full-screen dialog style and onCreateView inflates the layout.
 * onViewCreated binds the four views and then calls init, which needs both those views and the
 * caller's arguments. init reads the shortfall and commodity key, renders two text lines with the
 * commodity drawn inline, and wires both buttons to dismiss the dialog.
 */
package com.renvifen.dice.game.gameboard;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.ui.views.EntryCostDrawable;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

/**
 * Shown when the player does not have enough of a commodity,
 * with a button that leads to the store.
 */
public class DoOverNotEnoughCurrencyFragment extends DialogFragment {
	
	public static final String TAG =  DoOverNotEnoughCurrencyFragment.class.getName();

    /**
     * All four views are null until onViewCreated finds them in the inflated layout.
     */
    private FontButton storeButton;
    private TextView commodityNeeded;
    private TextView commodityInStore;
    private FontButton closeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_not_enough_bonus_rolls, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	this.storeButton = (FontButton) view.findViewById(R.id.store_button);
    	this.commodityNeeded = (TextView) view.findViewById(R.id.text_bonus_roll_needed);
    	this.commodityInStore = (TextView) view.findViewById(R.id.text_bonus_roll_store);
    	this.closeButton = (FontButton) view.findViewById(R.id.close_button);
        init();
    }

    public void init() {
        // Bundle.getInt yields 0 when the key is absent, so a missing shortfall is drawn as a cost
        // of 0.
        final int shortBy = getArguments().getInt("KEY_SHORT_BY");
        final CommodityKey commodityKey = getArguments().getParcelable("KEY_COMMODITY_KEY");


        // The drawable takes the text size of commodityNeeded so the icon and figure match the
        // surrounding text; for a shortfall of 3 it draws the commodity with the figure 3.
        ScalingImageSpan imageSpan = new ScalingImageSpan(new EntryCostDrawable(commodityKey)
                .withCost(shortBy)
                .withRawColorId(Res.getColor(R.color.fragment_tutorial_text_dark))
                .withTextSize(commodityNeeded.getTextSize())
                .bold(true)
                .withPrimaryResId());
        // The commodity_type placeholder is filled with a single space that carries the image
        // span, so the drawable appears in place of that space.
        CharSequence neededText = Res.phrase(R.string.dialog_triple_replay_insufficient_currency)
                .put("commodity_type", Res.spanString(" ", imageSpan))
                .format();
        commodityNeeded.setText(neededText);
        // The store line uses a plain ImageSpan of the commodity's inline icon rather than a cost
        // drawable, so the icon carries no figure.
        ImageSpan imageSpan2 = new ImageSpan(getContext(), CommodityIconHelper.getInlineIconPrimaryResId(commodityKey, false));
        CharSequence inStoreText = Res.phrase(R.string.dialog_tournament_insufficient_currency_store)
                .put("commodity_type", Res.spanString(" ", imageSpan2))
                .format();
        commodityInStore.setText(inStoreText);

        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	dismiss();
                //Diamond dice open the first store page, everything else the second
                if ((commodityKey != null) && commodityKey.equals(CommodityKey.DiamondDice)) {
                    startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 0 ));
                } else {
                    // Any other key, and a null key, lands here with pageIndex 1.
                    startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 1 ));
                } 
            	
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
