/*
 * Shows a bare full-screen intro dialog; its tell-more button closes the dialog and opens the
 * tabbed tutorial through the same fragment manager.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.dice.free.R;

public class DiceMasterTutorialPromptFragment extends DialogFragment {

	/**
	 * Tag derived from the class name, for use when this dialog is shown or looked up.
	 */
	public static final String TAG = DiceMasterTutorialPromptFragment.class.getName() + "TAG";

	private Button tellMore;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.Theme_Dialog_Bare_Full);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root attributes are not resolved against a
		// container.
		return inflater.inflate(R.layout.fragment_dice_master_intro, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tellMore = (Button) view.findViewById(R.id.tellMore);

		tellMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first and then shows the tutorial, so the intro and the tutorial are
				// not both left open.
				dismiss();
				new DiceMasterTutorialTabbedFragment().show(getFragmentManager(), DiceMasterTutorialTabbedFragment.TAG);
			}
		});
	}

}
