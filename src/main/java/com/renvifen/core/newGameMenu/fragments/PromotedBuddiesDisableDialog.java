/*
 * Shows a full-screen dialog backed by PromotedBuddiesDisableView. Its OK button only closes the
 * dialog. Its settings button closes the dialog and then starts the settings screen.
 */
package com.renvifen.core.newGameMenu.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Intents;
import com.renvifen.core.newGameMenu.views.PromotedBuddiesDisableView;
import com.renvifen.dice.free.R;

public class PromotedBuddiesDisableDialog extends DialogFragment {

    public static final String TAG = PromotedBuddiesDisableDialog.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the layout's root element to be a PromotedBuddiesDisableView, or
        // inflation here throws.
        PromotedBuddiesDisableView view = (PromotedBuddiesDisableView) inflater.inflate(R.layout.fragment_promoted_buddies_disable, null);
        view.setButtonOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        view.setButtonSettingsOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the settings activity starts, so it does not stay
                // behind when the user comes back.
                dismiss();

                Intents.Builder settingsIntent = new Intents.Builder("settings.VIEW");
                startActivity(settingsIntent.toIntent());
            }
        });

        return view;
    }
}
