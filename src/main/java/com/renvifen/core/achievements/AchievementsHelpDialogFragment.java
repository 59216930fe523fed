package com.renvifen.core.achievements;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renvifen.dice.free.R;

/**
 * The info dialog of the achievements screen: how awards are earned and claimed.
 */
public class AchievementsHelpDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.achievements_help_title)
                .setMessage(R.string.achievements_help_body)
                .setPositiveButton(R.string.ok, null)
                .create();
    }
}
