/*
 * Dialog that pages through the four info fragments in a fixed order and closes itself from any
 * page's done button. The base class asks for the page list through createFragments; once the view
 * exists, a dismiss listener is attached to each page it returns.
 */
package com.renvifen.core.biggestwinner.fragments.info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BiggestWinnerInfoTabbedFragment extends ViewPagerDialogFragment {

  public static final String TAG = BiggestWinnerInfoTabbedFragment.class.getCanonicalName() + "TAG";

  @Override
  public List<Fragment> createFragments(ViewPagerDialogFragment targetFragment) {
    // Order here is the page order, and it matches the indices 0 to 3 each page passes to
    // setOrdinal.
    List<Fragment> mFragments = new ArrayList<Fragment>();
    mFragments.add(new BiggestWinnerInfoFragment1().withTargetFragment(targetFragment));
    mFragments.add(new BiggestWinnerInfoFragment2().withTargetFragment(targetFragment));
    mFragments.add(new BiggestWinnerInfoFragment3().withTargetFragment(targetFragment));
    mFragments.add(new BiggestWinnerInfoFragment4().withTargetFragment(targetFragment));
    return mFragments;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Each element is cast to InfoFragment, which holds because createFragments builds only
    // InfoFragment subclasses; adding another fragment type would throw ClassCastException here.
    for (Fragment f : getFragments()) {
      InfoFragment infoFragment = (InfoFragment) f;
      infoFragment.setDoneButtonListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dismiss();
        }
      });
    }
  }

}
