/*
 * Shows the ranked-play intro as a bare full-screen-styled dialog. Its one wired button closes the
 * dialog and asks RankedPlayManager to start the tutorial on this dialog's fragment manager.
 */
package com.renvifen.core.rankedplay.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.dice.free.R;

public class RankedPlayTutorialPromptFragment extends DialogFragment {

    /**
     * Tag built from the class name, for callers to add or find this dialog in a fragment manager.
     */
    public static final String TAG = RankedPlayTutorialPromptFragment.class.getName() + ".tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ranked_play_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Button tellMe = (Button) view.findViewById(R.id.tell_more);
        tellMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is dismissed before the tutorial starts, so the two dialogs are not
                // meant to stay open together; the tutorial is handed this dialog's fragment
                // manager.
                dismiss();
                RankedPlayManager.getInstance().startRankedPlayTutorial(getFragmentManager());
            }
        });
    }
}
