/*
 * Third info page: the first icon comes from the commodity helper for bonus rolls and the second
 * is a fixed drawable, leaving the third slot at zero, with position 2 of 4.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class BiggestWinnerInfoFragment3 extends InfoFragment {

  @Override
  public void onRootCreated(final View root, final Bundle savedInstanceState) {
    super.onRootCreated(root, savedInstanceState);
    setTitle(R.string.fragment_biggest_winner_info_title_3);
    // The icon resource id is looked up at view-creation time, so it follows whatever the helper
    // returns for this key.
    setIcon1(CommodityIconHelper.getInlineIconPrimaryResId(CommodityKey.BonusRolls, true));
    setIcon2(R.drawable.icon_xp_primary_large);
    setIcon3(0);
    setBodyText(R.string.fragment_biggest_winner_info_bodytext_3);
    setOrdinal(2, 4);
  }

}
