/*
 * Hosts a global Sit and Go leaderboard for one room under a title that names the tier. It expects
 * the arguments "sng.roomId", "sng.tierName" and "sng.tierID". onCreate builds the child
 * leaderboard from these values, and onCreateView inflates the layout, places that child into
 * sngLeaderboardView and sets the title. The presence check before adding matters because, after
 * recreation, the child fragment manager restores the previously added leaderboard, and adding
 * another copy would duplicate it.
 */
package com.renvifen.core.sitandgo.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.widgets.Tabbed;
import com.renvifen.dice.free.R;

public class SngTournamentLeaderboardTabbedFragment extends BaseFragment implements Tabbed {
    private String sngRoomId;
    private String tierName;

    private View viewLeaderboard;
    private SngTournamentLeaderboardFragment fragmentLeaderboard;
    private TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; the tier name is read from this bundle too, even
        // though withSngRoomId does not write it.
        sngRoomId = getArguments().getString("sng.roomId");
        tierName = getArguments().getString("sng.tierName");
        int sngTierId = getArguments().getInt("sng.tierID");
        // A new child leaderboard is built on each onCreate, but onCreateView adds it only when
        // the container is empty.
        fragmentLeaderboard = new SngTournamentsGlobalLeaderboardsFragment().withSngRoomId(sngRoomId,sngTierId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sng_tournaments_leaderboards, container, false);

        viewLeaderboard = root.findViewById(R.id.sngLeaderboardView);
        // Adds the leaderboard into sngLeaderboardView through this fragment's own fragment
        // manager, unless it is already there.
        if (getChildFragmentManager().findFragmentById(R.id.sngLeaderboardView) == null)
            getChildFragmentManager().beginTransaction().add(R.id.sngLeaderboardView,fragmentLeaderboard).commit();

        title = (TextView)root.findViewById(R.id.title);
        // The x_colon_x phrase fills its "first" slot with the post-game title and its "second"
        // slot with the tier name.
        title.setText(Res.phrase(R.string.x_colon_x)
                .put("first", getResources().getString(R.string.sng_post_game_title)).put("second",tierName).format());
        return root;

    }
}
