/*
 * Events tab of the lobby: a SubmenuFragment that builds its list from several managers and adds
 * optional header tiles. populateList rebuilds the inherited list in a fixed order.
 * createListAdapter adds the DMS tile, the tournament tile and the marquee banner depending on
 * feature flags and on whether any marquees exist. The season hooks are empty here.
 */
package com.renvifen.core.lobby.ui.fragments;

import android.view.View;

import com.android.internal.util.Predicate;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.adapters.RecursiveAdapter;
import com.cydero.adapper.adapters.SingleViewAdapter;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.views.DmsLobbyTileView;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Event;
import com.renvifen.core.lobby.models.MarqueeCategory;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.submenu.ui.fragments.SubmenuFragment;
import com.renvifen.core.tournaments.views.TournamentLobbyTileView;
import com.renvifen.core.util.config.Settings;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class EventsSubmenuFragment extends SubmenuFragment {

    /**
     * Tile views are recreated, and these fields replaced, each time createListAdapter runs.
     */
    private DmsLobbyTileView dmsView;
    private TournamentLobbyTileView tournamentsView;

    @Override
    protected MarqueeCategory getMarqueeCategory() {
        return MarqueeCategory.EventLobby;
    }

    @Override
    protected int getListEntryLayout() {
        return R.layout.view_list_row_event_lobby_entry;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume on every resume, asking FtueManager to show any tutorial tied
        // to the EVENTS_HUB trigger.
        FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.EVENTS_HUB);
    }

    @Override
    protected void populateList() {
        // Clears first so repeated calls rebuild rather than append; the adds below fix the order:
        // daily achievements, one featured dice, the active ranked season, visible special events,
        // then ready community events.
        list.clear();
        list.addAll(AchievementManager.getInstance().getDailyAchievements());
        List<VanityItem> featuredVanityDice = VanityItemManager.getInstance().getFeaturedVanityItems(VanityDomain.VanityDice);
        // Drops expired items, then sorts with featuredDiceComparator so get(0) below takes the
        // first by that order; with two unexpired dice, only the first after sorting is added.
        featuredVanityDice = FP.filter(VanityItemManager.expiredVanityItemExclusionFilter, featuredVanityDice);
        Collections.sort(featuredVanityDice, VanityItemManager.featuredDiceComparator);
        if (!featuredVanityDice.isEmpty()) {
            list.add(featuredVanityDice.get(0));
        }
        SeasonWrapper currentRankedSeason = RankedPlayManager.getInstance().getActiveSeason();
        if (currentRankedSeason != null) list.add(currentRankedSeason);
        // Keeps only events whose hideFromEventLobby flag is false.
        list.addAll(FP.filter(new Predicate<Event>() {
            public boolean apply(Event event) {
                return !event.shouldHideFromEventLobby();
            }
        }, SpecialEventManager.getInstance().getEvents()));
        list.addAll(CommunityEventManager.getInstance().getReadyEvents());
    }

    /**
     * Left empty, so season setup and refresh calls do nothing on this tab.
     */
    @Override
    protected void setSeason() {
    }

    @Override
    protected void refreshSeason() {
    }

    @Override
    protected ModelDrivenBaseAdapter createListAdapter() {
        // Header tiles are each added at index 0, in the order DMS, tournament, marquee; each is
        // optional, so with both flags off and no marquees the adapter holds only the inner list.
        RecursiveAdapter adapter = new RecursiveAdapter(createInnerListAdapter());
        if (DiceMasterManager.isDmsEnabled()) {
            adapter.addAdapter(new SingleViewAdapter(createDMSLobbyTileView()), 0);
        }
        if (Settings.getMutableBoolean(R.bool.tournament_lobby_visible_events_lobby)) {
            adapter.addAdapter(new SingleViewAdapter(createTournamentLobbyTileView()), 0);
        }
        if (!marqueeList.isEmpty()) adapter.addAdapter(new SingleViewAdapter(createMarqueeView()), 0);
        return adapter;
    }

    private View createTournamentLobbyTileView() {
        tournamentsView = new TournamentLobbyTileView(getContext());
        tournamentsView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the analytics event with the eventLobby context before opening the
                // tournament submenu by intent action.
                Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.eventLobby));
                getContext().startActivity(new Intents.Builder("tournamentSubmenu.VIEW").toIntent());
            }
        });
        return tournamentsView;
    }

    private View createDMSLobbyTileView() {
        dmsView = new DmsLobbyTileView(getContext());
        dmsView.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the tournament tile, opens the DMS submenu without logging an analytics
                // event.
                getContext().startActivity(new Intents.Builder("dmsSubmenu.VIEW").toIntent());
            }
        });
        return dmsView;
    }
}
