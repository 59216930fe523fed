/*
 * Shows a full-screen intro dialog for the new-game tutorial. Its one button closes the dialog and
 * opens the paged tutorial dialog through the same fragment manager.
 */
package com.renvifen.core.newGameMenu.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.dice.free.R;

public class NewGameTutorialPromptFragment extends DialogFragment {
    /**
     * Suffixing the class name gives a fragment-manager tag that is kept separate from the tabbed
     * tutorial's tag.
     */
    public static final String TAG = NewGameTutorialPromptFragment.class.getName() + "TAG";
    private Button tellMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with a null parent, so the root's XML layout params are not
        // resolved against the dialog container.
        return inflater.inflate(R.layout.fragment_new_game_intro, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tellMore = (Button) view.findViewById(R.id.tellMore);
        tellMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog is dismissed first, and the tabbed tutorial is then shown in its
                // place under its own tag.
                dismiss();
                NewGameTutorialTabbedFragment newFrag = new NewGameTutorialTabbedFragment();
                newFrag.show(getFragmentManager(), NewGameTutorialTabbedFragment.TAG);
            }
        });
    }
}
