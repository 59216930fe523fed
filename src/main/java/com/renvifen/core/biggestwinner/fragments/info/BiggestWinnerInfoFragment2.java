/*
 * Second info page: shows one drawable in the first icon slot, zero in the other two, and reports
 * position 1 of 4 so it sits after the first page.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class BiggestWinnerInfoFragment2 extends InfoFragment {

  @Override
  public void onRootCreated(final View root, final Bundle savedInstanceState) {
    super.onRootCreated(root, savedInstanceState);
    setTitle(R.string.fragment_biggest_winner_info_title_2);
    setIcon1(R.drawable.biggest_winner_icon_forfeits);
    setIcon2(0);
    setIcon3(0);
    setBodyText(R.string.fragment_biggest_winner_info_bodytext_2);
    // Must stay in step with the order in which the tabbed fragment adds the pages.
    setOrdinal(1, 4);
  }

}
