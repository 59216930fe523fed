/*
 * First page of the four-page info sequence: after the base setup it sets a title and body text,
 * passes zero for all three icon ids, and reports position 0 of 4.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.view.View;

import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class BiggestWinnerInfoFragment1 extends InfoFragment {

  @Override
  public void onRootCreated(View root, Bundle savedInstanceState) {
    super.onRootCreated(root, savedInstanceState);
    setTitle(R.string.fragment_biggest_winner_info_title_1);
    setIcon1(0);
    setIcon2(0);
    setIcon3(0);
    setBodyText(R.string.fragment_biggest_winner_info_bodytext_1);
    setOrdinal(0, 4);
  }

}
