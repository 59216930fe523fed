/*
 * Sets up the first tutorial page: the title, an icon holder enlarged to 140 dp holding a single
 * tower icon, the body text, and page marker 0 of 3.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class DiceMasterInfoFragment1 extends InfoFragment {
	@Override
	public void onRootCreated(View root, Bundle savedInstanceState) {
		super.onRootCreated(root, savedInstanceState);

		setTitle(R.string.fragment_dms_tutorial_1_title);

		LinearLayout iconHolder = (LinearLayout)root.findViewById(R.id.icon_holder);
		// The holder's own layout params get its height forced to 140dp; icon1 keeps its size.
		ViewGroup.LayoutParams lp = iconHolder.getLayoutParams();
		// Converted from dp so the height stays the same physical size across screen densities.
		lp.height = Utils.pixelsFromDp(140F);
		iconHolder.setLayoutParams(lp);
		iconHolder.requestLayout();


		setIcon1(R.drawable.dms_tutorial_tower);
		setIcon2(0);
		setBodyText(R.string.fragment_dms_tutorial_1_description);
		// Index 0 of 3 matches this page's first place in the tabbed tutorial's list.
		setOrdinal(0, 3);
	}
}
