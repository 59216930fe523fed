/*
 * Sets up the third tutorial page. It puts a generated risk banner at the front of the icon
 * holder, clears the two stock icons, sets the body text and marks the page 2 of 3. createRiskView
 * draws the spot count onto a down-arrow drawable and wraps it as an inline image span. That span
 * is substituted into a plural phrase shown on a padded, centred text view.
 */
package com.renvifen.core.dicemaster.fragments;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cydero.fontain.views.FontTextView;
import com.renvifen.core.Res;
import com.renvifen.core.util.CenteredImageSpan;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.InfoFragment;
import com.renvifen.dice.free.R;

public class DiceMasterInfoFragment3 extends InfoFragment {
	@Override
	public void onRootCreated(View root, Bundle savedInstanceState) {
		super.onRootCreated(root, savedInstanceState);

		setTitle(R.string.fragment_dms_tutorial_3_title);

		LinearLayout iconHolder = (LinearLayout)root.findViewById(R.id.icon_holder);
		// Index 0 places the banner before any children the holder already has.
		iconHolder.addView(createRiskView(root), 0);

		setIcon1(0);
		setIcon2(0);
		setBodyText(R.string.fragment_dms_tutorial_3_description);
		setOrdinal(2, 3);
	}

	private static View createRiskView(View parent) {
		// The same count drives both the number drawn on the arrow and the plural form chosen, so
		// the two always agree.
		int spots = 3;

		BitmapDrawable bd = Utils.writeOnDrawable(R.drawable.dms_icon_down_arrow, String.valueOf(spots), 14, Res.getColor(R.color.fragment_gameboard_rewind_background));
		// An image span takes its size from the drawable's bounds, so those bounds are set to the
		// intrinsic size.
		bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());

		CenteredImageSpan imageSpan = new CenteredImageSpan(bd,
				0);
		// A single space carries the image span, so the arrow image takes the place of that one
		// character.
		CharSequence arrow = Res.spanString(" ",
				new CharacterStyle[]{imageSpan});

		FontTextView view = new FontTextView(parent.getContext());
		view.setText(Res.pluralPhrase(R.plurals.fragment_dms_risk_down_x_spots, spots).putOptional("quantity", arrow).format());

		view.setTextColor(Res.getColor(R.color.palette_white));
		view.setBackgroundResource(R.color.fragment_gameboard_rewind_background);
		view.setTextSize(Utils.pixelsFromDp(5.0f));
		view.setPadding(Utils.pixelsFromDp(10.0f),
						Utils.pixelsFromDp(10.0f),
						Utils.pixelsFromDp(10.0f),
						Utils.pixelsFromDp(10.0f));
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
