/*
 * Builds the header row above the dice grid: a title plus a horizontal row of equal-width dice
 * slots. setItems stores the full list and user id, then creates the slots and fills them from the
 * list. The header is the click listener for each slot, and a tap opens the detail dialog on the
 * tapped item, with the whole stored list available for paging.
 */
package com.renvifen.core.vanity.vanitydice.ui.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.vanity.VanityItemsCellClickListener;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanitydice.ui.fragments.VanityDiceDetailDialog;
import com.renvifen.dice.free.R;

import java.util.List;

public class VanityDiceHeader extends LinearLayout implements VanityItemsCellClickListener {

    private LinearLayout headerItemWrapper;

    private TextView headerText;

    private List<VanityItem> vanityItems;

    private long userId;

    public VanityDiceHeader(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating into this view attaches the layout as a child, so the two lookups below find
        // ids inside it.
        inflate(getContext(), R.layout.vanity_items_header, this);
        setOrientation(LinearLayout.VERTICAL);
        setClipChildren(false);
        setClipToPadding(false);
        headerItemWrapper = (LinearLayout) findViewById(R.id.header_item_wrapper);
        headerText = (TextView) findViewById(R.id.headerText);
    }

    /**
     * The method creates exactly limit slots, each with weight 1 and zero width so they share the
     * row evenly. Slots beyond the list size stay empty. For example, limit 3 with two items
     * leaves the third slot blank. Each call adds new slots to the wrapper.
     */
    public void setItems(List<VanityItem> vanityItems, int limit, long userId) {
        this.vanityItems = vanityItems;
        this.userId = userId;
        for (int i = 0; i < limit; i++) {
            VanityDiceHeaderItem headerItemView = new VanityDiceHeaderItem(getContext());
            headerItemView.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            headerItemWrapper.addView(headerItemView);
            if (i < vanityItems.size()) {
                headerItemView.setVanityDice(vanityItems.get(i), this);
            }
        }
    }

    public void setTitle(String title) {
        headerText.setText(title);
    }

    @Override
    public void onClick(VanityItem vanityItem, VanityDomain vanityDomain) {
        // The cast requires the header to be built with a BaseActivity context, as setupHeader
        // does with getActivity().
        VanityDiceDetailDialog.show((BaseActivity) getContext(), userId, vanityItems, vanityItem, false);
    }
}
