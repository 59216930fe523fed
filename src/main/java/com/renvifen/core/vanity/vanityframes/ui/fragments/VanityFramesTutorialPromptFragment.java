/*
 * A bare full-screen dialog that shows the vanity frames intro layout. Its one button closes this
 * dialog and opens the tabbed vanity frames tutorial in its place.
 */
package com.renvifen.core.vanity.vanityframes.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.dice.free.R;

public class VanityFramesTutorialPromptFragment extends DialogFragment {
  public static final String TAG = VanityFramesTutorialPromptFragment.class.getName() + "TAG";

  /**
   * The intro's only wired control; it is looked up after the layout is inflated.
   */
  private Button tellMore;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
  }

  @Override
  public View onCreateView(
      final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // Inflated with no parent, so the layout's root gets no layout params from a container.
    return inflater.inflate(R.layout.fragment_vanity_frame_intro, null);
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    tellMore = (Button) view.findViewById(R.id.tellMore);

    tellMore.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View view) {
            // Closes this prompt first, then shows the tutorial through this fragment's manager
            // under the tutorial's TAG, so the two dialogs are not shown together.
            dismiss();
            new VanityFramesTutorialTabbedFragment()
                .show(getFragmentManager(), VanityFramesTutorialTabbedFragment.TAG);
          }
        });
  }
}
