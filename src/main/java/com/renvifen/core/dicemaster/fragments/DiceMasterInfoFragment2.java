/*
 * Sets up the second tutorial page: the title, three prize icons (bonus rolls, XP and custom
 * dice), the body text, and page marker 1 of 3.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class DiceMasterInfoFragment2 extends InfoFragment {
	@Override
	public void onRootCreated(View root, Bundle savedInstanceState) {
		super.onRootCreated(root, savedInstanceState);

		setTitle(R.string.fragment_dms_tutorial_2_title);
		// The bonus-roll icon is looked up from the commodity key rather than named as a drawable.
		setIcon1(CommodityIconHelper.getInlineIconPrimaryResId(CommodityKey.BonusRolls, true));
		setIcon2(R.drawable.icon_xp_primary_large);
		setIcon3(R.drawable.dms_tutorial_prizes_custom_dice);
		setBodyText(R.string.fragment_dms_tutorial_2_description);
		setOrdinal(1, 3);
	}
}
