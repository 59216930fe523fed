/*
 * Full-screen intro dialog with two buttons: skip closes it, and tell-more closes it and then
 * opens the tabbed info dialog. Both buttons are looked up and wired after the view is created, so
 * they are null before that.
 */
package com.renvifen.core.biggestwinner.fragments.intro;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.core.biggestwinner.fragments.info.BiggestWinnerInfoTabbedFragment;
import com.renvifen.dice.free.R;

public class BiggestWinnerIntroFragment extends DialogFragment {

  public static final String TAG = BiggestWinnerIntroFragment.class.getName() + "TAG";

  private Button skip;
  private Button tellMore;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The style has to be set here, before the dialog and its theme are built; setting it later
    // would not change this dialog.
    setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflating with no parent means the layout root's own layout parameters are not resolved
    // against a container.
    return inflater.inflate(R.layout.fragment_biggest_winner_intro, null);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    skip = (Button) view.findViewById(R.id.skip);
    tellMore = (Button) view.findViewById(R.id.tellMore);


    skip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }

    });

    tellMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The info dialog is shown through the same fragment manager under its TAG, so it replaces
        // the intro on screen.
        dismiss();
        new BiggestWinnerInfoTabbedFragment().show(getFragmentManager(), BiggestWinnerInfoTabbedFragment.TAG);
      }

    });
  }

}
