/*
 * Fills one horizontal row of grid cells from its row data and opens the domain's detail dialog
 * when a cell is tapped. Child cells are reused by position and inflated only when missing. Each
 * cell is given this row as its click listener, so taps come back through onClick.
 */
package com.renvifen.core.vanity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.cydero.adapper.interfaces.Populatable;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanitydice.ui.fragments.VanityDiceDetailDialog;
import com.renvifen.core.vanity.vanityframes.ui.fragments.VanityFramesDetailDialog;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

/**
 * Class to display a row of vanity item cells in the grid
 */
public class VanityItemsGridRow extends ShadowedLinearLayout implements Populatable<VanityItemsRowData>, VanityItemsCellClickListener {
    private VanityItemsRowData vanityItemsRowData;

	public VanityItemsGridRow(Context context) {
		super(context);
	}

	public VanityItemsGridRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VanityItemsGridRow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setModel(VanityItemsRowData vanityDiceRowData) {
        // The row data is kept so that onClick can later reach the user id and the full group.
        vanityItemsRowData = vanityDiceRowData;
		for (int i = 0; i < vanityDiceRowData.getNumColumns(); i++) {
			// Positions past the row's items get a null item. In a short last row, for example 2
			// items in 3 columns, the third cell is still updated rather than keeping an item from
			// an earlier row.
			VanityItem item = ((vanityDiceRowData.getVanityItemsForRow().size() > i) ? vanityDiceRowData.getVanityItemsForRow().get(i) : null);
			View view = getChildAt(i);
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.vanity_item_grid_cell_2, this, false);
				addView(view);
			}
			((VanityItemGridCell) view).setItemAndUserId(item, vanityDiceRowData.getVanityDomain(), vanityDiceRowData.getUserId(), this);
		}
	}

    @Override
    public void onClick(VanityItem vanityItem, VanityDomain vanityDomain) {
        if (vanityDomain.equals(VanityDomain.VanityDice)) {
            // The dialog gets the whole group, not just this row, together with the tapped item.
            // Domains other than dice and frames open nothing.
            VanityDiceDetailDialog.show((BaseActivity) getContext(), vanityItemsRowData.getUserId(), vanityItemsRowData.getVanityItemsForGroup(), vanityItem, false);
        } else if (vanityDomain.equals(VanityDomain.VanityFrames)) {
            VanityFramesDetailDialog.show((BaseActivity) getContext(), vanityItemsRowData.getUserId(), vanityItemsRowData.getVanityItemsForGroup(), vanityItem, false);
        }

    }
}
