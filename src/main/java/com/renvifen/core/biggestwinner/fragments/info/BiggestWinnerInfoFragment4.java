/*
 * Last info page: one drawable in the first icon slot, zero for the other two, and position 3 of
 * 4, the final index of the four pages.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class BiggestWinnerInfoFragment4 extends InfoFragment {

  @Override
  public void onRootCreated(View root, Bundle savedInstanceState) {
    super.onRootCreated(root, savedInstanceState);
    setTitle(R.string.fragment_biggest_winner_info_title_4);
    setIcon1(R.drawable.biggest_winner_icon_clock);
    setIcon2(0);
    setIcon3(0);
    setBodyText(R.string.fragment_biggest_winner_info_bodytext_4);
    setOrdinal(3, 4);
  }

}
