/*
 * Fills a panel telling the player they lack enough of a commodity, with the commodity's icon and
 * the amount needed drawn inline in the text. onFinishInflate looks up the child views, so the
 * setters only work after inflation. setContext has to come before setBonusRollNeeded, because the
 * stored context picks the second sentence of the message. The store and close buttons do nothing
 * until the caller gives them listeners through the setter methods.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.lobby.ui.views.EntryCostDrawable;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

public class NotEnoughCurrencyRollsView extends LinearLayout {
    
    private FontButton storeButton;
    private TextView commodityInStore;
    private TextView commodityNeeded;
    private FontButton closeButton;
    /**
     * Null until setContext is called. Null, or any context not named in setBonusRollNeeded, gets
     * the generic tournament message.
     */
    private Enums.InsufficientCurrencyContext context = null;
    
    public NotEnoughCurrencyRollsView(Context context) {
        super(context);
    }

    public NotEnoughCurrencyRollsView(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }
    
    public NotEnoughCurrencyRollsView(Context context,
            AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();        
        // These fields stay null until this runs, so every setter below depends on the layout
        // having been inflated.
        storeButton = (FontButton) findViewById(R.id.store_button);
        commodityNeeded = (TextView) findViewById(R.id.text_bonus_roll_needed);
        commodityInStore = (TextView) findViewById(R.id.text_bonus_roll_store);
        closeButton = (FontButton) findViewById(R.id.close_button);
    }
    
    public void setContext(Enums.InsufficientCurrencyContext context) {
    	this.context = context;
    }

    public void setBonusRollNeeded(int amount, CommodityKey commodityKey) {
        // A null key falls back to bonus rolls, so callers can pass just an amount.
        if (commodityKey == null) {
           commodityKey = CommodityKey.BonusRolls;
        }
        
	    // The tournament message is the default. The chain below replaces it for five specific
	    // contexts.
	    String secondString = Res.getString(R.string.dialog_tournament_insufficient_currency_message);

	    if (context == Enums.InsufficientCurrencyContext.TRIPLE_RELAY) {
	    	secondString = Res.getString(R.string.dialog_triple_replay_insufficient_currency);
	    } else if (context == Enums.InsufficientCurrencyContext.RANKED_PLAY) {
	    	secondString = Res.getString(R.string.dialog_ranked_play_insufficient_currency);
	    } else if (context == Enums.InsufficientCurrencyContext.DMS_REWIND) {
	    	secondString = Res.getString(R.string.dialog_dms_rewind_insufficient_currency);
	    } else if (context == Enums.InsufficientCurrencyContext.DMS_PAY_AHEAD) {
	    	secondString = Res.getString(R.string.dialog_dms_pay_ahead_insufficient_currency);
	    } else if (context == Enums.InsufficientCurrencyContext.DMS_RESURRECT) {
	    	secondString = Res.getString(R.string.dialog_dms_resurrect_insufficient_currency);
	    }
	    
        // Built as "first second". The first part fills commodity_type with a single space
        // carrying an image span that draws the commodity with the amount, bold, in
        // commodityNeeded's own colour and text size.
        commodityNeeded.setText(Res.phrase(R.string.x_space_x)
                .put("first", Res.phrase(R.string.dialog_insufficient_currency_message)
                        .put("commodity_type", Res.spanString(" ", 
                                new CharacterStyle[]{new ScalingImageSpan(new EntryCostDrawable(commodityKey,
                                        commodityNeeded.getCurrentTextColor())
                                .withCost(amount)
                                .withTextSize(commodityNeeded.getTextSize())
                                .bold(true))}))
                        .format())
                .put("second", secondString)
                .format());

        // Diamond dice get the play wording and every other commodity gets the store wording. Both
        // put the commodity's icon in place of commodity_type.
        if (commodityKey.equals(CommodityKey.DiamondDice)) {
            commodityInStore.setText(
                 Res.phrase(R.string.dialog_tournament_insufficient_currency_play)
                .put("commodity_type", Res.spanString(" ", new CharacterStyle[]{new ScalingImageSpan(
                        CommoditySequenceBuilder.getDrawable(true, commodityKey, null))}))
                .format());
        }
        else {
            commodityInStore.setText(
                    Res.phrase(R.string.dialog_tournament_insufficient_currency_store)
                   .put("commodity_type", Res.spanString(" ", new CharacterStyle[]{new ScalingImageSpan(
                           CommoditySequenceBuilder.getDrawable(true, commodityKey, null))}))
                   .format());
           
            
        }
    }
    
    public void hideStoreButton() {
        // GONE also gives up the button's layout space, and nothing in this class shows it again.
        storeButton.setVisibility(View.GONE);
    }
    
    public void setStoreButtonOnClickListener(OnClickListener l) {
        storeButton.setOnClickListener(l);
    }
    
    public void setCloseButtonOnClickListener(OnClickListener l) {
        closeButton.setOnClickListener(l);
    }


}
