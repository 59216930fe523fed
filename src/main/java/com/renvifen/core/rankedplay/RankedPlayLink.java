/*
 * Turns a ranked play link into an Android intent. When the manager reports an active season, the
 * intent opens the ranked play hub and carries that season's key. Otherwise it opens the event
 * lobby, so a link still leads somewhere when ranked play is off or between seasons.
 */
package com.renvifen.core.rankedplay;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.rankedplay.fragments.RankedPlayHubFragment;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class RankedPlayLink extends LinkAction {
    public RankedPlayLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        final Intents.Builder builder;
        // Null here covers both ranked play being disabled and no season window containing the
        // current time, since the manager's active-season lookup checks both.
        final SeasonWrapper season = RankedPlayManager.getInstance().getActiveSeason();
        if (season != null) {
            builder = new Intents.Builder("rankedPlayHub.VIEW");
            builder.add(RankedPlayHubFragment.KEY, season.getSeason().getSeasonKey());
        } else {
            builder = new Intents.Builder("eventLobby.VIEW");
        }
        return builder.toIntent();
    }
}
