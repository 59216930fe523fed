package com.renvifen.core.achievements;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.helpshift.Helpshift;
import com.renvifen.core.help.HShift;

/**
 * The info action of the achievements screen: it opens the help center's FAQs and removes itself,
 * so nothing of it stays on screen.
 */
public class AchievementsHelpDialogFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowsDialog(false);
        Helpshift.showFAQs(getActivity(), HShift.getConfig());
        dismissAllowingStateLoss();
    }
}
