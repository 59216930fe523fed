/*
 * Buddies version of the tournament leaderboard, with challenge controls forced on and an
 * invite-all button. The button sends one invite request for every listed candidate not yet
 * invited. It is shown only when the cached tournament is enterable.
 */
package com.renvifen.core.tournaments.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class TournamentsBuddiesLeaderboardsFragment extends TournamentLeaderboardFragment
{
    private Button inviteAll;

    @Override
    protected LeaderboardType getLeaderboardType()
    {
        return LeaderboardType.BUDDY;
    }

    @Override
    protected ModelDrivenViewProvider<? super LeaderboardEntry, ? extends LeaderboardEntryView> getProvider(boolean showChallenge)
    {
        return super.getProvider(true);
    }

    @Override public void onRootCreated(View view, Bundle savedInstanceState)
    {
        super.onRootCreated(view, savedInstanceState);
        inviteAll = (Button) view.findViewById(R.id.inviteAll);
        inviteAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only entries not yet flagged are collected, and each is then flagged, so
                // repeated taps invite each user once. When every entry is already invited, an
                // empty list is still passed to invite.
                List<Long> ids = new ArrayList<>();
                for(LeaderboardEntry invite : inviteList)
                {
                    if(!invite.isInvited())
                    {
                        ids.add(invite.getUserId());
                        invite.setInvited(true);
                    }
                }
                Tournaments.invite(tournamentId, ids);
                // Refreshes the rows so they show the new invited flags.
                adapter.notifyDataSetChanged();
                SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override protected void onBundle(Bundle bundle, boolean fromLaunch, String action)
    {
        // Runs first so that setTournamentId has stored the id before the cached tournament is
        // looked up. inviteAll must already have been found by onRootCreated.
        super.onBundle(bundle, fromLaunch, action);
        TournamentDto dto = Tournaments.getDto(tournamentId);
        inviteAll.setVisibility(dto!= null && dto.isEnterable()? View.VISIBLE : View.GONE);
    }
}
