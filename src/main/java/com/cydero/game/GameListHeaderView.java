/*
 * Fills a header of new-game, events, tournament and DMS lobby buttons with titles, subtitles and
 * badges. onFinishInflate looks up the child views, makes each button start an activity, loads the
 * marquee list and the events badge, and starts a rotate chain. Every ten seconds that chain shows
 * the next marquee title and re-picks the new-game subtitle by weighted random choice. While
 * attached, the view is registered on the application event bus, and its handlers refresh the
 * marquee list, the events badge and the two lobby views. The marquees list is shared by the
 * rotation chain and the handlers.
 */
package com.cydero.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.DmsSeasonDto;
import com.renvifen.core.dicemaster.util.DmsSeasonUpdatedEvent;
import com.renvifen.core.game.MainMenuNewGameSubtitleWeights;
import com.renvifen.core.game.manager.impls.BaseGameManager;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.invite.contacts.ContactManager;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.lobby.models.Marquee;
import com.renvifen.core.lobby.models.MarqueeCategory;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.controller.SeasonUpdatedEvent;
import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class GameListHeaderView extends LinearLayout {
    private View mainMenuNewGameButton;
    private View mainMenuEventsButton;
    private View tournamentLobbyButton;
    private View dmsLobbyButton;
    private TextView marqueeBadge;
    private TextView tournamentLobbySubtitle;
    private TextView tournamentLobbyUnclaimedBadge;
    private TextView tournamentLobbyTitle;
    private TextView dmsLobbyTitle;
    private TextView dmsLobbySubtitle;
    private TextView mainMenuEventsSubtitle;
    private TextView mainMenuNewGameSubtitle;
    /**
     * Weights keyed by "facebook", "new-match" and "rematch" for the pick in setupNewGameSubtitle;
     * the same object is read and changed on every call.
     */
    private final MainMenuNewGameSubtitleWeights subtitleWeights = Settings.getMutableObject(R.string.main_menu_new_game_subtitle_weights, MainMenuNewGameSubtitleWeights.class);

    public GameListHeaderView(Context context) {
        super(context);
    }

    public GameListHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Read by rotate on each tick and refilled by onFinishInflate and the EventsUpdatedEvent
     * handler.
     */
    private List<Marquee> marquees = new ArrayList<Marquee>();

    /**
     * Shows the marquee title at the given index, wrapping to 0 past the end. Each call schedules
     * exactly one successor, so the chain runs indefinitely.
     */
    private void rotate(int index) {
        if (!marquees.isEmpty()) {
            // Also catches an index left over after the list shrank; e.g. with 3 marquees
            // rotate(3) shows the first title and schedules rotate(1).
            if (index >= marquees.size()) {
                index = 0;
            }
            mainMenuEventsSubtitle.setText(marquees.get(index).getTitle());
        } else {
            // With no marquees the index is stepped back so the successor gets the same index:
            // rotate(0) schedules rotate(0) again, retrying until marquees arrive.
            index--;
        }
        final int currentIndex = index;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                rotate(currentIndex + 1);
                // The new-game subtitle is re-picked on the same ten-second tick.
                setupNewGameSubtitle();
            }
        }, 10 * 1000L);
    }

    /**
     * Must run before any other method here touches a view field; the lobby title, subtitle and
     * badge views are looked up inside their buttons, so both buttons must be in the inflated
     * layout.
     */
    protected void assignViews() {
        mainMenuNewGameButton = findViewById(R.id.mainMenuNewGameButton);
        mainMenuEventsButton = findViewById(R.id.mainMenuEventButton);
        mainMenuEventsSubtitle = (TextView) findViewById(R.id.mainMenuEventSubtitle);
        marqueeBadge = (TextView) findViewById(R.id.marqueeBadge);
        mainMenuNewGameSubtitle = (TextView) findViewById(R.id.mainMenuNewGameSubtitle);

        tournamentLobbyButton = findViewById(R.id.tournamentLobbyButton);
        dmsLobbyButton = findViewById(R.id.dmsLobbyButton);

        tournamentLobbyTitle = (TextView) tournamentLobbyButton.findViewById(R.id.tournamentLobbyTitle);
        tournamentLobbySubtitle = (TextView) tournamentLobbyButton.findViewById(R.id.tournamentLobbySubtitle);
        tournamentLobbyUnclaimedBadge = (TextView) tournamentLobbyButton.findViewById(R.id.unclaimedRewardsBadge);

        dmsLobbyTitle = (TextView) dmsLobbyButton.findViewById(R.id.dmsLobbyTitle);
        dmsLobbySubtitle = (TextView) dmsLobbyButton.findViewById(R.id.dmsLobbySubtitle);

        // Button visibility is set only here, from the setting and the DMS-enabled check.
        tournamentLobbyButton.setVisibility(Settings.getMutableBoolean(R.bool.tournament_lobby_visible_main_menu) ?
        View.VISIBLE : View.GONE);

        dmsLobbyButton.setVisibility(DiceMasterManager.isDmsEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks one subtitle kind at random, weighted by subtitleWeights, and shows its text.
     */
    public void setupNewGameSubtitle() {
        MainMenuNewGameSubtitleWeights weights = subtitleWeights;
        String matchSubtitle = getNewMatchesSubtitleText();
        String rematchSubtitle = getRematchSubtitleText();
        Map.Entry<String, Float> selected = null;

        Iterator<Map.Entry<String, Float>> i;
        // Removing the key keeps a kind with no text from being chosen; the removal changes the
        // field's object itself.
        if (matchSubtitle == null) {
            weights.remove("new-match");
        }
        if (rematchSubtitle == null) {
            weights.remove("rematch");
        }
        //get an overall weight
        float weightSummedTotal = 0;
        i = weights.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Float> elem = i.next();
            weightSummedTotal += elem.getValue();
        }
        //pick a value that is in the range of the weight
        float weightTarget = new Random().nextFloat() * weightSummedTotal;
        //pick the appropriate index via the weights, falling back to the last entry
        float total = 0;
        // Walks the entries in the map's iteration order and takes the first whose cumulative
        // weight exceeds the target; e.g. weights 1, 2, 1 and target 2.5 skip the first (2.5 is
        // not below 1), then take the second (2.5 < 3).
        i = weights.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, Float> elem = i.next();
            if (weightTarget < total + elem.getValue()) {
                selected = elem;
                break;
            }
            total += elem.getValue();
            // Tracks the last entry seen, so a target that falls in no band, as from float
            // rounding, selects the last entry.
            selected = elem;
        }
        // Null only when the weights are empty, in which case the subtitle is hidden.
        if (selected != null) {
            mainMenuNewGameSubtitle.setVisibility(View.VISIBLE);

            // A key other than these three leaves the subtitle visible with its previous text.
            if (selected.getKey().equals("facebook")) {
                mainMenuNewGameSubtitle.setText(getFacebookSubtitleText());
            } else if (selected.getKey().equals("new-match")) {
                mainMenuNewGameSubtitle.setText(matchSubtitle);
            } else if (selected.getKey().equals("rematch")) {
                mainMenuNewGameSubtitle.setText(rematchSubtitle);
            }
        } else {
            mainMenuNewGameSubtitle.setVisibility(GONE);
        }
    }

    /**
     * Uses the generic title and hides the subtitle when there is no active season or it has no
     * season data.
     */
    private void setupTournamentLobbyView() {
        TournamentSeasonDto seasonDto = Tournaments.getActiveSeason();
        if (seasonDto == null || seasonDto.getSeason() == null) {
            tournamentLobbyTitle.setText(R.string.tournaments);
            tournamentLobbySubtitle.setVisibility(GONE);
        } else {
            tournamentLobbyTitle.setText(seasonDto.getSeason().getName());
            tournamentLobbySubtitle.setText(seasonDto.getSeason().getSubtitle());
            tournamentLobbySubtitle.setVisibility(VISIBLE);
        }

        // The badge shows the unclaimed reward count and is hidden at zero.
        int tournamentUnclaimedRewardsCount = Tournaments.getUnclaimedTournamentRewards().size();
        if (tournamentUnclaimedRewardsCount > 0) {
            tournamentLobbyUnclaimedBadge.setVisibility(VISIBLE);
            tournamentLobbyUnclaimedBadge.setText(String.valueOf(tournamentUnclaimedRewardsCount));
        } else {
            tournamentLobbyUnclaimedBadge.setVisibility(GONE);
        }
    }

    /**
     * Without an active season the DMS title and subtitle keep whatever text they already had.
     */
    private void setupDmsLobbyView() {
        DmsSeasonDto seasonDto = DiceMasterManager.getInstance().getActiveSeasonDto();
        if (seasonDto != null && seasonDto.getSeason() != null) {
            dmsLobbyTitle.setText(seasonDto.getSeason().getName());
            dmsLobbySubtitle.setText(seasonDto.getSeason().getSubtitle());
        }
    }


    /**
     * Not authenticated or lacking user_friends gives the first prompt; with the permission, zero
     * cached friends gives the third string and any other count the plural phrase with that count.
     */
    private String getFacebookSubtitleText() {
        String text = null;
        if (FacebookHelper.getInstance().isAuthenticated() && FacebookHelper.getInstance().hasPermission("user_friends")) {
            int count = ContactManager.noOfCachedFacebookFriends();
            if (count == 0) {
                text = Res.getString(R.string.new_game_subtitle_facebook3);
            } else {
                text = Res.pluralPhrase(R.plurals.new_game_subtitle_facebook2, count).format().toString();
            }
        } else {
            text = Res.getString(R.string.new_game_subtitle_facebook1);
        }
        return text;
    }

    private String getNewMatchesSubtitleText() {
        // Returns null once the new-matches-seen event has occurred, which makes
        // setupNewGameSubtitle drop the new-match weight.
        return !LimitedEvent.hasOccurred(SuggestedUsersManager.NEW_MATCHES_SEEN) ? Res.getString(R.string.new_game_subtitle_new_match) : null;
    }

    /**
     * Builds the rematch prompt naming the opponent of the most recently finished regular game, or
     * returns null when there is none.
     */
    private String getRematchSubtitleText() {
        List<DiceGameSummary> summaries = BaseGameManager.getSummaries();

        Iterator<DiceGameSummary> iterator = summaries.iterator();
        while (iterator.hasNext()) {
            DiceGameSummary summary = iterator.next();
            // Keeps only finished games that are not tournament, DMS, sit-and-go or local; removal
            // goes through the iterator of the list getSummaries returned.
            if (!summary.isGameOver() || summary.isTournament() || summary.isDms() || summary.isSitAndGoGame() || summary.isLocal()) {
                iterator.remove();
            }
        }
        // Ascending by game-over date, so the last element is the latest finish.
        Collections.sort(summaries, new Comparator<DiceGameSummary>() {
            @Override
            public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
                return lhs.getGameOverDate().compareTo(rhs.getGameOverDate());
            }
        });

        String text = null;
        if (!summaries.isEmpty()) {
            DiceGameSummary lastSummary = summaries.get(summaries.size() - 1);
            text = Res.phrase(R.string.new_game_subtitle_rematch).
                    put("name", lastSummary.getOpponentDisplayName()).format().toString();
        }
        return text;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up first because every step below uses them.
        assignViews();

        mainMenuNewGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intents.Builder("newGameMenu.VIEW").toIntent());
            }
        });
        mainMenuEventsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intents.Builder("eventLobby.VIEW").toIntent());
            }
        });
        tournamentLobbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Application.getAnalytics().log(new DiceEvents.TournamentLobbyShown(Enums.TournamentLobbyShownContext.mainMenu));
                getContext().startActivity(new Intents.Builder("tournamentSubmenu.VIEW").toIntent());
            }
        });
        dmsLobbyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intents.Builder("dmsSubmenu.VIEW").toIntent());
            }
        });

        // Replaces any earlier contents instead of appending to them.
        marquees.clear();
        marquees.addAll(SpecialEventManager.getInstance().getMarquees(MarqueeCategory.EventLobby));
        int count = SpecialEventManager.getInstance().getUnclaimedRewards().size();
        if (count > 0) {
            marqueeBadge.setVisibility(View.VISIBLE);
            marqueeBadge.setText("" + count);
        } else {
            marqueeBadge.setVisibility(View.GONE);
        }

        setupNewGameSubtitle();
        // Starts the self-rescheduling rotation at the first marquee, after the subtitle above is
        // set.
        rotate(0);
        setupTournamentLobbyView();
        setupDmsLobbyView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unregistering first keeps a repeated attach from registering this view twice.
        Application.getEventBus().unregister(this);
        Application.getEventBus().register(this);

        // On large tablets the four buttons stay disabled until the tutorial is finished; each
        // attach checks this again.
        if (Config.isLargeTablet()) {
            if (!Preferences.getInstance().isFinishedTutorial()) {
                mainMenuNewGameButton.setEnabled(false);
                mainMenuEventsButton.setEnabled(false);
                tournamentLobbyButton.setEnabled(false);
                dmsLobbyButton.setEnabled(false);
            } else {
                mainMenuNewGameButton.setEnabled(true);
                mainMenuEventsButton.setEnabled(true);
                tournamentLobbyButton.setEnabled(true);
                dmsLobbyButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops bus delivery before the view leaves the window.
        Application.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Only refreshes the list; the running rotate chain shows the new titles from its next tick
     * and wraps if its index is now past the end.
     */
    public void onEventMainThread(SpecialEventManager.EventsUpdatedEvent event) {
        marquees.clear();
        marquees.addAll(SpecialEventManager.getInstance().getMarquees(MarqueeCategory.EventLobby));
    }

    /**
     * Same badge rule as in onFinishInflate: the count is shown when above zero, otherwise the
     * badge is hidden.
     */
    public void onEventMainThread(SpecialEventManager.ClaimablesUpdatedEvent event) {
        int count = SpecialEventManager.getInstance().getUnclaimedRewards().size();
        if (count > 0) {
            marqueeBadge.setVisibility(View.VISIBLE);
            marqueeBadge.setText("" + count);
        } else {
            marqueeBadge.setVisibility(View.GONE);
        }
    }

    public void onEventMainThread(SeasonUpdatedEvent event) {
        setupTournamentLobbyView();
    }

    public void onEventMainThread(DmsSeasonUpdatedEvent event) {
        // Requests the defeated masters, then redraws the DMS lobby from the active season.
        DiceMasterManager.getInstance().fetchDefeatedMasters();
        setupDmsLobbyView();
    }
}
