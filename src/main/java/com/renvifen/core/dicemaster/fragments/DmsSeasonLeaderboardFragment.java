/*
 * Fits the shared season leaderboard screen to the dice master mode. It supplies this mode's row,
 * header, prize, loading and load-more layouts and its own prize view. Entry fetches go to
 * DiceMasterManager, keyed by the inherited seasonKey. The base fragment makes these calls, and
 * this subclass only answers them.
 */
package com.renvifen.core.dicemaster.fragments;

import android.os.Bundle;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.DmsSeasonDto;
import com.renvifen.core.dicemaster.views.DmsSeasonLeaderboardPrizesView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.SeasonLeaderboardFragment;
import com.renvifen.core.util.views.SeasonLeaderboardPrizesView;
import com.renvifen.dice.free.R;

public abstract class DmsSeasonLeaderboardFragment extends SeasonLeaderboardFragment
{
    @Override
    protected void onBundle(Bundle bundle, boolean outOfApp, String action)
    {
        super.onBundle(bundle, outOfApp, action);
        // This is set after super.onBundle, so it replaces any value the base class assigned while
        // reading the bundle.
        fb_context = Enums.FbConnectContext.FB_DMS_LOBBY_LEADERBOARD;
    }

    @Override
    protected void fetchEntries(LeaderboardType type, long startIndex, long amount, LeaderboardListener listener)
    {
        // With no season key no request is made, so the listener is never called and the list
        // stays as it is.
        if(seasonKey != null)
            DiceMasterManager.getInstance().fetchDmsSeasonLeaderboardEntries(seasonKey, type, startIndex, amount, listener);
    }

    @Override
    protected void fetchNearbyEntries(LeaderboardType type, long startIndex, long amount, LeaderboardListener aroundUserListener)
    {
        // Nearby entries use the same null-key guard as full entries, so both stay silent together
        // when no season is chosen.
        if(seasonKey != null)
            DiceMasterManager.getInstance().fetchNearbyDmsSeasonLeaderboardEntries(seasonKey, type, startIndex, amount, aroundUserListener);
    }

    @Override
    protected DmsSeasonDto getSeasonDto()
    {
        // Without a key this falls back to the active season. The screen can still show a season
        // even though both fetches above are skipped.
        return seasonKey != null ? DiceMasterManager.getInstance().getSeasonDto(seasonKey) : DiceMasterManager.getInstance().getActiveSeasonDto();
    }

    @Override
    protected int getEntryLayout()
    {
        return R.layout.view_list_row_dms_season_leaderboardentry;
    }

    @Override
    protected int getPrizeEntryLayout()
    {
        return R.layout.dms_season_leaderboard_prize_entry_layout;
    }

    @Override
    protected int getHeaderLayout()
    {
        return R.layout.view_list_row_dms_season_leaderboard_header;
    }

    @Override
    protected SeasonLeaderboardPrizesView intitializePrizeView()
    {
        // Returns the dice master prize view in place of the generic one, under the base return
        // type.
        return new DmsSeasonLeaderboardPrizesView(getContext());
    }

    @Override
    protected int getLoadingLayout()
    {
        return R.layout.view_list_row_dms_season_loading;
    }

    @Override
    protected int getLoadMoreLayout()
    {
        return R.layout.view_list_row_dms_season_load_more;
    }
}
