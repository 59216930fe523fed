/*
 * Deep-link action for the tournament host that, instead of building an intent, enters the current
 * tournament from the given activity.
 */
package com.renvifen.core.modules.tournaments;

import android.content.Intent;

import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.DeepLink;
import com.renvifen.core.util.dispatch.LinkAction;

public class TournamentLink extends LinkAction {
    public static final String HOST = "tournament";
    private static final String TAG = TournamentLink.class.getCanonicalName();

    public TournamentLink(DeepLink link) {
        super(link);
    }

    public TournamentLink() {
    }
    
    @Override
    public Intent toIntent() {
        // No intent is produced; execute does the work instead.
        return null;
    }

    @Override
    public boolean execute(BaseActivity activity) {
        TournamentController tournamentController = TournamentController.getInstance();
        tournamentController.enterTournament(activity, Enums.StartContext.TournamentPromo);
        // Reports the link as handled even when enterTournament only shows a dialog.
        return true;
    }
}
