/*
 * Shows the first-win dialog for the tower named in its "DMS_TOWER_ID" argument. It loads the
 * current master's avatar into the image and fills the upper text with the entry start time and
 * the master's name, both in bold. The lower text gets the bold fresh-start string.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.dice.free.R;

public class DmsFirstWinFragment extends DialogFragment {

	public static final String TAG = DmsFirstWinFragment.class.getName() + "TAG";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.Theme_Dialog_Bare_Full);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dms_first_win, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		DiceMasterManager dmm = DiceMasterManager.getInstance();
		// The controller, its current master and its status are used without checks, so all of
		// them must exist when this dialog opens.
		TowerController towerController = dmm.getTower(getArguments().getString("DMS_TOWER_ID"));
		Master master = towerController.getCurrentMaster();
		TextView topText = (TextView) view.findViewById(R.id.upperText);
		TextView bottomText = (TextView) view.findViewById(R.id.lowerText);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

		// Picasso fetches the avatar asynchronously and sets it on the view once loaded.
		Picasso.with(imageView.getContext()).load(master.getAvatarPath()).into(imageView);

		// FORMAT_SHOW_TIME renders only the time of day of the entry start, formatted through the
		// application context and then bolded.
		CharSequence timeSequence = Res.boldString(DateUtils.formatDateTime(Application.getContext(), towerController.getTowerStatus().getEntryStartTime().getTime(),
				DateUtils.FORMAT_SHOW_TIME));

		// The top string resource must contain "time" and "master" placeholders for these put
		// calls to fill.
		topText.setText(Res.phrase(R.string.fragment_tutorial_dms_first_win_top)
				.put("time", timeSequence)
				.put("master", Res.boldString(master.getName()))
				.format());

		// The bottom string resource must contain a "freshstart" placeholder, which is filled with
		// the bolded fresh-start string.
		bottomText.setText(Res.phrase(R.string.fragment_tutorial_dms_first_win_bottom)
				   .put("freshstart", Res.boldString(R.string.fresh_start))
				   .format());
	}
}
