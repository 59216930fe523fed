/*
 * Lobby tile for tournaments, configured once in init with the active season's name, or the
 * generic tournaments label when there is no season or it has no info, plus fixed tile and banner
 * backgrounds.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;

import com.renvifen.core.Res;
import com.renvifen.core.lobby.ui.views.LobbyTileView;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;
import com.renvifen.dice.free.R;

public class TournamentLobbyTileView extends LobbyTileView {

    public TournamentLobbyTileView(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        TournamentSeasonDto seasonDto = Tournaments.getActiveSeason();
        if (seasonDto == null || seasonDto.getSeason() == null) {
            setTileText(Res.getString(R.string.tournaments));
        } else {
            setTileText(seasonDto.getSeason().getName());
        }
        setTileBackground(R.drawable.lobby_banner_tournament);
        setBannerBackground(Res.getDrawable(R.drawable.lobby_banner_entry_background));

        // size() is called directly on the result, so this relies on getUnclaimedTournamentRewards
        // returning a list and not null.
        setUnclaimedRewardsBadgeText(Tournaments.
                getUnclaimedTournamentRewards().size());
    }
}
