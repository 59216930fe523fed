/*
 * Shows a full-screen sit-and-go intro prompt with two buttons: one closes the dialog and opens
 * the event lobby, the other only closes it. The style is set in onCreate, the layout is inflated
 * in onCreateView, and the buttons are wired in onViewCreated once the inflated view exists.
 */
package com.renvifen.core.sitandgo.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.core.Intents;
import com.renvifen.dice.free.R;

public class SngTutorialPromptFragment extends DialogFragment {

    public static final String TAG = SngTutorialPromptFragment.class.getName() + "TAG";

    private Button playNowButton;
    private Button hideButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, so it belongs here rather than in the
        // view callbacks.
        setStyle(STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sng_intro, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playNowButton = (Button) view.findViewById(R.id.playNow);
        playNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, then the lobby is opened through an intent built
                // from the action string below.
                dismiss();
                // Go to the event lobby
                startActivity(new Intents.Builder("eventLobby.VIEW").toIntent());
            }
        });

        hideButton = (Button) view.findViewById(R.id.hideButton);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the prompt without opening anything.
                dismiss();
            }
        });
    }
}
