/*
 * Shows a purchase dialog built entirely from the fragment's argument Bundle. The with* setters
 * write the storefront, commodity list, purchase context, shortfall and header text into that
 * Bundle, and onCreateDialog reads them back each time the dialog is built. The list goes to
 * ListBodyDialogBuilder with a model-driven row provider. A tap hands the item to its default
 * GenericPurchasingManager, set up with the context and, if given, the storefront, then closes the
 * dialog. Values set after the dialog is built do not reach the open dialog.
 */
package com.renvifen.core.purchasing.monetization;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;

import com.cydero.adapper.interfaces.ItemAwareOnItemClickListener;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.ListBodyDialogBuilder;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.purchasing.FastTrack;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Offers the commodities of one storefront in a list; tapping one buys it. The header is the given
 * title and body, or else how much of which commodity the user is short. Everything set through
 * the with* methods is kept in the arguments, so a recreated prompt shows the same.
 */
public class MonetizationPrompt extends DialogFragment {

    public static final String TAG = MonetizationPrompt.class.getName();

    /**
     * Bundle keys written by the with* setters and read in onCreateDialog and getHeaderText.
     */
    private static final String KEY_STORE_FRONT = "storeFront";
    private static final String KEY_COMMODITIES = "commodities";
    private static final String KEY_IAP_CONTEXT = "iapContext";
    private static final String KEY_SHORT_BY = "shortBy";
    private static final String KEY_SHORT_BY_KEY = "shortByKey";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "body";

    /**
     * A fresh Bundle here lets every with* setter call getArguments() without a null check,
     * whatever order they come in.
     */
    public MonetizationPrompt() {
        setArguments(new Bundle());
    }

    public MonetizationPrompt withCommodities(StoreFront storeFront, List<StoreCommodity> commodities) {
        getArguments().putSerializable(KEY_STORE_FRONT, storeFront);
        // putParcelableArrayList needs an ArrayList, so the list is copied into one; later adds or
        // removes on the caller's list do not reach the prompt.
        getArguments().putParcelableArrayList(KEY_COMMODITIES, new ArrayList<StoreCommodity>(commodities));
        return this;
    }

    public MonetizationPrompt withIapContext(Enums.IapContext iapContext) {
        getArguments().putSerializable(KEY_IAP_CONTEXT, iapContext);
        return this;
    }

    /**
     * Used for the header only when neither withTitle nor withBody was called.
     */
    public MonetizationPrompt withShortBy(int shortBy, CommodityKey key) {
        getArguments().putInt(KEY_SHORT_BY, shortBy);
        getArguments().putParcelable(KEY_SHORT_BY_KEY, key);
        return this;
    }

    public MonetizationPrompt withTitle(String title) {
        getArguments().putString(KEY_TITLE, title);
        return this;
    }

    public MonetizationPrompt withBody(String body) {
        getArguments().putString(KEY_BODY, body);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final StoreFront storeFront = (StoreFront) args.getSerializable(KEY_STORE_FRONT);
        // A prompt never given a context still passes IapContext.NONE to the manager rather than
        // null.
        final Enums.IapContext iapContext = args.getSerializable(KEY_IAP_CONTEXT) != null
                ? (Enums.IapContext) args.getSerializable(KEY_IAP_CONTEXT) : Enums.IapContext.NONE;
        List<StoreCommodity> commodities = args.getParcelableArrayList(KEY_COMMODITIES);

        // With no commodities stored, an empty list is shown, so the dialog still opens with just
        // its header.
        ListBodyDialogBuilder<StoreCommodity> builder = new ListBodyDialogBuilder<StoreCommodity>(getActivity())
                .withList(commodities != null ? commodities : Collections.<StoreCommodity>emptyList())
                .withProvider(FastTrack.getModelDrivenViewProvider())
                .withListener(new ItemAwareOnItemClickListener<StoreCommodity>() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id, StoreCommodity item) {
                        // The manager is looked up per tapped item, so commodities in one list may
                        // go to different managers.
                        GenericPurchasingManager manager = GenericPurchasingManager.getDefaultPurchasingManagerForCommodity(item);
                        manager.setContext(iapContext);
                        // Without a storefront the manager's own storefront setting is left
                        // untouched.
                        if (storeFront != null) {
                            manager.setStorefront(storeFront);
                        }
                        manager.purchase(getActivity(), item);
                        // Allows state loss so closing still works if the activity's state was
                        // saved while the purchase flow started.
                        dismissAllowingStateLoss();
                    }
                });
        builder.withDefaultHeader(getHeaderText(args));
        return builder.create();
    }

    /**
     * Text takes precedence over the shortfall. Title "Out of dice" with body "Buy more?" gives
     * "Out of dice\nBuy more?"; either one alone is used as it is.
     */
    private static CharSequence getHeaderText(Bundle args) {
        String title = args.getString(KEY_TITLE);
        String body = args.getString(KEY_BODY);
        if (title != null || body != null) {
            return title == null ? body : body == null ? title : title + "\n" + body;
        }
        CommodityKey key = args.getParcelable(KEY_SHORT_BY_KEY);
        // With no text and no shortfall key, null is handed to withDefaultHeader.
        if (key == null) {
            return null;
        }
        // A key read back from a parcel has lost its names; the known key has them.
        return Res.phrase(R.string.you_need_an_additional_x)
                .put("prize", CommodityKey.fromString(key.getKey()).getQuantString(args.getInt(KEY_SHORT_BY)))
                .format();
    }
}
