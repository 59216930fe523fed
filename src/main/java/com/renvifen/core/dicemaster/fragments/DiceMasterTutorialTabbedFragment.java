/*
 * Shows the tutorial as a paged dialog of the three info pages in order. Once the view exists,
 * every page's done button is relabelled and wired to the same action: close the dialog and open
 * the tower screen with a clear-top intent.
 */
package com.renvifen.core.dicemaster.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.core.widgets.ViewPagerDialogFragment;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class DiceMasterTutorialTabbedFragment extends ViewPagerDialogFragment {

	public static final String TAG = DiceMasterTutorialTabbedFragment.class.getCanonicalName() + "TAG";

	@Override
	protected List<Fragment> createFragments(ViewPagerDialogFragment targetFragment) {
		// The order added here is the page order, matching each page's ordinal of 0, 1 and 2 of 3.
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(new DiceMasterInfoFragment1().withTargetFragment(targetFragment));
		fragments.add(new DiceMasterInfoFragment2().withTargetFragment(targetFragment));
		fragments.add(new DiceMasterInfoFragment3().withTargetFragment(targetFragment));
		return fragments;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Each page is cast to InfoFragment and gets an identical listener, so pressing done on
		// any page ends the tutorial.
		for(Fragment fragment: getFragments()) {
			((InfoFragment)fragment).setDoneButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					Intents.Builder builder = new Intents.Builder("diceMasterTower.VIEW");
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing instance of the target activity in
					// the task has the activities above it closed rather than a new copy stacked
					// on top.
					Intent intent = builder.toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			((InfoFragment)fragment).setDoneButtonText(R.string.fragment_dms_lets_play);
		}

	}
}
