/*
 * Shows the player's game list on the home screen. The ListView, the pull-to-refresh layout and
 * the swipe-to-dismiss handling all work on one shared, synchronized gameList. update() asks
 * GameManager and SitAndGoManager to refresh, and the event-bus handlers for GameListUpdatedEvent
 * and SuggestedUsersUpdatedEvent answer by rebuilding the list in populateGamesList and then
 * finishing in updateComplete. Row buttons call back through OnGameListEntryActionListener, and
 * most of those callbacks end in loadGame, which turns a game into an activity intent. The
 * fragment registers on the event bus in onCreateView and unregisters in onDestroyView, so
 * handlers can run before onRootCreated has assigned the adapter.
 */
package com.renvifen.core.home.gamelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.example.android.swipedismiss.SwipeDismissListViewTouchListener;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.gson.reflect.TypeToken;
import com.cydero.adapper.SimpleAnimationAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.utils.ViewUtils;
import com.cydero.ads.BannerListener;
import com.cydero.ads.banner.interfaces.AdBanner;
import com.cydero.ads.logging.AdVisibilityManager;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.functional.FP;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.LevelUpWinMoment;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.chat.ChatChangeEvent;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.FtueLesson;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.GameCreatePrompt;
import com.renvifen.core.game.GameOverMoment;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.api.V2GameGetRequest;
import com.renvifen.core.game.api.V2GameGetResponse;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.GameListUpdatedEvent;
import com.renvifen.core.game.manager.impls.ApiGameManager;
import com.renvifen.core.game.manager.impls.BaseGameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.game.manager.utils.ApiGameUtils;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.lobby.manager.SpecialEventManager;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.phantom.PhantomGameHelper;
import com.renvifen.core.push.PushController;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.rankedplay.models.Tier;
import com.renvifen.core.rankedplay.views.RankedTierUpWinMoment;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.sitandgo.api.models.SitAndGoPlayerModel;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookRequestHelper;
import com.renvifen.core.suggestions.SuggestedGamesManager;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.controller.TournamentController;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.GameFragment;
import com.renvifen.jarcore.login.UserController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Also acts as the refresh listener for the pull-to-refresh layout, and as the action listener
 * handed to the list adapter and to each GameOverMoment, so all row actions come back to this
 * fragment.
 */
public class GameListFragment extends BaseFragment implements GameListEntryView.OnGameListEntryActionListener, OnRefreshListener {
    private static final String TAG = GameListFragment.class.getCanonicalName();
    /**
     * One day expressed in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    public static final long NUDGE_TIMEOUT = TimeUnit.DAYS.toMillis(1);

    /**
     * True only for a tournament game that is waiting on the player's move. populateGamesList adds
     * the free daily tournament entry only when no kept game matches.
     */
    private static final Predicate<DiceGameSummary> IS_ACTIVE_TOURNAMENT_PREDICATE =
            new Predicate<DiceGameSummary>() {
                @Override
                public boolean apply(DiceGameSummary diceGameSummary) {
                    boolean isYourTurn = diceGameSummary.isYourTurn();
                    boolean isTournaments = diceGameSummary.isTournament();
                    return isYourTurn && isTournaments;
                }
            };

    /**
     * Utils.nullableCompare gives an ascending order, so negating it puts the newest game-over
     * date first. The final true argument decides where null dates land.
     */
    public static final Comparator<DiceGameSummary> GAME_OVER_DATE_COMPARATOR = new Comparator<DiceGameSummary>() {
        @Override
        public int compare(DiceGameSummary lhs, DiceGameSummary rhs) {
            // latest first
            return -(Utils.nullableCompare(lhs.getGameOverDate(), rhs.getGameOverDate(), true));
        }
    };

    // show game list items until a sit and go match has expired
    public static final Predicate<DiceGameSummary> NOT_EXPIRED_SNG_PREDICATE = new Predicate<DiceGameSummary>() {
        // Drops a finished sit-and-go game unless SitAndGoManager still has a recent player model
        // for its room. A finished one with a null room id is also dropped, because playerModel
        // stays null. Games that are not sit-and-go, or are still running, always pass.
        @Override
        public boolean apply(DiceGameSummary diceGameSummary) {
            if(diceGameSummary.isSitAndGoGame() && diceGameSummary.isGameOver()) {
                SitAndGoPlayerModel playerModel = null;
                String sngRoomId = diceGameSummary.getSitAndGoRoomId();
                if (sngRoomId != null) {
                    playerModel = SitAndGoManager.getInstance().getRecentPlayerModelForRoomId(sngRoomId);
                }

                return (playerModel != null);
            }
            return true;
        }
    };

    // hide ended ranked games when no season is active
    public static final Predicate<DiceGameSummary> EXPIRED_SEASON_RANKED_GAMES_PREDICATE = new Predicate<DiceGameSummary>() {
        // Fails only when all three hold: no active season, the game is ranked, and it is over.
        // For example, a finished ranked game is kept while a season is active and hidden once
        // getActiveSeason returns null.
        @Override
        public boolean apply(DiceGameSummary diceGameSummary) {
            return RankedPlayManager.getInstance().getActiveSeason() != null || !diceGameSummary.isRanked() || !diceGameSummary.isGameOver();
        }
    };

    /**
     * Stays null until the ad manager calls onBannerPlaced. After that it wraps the real banner so
     * that destroy() also hides homeBannerLayout.
     */
    protected AdBanner adBanner;

    private ListView listView;
    private BaseAdapter adapter;
    private PullToRefreshLayout pullToRefreshLayout;
    /**
     * The adapter built in onRootCreated is given this same list object. For that reason
     * populateGamesList mutates it in place with clear and addAll, and the field is never
     * reassigned.
     */
    private List<GameListEntry> gameList = Collections.synchronizedList(new ArrayList<GameListEntry>());
    /**
     * Suggestions that are not promoted. Only the first is put into the list; swiping it away
     * swaps in the next one.
     */
    private List<SuggestedUser> suggestedUsers = new ArrayList<>();
    /**
     * Set by update() and cleared by updateComplete(), so a second update() call while a refresh
     * is running does nothing.
     */
    private boolean updating;
    /**
     * True between onPause and onResume. While it is set, adapter notifications in updateComplete,
     * level-up moments and incentive dialogs are skipped.
     */
    private boolean paused;
    private GameOverMoment gameOverMoment;
    private FrameLayout homeBannerLayout;
    private LevelUpWinMoment levelUpWinMoment;

    /**
     * A finished game whose overlay waits for the next onResume, where it is shown once and
     * cleared.
     */
    private DiceGameSummary queuedGameOver;
    /**
     * Stops the main-menu lesson from being shown again while one is up. onStop resets it so the
     * lesson can appear after the fragment comes back.
     */
    private boolean dialogShowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Handlers can fire before onRootCreated sets the adapter. The push and Facebook-data
        // handlers test adapter for null to cover that window.
        registerForEvents();
        return inflater.inflate(R.layout.fragment_gamelist, container, false);
    }

    @Override
    protected void onRootCreated(View rootView, Bundle savedInstanceState) {
        Activity activity = getActivity();
        // The adapter factory, the banner listener and the menu code cast to BaseActivity. Without
        // one, setup stops here and the list view, the refresh layout and the adapter stay
        // unassigned.
        if (activity == null || !(activity instanceof BaseActivity)) {
            Timber.e("Unattached activity");
            return;
        }

        listView = (ListView) rootView.findViewById(R.id.gameList);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptrLayout);

        // allChildrenArePullable lets a pull anywhere in the layout start a refresh, which reaches
        // onRefreshStarted and then update().
        ActionBarPullToRefresh.from(activity)
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);

        // Inflated with no parent, so the adapter decides where the header goes instead of the
        // root layout.
        View header = getLayoutInflater(savedInstanceState).inflate(R.layout.fragment_gamelist_header, null, false);
        ModelDrivenBaseAdapter baseAdapter = GameListAdapterFactory.newInstance((BaseActivity) activity, header, gameList, this);
        // The ListView and every notifyDataSetChanged call in this class go through this wrapper,
        // which wraps the model-driven adapter and is given the ListView before being attached.
        adapter = new SimpleAnimationAdapter(baseAdapter);
        ((SimpleAnimationAdapter) adapter).setListView(listView);
        listView.setAdapter(adapter);
        SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(
            listView,
            new SwipeDismissListViewTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(int position) {
                    Object object = adapter.getItem(position);
                    if (object instanceof DiceGameSummary) {
                        return ((DiceGameSummary) object).isGameOver();
                    } else if (object instanceof SuggestedUser) {
                        //never swipe if one,else we'll never get another
                        return suggestedUsers.contains(object) && suggestedUsers.size() > 1;

                    }
                    return false;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                    for (int position : reverseSortedPositions) {
                        Object object = adapter.getItem(position);
                        if (object instanceof DiceGameSummary) {
                            if (((DiceGameSummary) object).isGameOver()) {
                                if (((DiceGameSummary) object).isCompletedWithUnclaimedReward()) {
                                    onSummaryDismissed(listView, position, (DiceGameSummary) object);
                                } else {
                                    onSummaryDeleted(listView, position, (DiceGameSummary) object);
                                }
                            }
                        } else if (object instanceof SuggestedUser) {
                            onSuggestionDismissed((SuggestedUser) object);
                        }
                    }
                }

                @Override
                public void onClick(ListView listView, View view, int position) {
                    view.performClick();
                }

                @Override
                public void onLongPress(ListView listView, View view, int position) {
                    view.performLongClick();
                }
        });
        listView.setOnTouchListener(touchListener);
        // The scroll listener from the swipe helper pauses swipe detection while the list scrolls,
        // so a fling is not read as a dismiss.
        listView.setOnScrollListener(touchListener.makeScrollListener());
        // Starts the first refresh. The list is filled when the resulting GameListUpdatedEvent
        // arrives.
        update();
        homeBannerLayout = (FrameLayout) rootView.findViewById(R.id.homeBannerLayout);
        // The banner area stays hidden until onBannerLoaded. It is hidden again on failure or when
        // the wrapped banner is destroyed.
        homeBannerLayout.setVisibility(View.GONE);
        // A banner is requested only when ads are enabled and banner ads are not muted. Otherwise
        // adBanner stays null and the area stays hidden.
        if(AdManager.adsEnabled() && !AdVisibilityManager.areBannerAdsMuted()) {
           AdManager.placeBanner(getActivity(), homeBannerLayout, new BannerListener() {

               @Override
               public void onBannerPlaced(final AdBanner banner) {
                   // The wrapper keeps a reference to the placed banner, so onDestroyView and the
                   // inventory handler can tear it down and hide the layout in one call.
                   adBanner = new AdBanner() {
                       @Override
                       public void destroy() {
                           banner.destroy();
                           homeBannerLayout.setVisibility(View.GONE);
                       }
                   };
               }

               @Override
               public void onBannerLoaded() {
                   homeBannerLayout.setVisibility(View.VISIBLE);
               }

               @Override
               public void onFailure(AdFailureReason reason) {
                   homeBannerLayout.setVisibility(View.GONE);
               }
           });
        }
    }

    /**
     * Asks the player to confirm deleting a finished game. Confirming calls onDelete with a null
     * view. Declining or cancelling slides the swiped row back, using the position captured when
     * the swipe ended.
     */
    private void onSummaryDeleted(final ListView listView, final int position, final DiceGameSummary gameSummary) {
        new PopupDialogBuilder(getActivity())
            .withTitle(R.string.fragment_gamelist_prompt_delete_title)
            .withMessageLine1(R.string.fragment_gamelist_prompt_delete_message)
            .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onDelete(null, gameSummary);
                }
            }).withNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    slideViewIn(listView, position);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    slideViewIn(listView, position);
                }
            })
            .show();
    }

    /**
     * Asks the player to confirm dropping a finished game that still has an unclaimed reward.
     * Confirming marks the end-of-game screen as shown and claims the reward. The second claim
     * argument is true when the summary carries an end-game reward context. It then posts
     * GameListUpdatedEvent so the list is rebuilt through the normal path.
     */
    private void onSummaryDismissed(final ListView listView, final int position, final DiceGameSummary gameSummary) {
        new PopupDialogBuilder(getActivity())
            .withTitle(R.string.fragment_gamelist_prompt_dismiss_title)
            .withMessageLine1(R.string.fragment_gamelist_prompt_dismiss_message)
            .withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GameManager.onEogoShown(gameSummary.getGameId());
                    SpecialEventManager specialEventManager = SpecialEventManager.getInstance();
                    specialEventManager.claimRewardForGame(gameSummary.getGameId(), gameSummary.getEndGameRewardContext() != null);
                    Application.getEventBus().post(new GameListUpdatedEvent());
                }
            }).withNegativeButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    slideViewIn(listView, position);
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    slideViewIn(listView, position);
                }
            })
            .show();
    }

    /**
     * Scans only the visible child views for the one whose adapter position matches. It animates
     * that row back to its resting place at full opacity over the platform's short animation time.
     * If that row has scrolled off screen, nothing matches and nothing animates.
     */
    private void slideViewIn(ListView listView, int position) {
        int shortAnimTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        for (View childView : ViewUtils.getChildren(listView)) {
            if (listView.getPositionForView(childView) == position) {
                // setListener(null) clears any listener the swipe animation attached, so that
                // listener does not fire again when this animation ends.
                childView.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(shortAnimTime)
                        .setListener(null);
            }
        }
    }

    /**
     * Changes only gameList, not suggestedUsers. With suggestions [A, B, C], dismissing A removes
     * A and appends whatever Utils.getNextInList returns for A.
     */
    private void onSuggestionDismissed(SuggestedUser suggestedUser) {
        gameList.remove(suggestedUser);
        gameList.add(Utils.getNextInList(suggestedUsers, suggestedUser));
        adapter.notifyDataSetChanged();
    }

    /**
     * GameManager.updateSummaries ends with a GameListUpdatedEvent, which rebuilds the list and
     * clears updating in updateComplete.
     */
    public void update() {
        if (!updating) {
            updating = true;
            GameManager.updateSummaries();
            // Also refreshes the recent sit-and-go player entries that NOT_EXPIRED_SNG_PREDICATE
            // reads. When they change, RecentPlayerEntriesChangedEvent is relayed as
            // GameListUpdatedEvent.
            SitAndGoManager.getInstance().acquireRecentPlayerEntries(SitAndGoManager.getInstance().getRecentPlayerListVersion(), true, null);
        }
    }

    /**
     * Rebuilds gameList in a fixed order. First come the filtered and sorted game summaries with
     * old finished games trimmed. Next comes at most one entry from the match-of-the-day,
     * Facebook-prompt or first-suggestion slot, then the DMS entries, then a free daily
     * tournament, then a suggested game.
     */
    private void populateGamesList(List<DiceGameSummary> cachedGames) {
        // A summary must pass both the sit-and-go expiry rule and the ranked-season rule to stay.
        List<DiceGameSummary> filteredCachedGames = FP.filter(FP.conjunctionPredicate(NOT_EXPIRED_SNG_PREDICATE, EXPIRED_SEASON_RANKED_GAMES_PREDICATE), cachedGames);
        // Sorting by game-over date before trimming makes the latest finished games the ones that
        // are kept.
        Collections.sort(filteredCachedGames, GAME_OVER_DATE_COMPARATOR);
        // A fresh predicate instance is built on every call, so gameOverCount starts at zero each
        // time. Finished games past the tenth are deleted from GameManager as well as left out.
        // With 14 finished games visited newest first, the 11th to 14th are deleted, while every
        // game in progress passes.
        List<DiceGameSummary> clampedFilteredCachedGames = FP.filter(
                new Predicate<DiceGameSummary>() {
                    int gameOverCount = 0;

                    @Override
                    public boolean apply(DiceGameSummary diceGameSummary) {
                        gameOverCount += diceGameSummary.isGameOver() ? 1 : 0;
                        if (gameOverCount > 10 && diceGameSummary.isGameOver()) {
                            GameManager.deleteGame(diceGameSummary.getGameId());
                            return false;
                        }
                        return true;
                    }
                },
                filteredCachedGames);

        // Phantom summaries get their extra data before they are placed in the shared list the
        // adapter draws from.
        for (DiceGameSummary gameSummary : clampedFilteredCachedGames) {
            if (gameSummary.isPhantom()) {
                PhantomGameHelper.addPhantomData(gameSummary);
            }
        }

        // Clearing and refilling in place keeps the adapter bound to the same list. Rows appear
        // only once updateComplete or onResume notifies it.
        gameList.clear();
        gameList.addAll(clampedFilteredCachedGames);

        // Only one of these three is added, checked in priority order: the match of the day, then
        // the Facebook connect prompt for unauthenticated players who finished the tutorial, then
        // the first non-promoted suggestion.
        SuggestedUser motd = SuggestedUsersManager.getInstance().getMotd();
        if (motd != null) {
            gameList.add(motd);
        } else if (!FacebookHelper.getInstance().isAuthenticated() && Preferences.getInstance().isFinishedTutorial()) {
            gameList.add(new FacebookGameListEntry());
        } else if (!suggestedUsers.isEmpty()){
            gameList.add(suggestedUsers.get(0));
        }

        if (DiceMasterManager.isDmsEnabled()) {
            gameList.addAll(DiceMasterManager.getInstance().getDMSEntries());
        }

        // The free daily tournament is offered only when no kept game is a tournament awaiting the
        // player's move. Tournaments.getFreeDaily may return null, and then nothing is added.
        if (null == FP.find(IS_ACTIVE_TOURNAMENT_PREDICATE, clampedFilteredCachedGames)) {
            GameListEntry entry = Tournaments.getFreeDaily();
            if (entry != null) {
                gameList.add(entry);
            }
        }

        GameListEntry suggestedUser = SuggestedGamesManager.getSuggestedGame();
        if (suggestedUser != null) {
            gameList.add(SuggestedGamesManager.getSuggestedGame());
        }
    }

    /**
     * Removes every null entry the sources above may have added, then clears updating so update()
     * can run again. UI work is posted to the main thread.
     */
    private void updateComplete() {
        gameList.removeAll(Collections.<GameListEntry>singleton(null));
        updating = false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The refresh indicator is always stopped, but the adapter is notified only when
                // not paused. onResume rebuilds and notifies anyway, so a change that lands while
                // paused appears on return.
                pullToRefreshLayout.setRefreshComplete();
                if(!paused) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts to the UI thread. If a game-over overlay is already visible, the game joins its queue.
     * Otherwise a new overlay is made for this game alone, with this fragment as its action
     * listener, so rematch and play from the overlay reach the methods below.
     */
    private void showEndOfGameOverlay(final DiceGameSummary game) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldShowEndOfGameOverlayForGameSummary(game)) {
                    if (gameOverMoment != null && gameOverMoment.isVisible()) {
                        gameOverMoment.enqueue(game);
                    } else {
                        List<DiceGameSummary> diceGameSummaryList = new ArrayList<>();
                        diceGameSummaryList.add(game);
                        gameOverMoment = new GameOverMoment(getActivity(), diceGameSummaryList);
                        gameOverMoment.setOnGameListEntryActionListener(GameListFragment.this);
                        gameOverMoment.show();
                    }
                }
            }
        });
    }

    /**
     * Uses the player's rank to find the current tier for its rewards and a two-element tier and
     * level array. Element 0 is passed as the tier and element 1 as the level to
     * Season.getIconResId. Does nothing without an active season or a player in it.
     */
    private void showRankedTierUpOverlay() {
        SeasonWrapper seasonWrapper = RankedPlayManager.getInstance().getActiveSeason();

        if(seasonWrapper != null && seasonWrapper.getPlayer() != null) {
            Tier tier = seasonWrapper.getSeason().getTier(seasonWrapper.getPlayer().getRank());
            int[] tierAndLevel = seasonWrapper.getSeason().getTierAndLevel(seasonWrapper.getPlayer().getRank());
            RankedTierUpWinMoment rankedTierUpWinMoment = new RankedTierUpWinMoment(
                tier.getTierThresholdReward().getRewards(),
                Season.getIconResId(tierAndLevel[0], tierAndLevel[1]),
                getActivity());
            rankedTierUpWinMoment.setWinMomentListener((BaseActivity) getActivity());
            rankedTierUpWinMoment.show();
        }
    }

    /**
     * Sit-and-go games, tournament games and summaries with status 2 get no end-of-game overlay.
     */
    private boolean shouldShowEndOfGameOverlayForGameSummary(DiceGameSummary gameSummary) {
        return !gameSummary.isSitAndGoGame()
            && !gameSummary.isTournament()
            && gameSummary.getStatus() != 2;
    }

    /**
     * Only NEW_TURN pushes start a refresh. Pushes are ignored while the adapter is still null.
     */
    public void onEventMainThread(PushController.PushEvent event) {
        boolean ready = adapter != null;
        if (ready) {
            switch (event.type) {
                case NEW_TURN:
                    update();
                    break;
            }
        }
    }

    public void onEventMainThread(FacebookRequestHelper.FacebookDataUpdatedEvent event) {
        if (adapter != null) {
            update();
        }
    }

    /**
     * Rebuilds the list straight from the cached summaries without waiting for the network. It
     * then shows any queued overlays, clears notifications, and starts background refreshes of
     * tournaments, achievements, community events, ranked play and DMS data.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Suggestions must be refreshed first, because populateGamesList reads
        // suggestedUsers.get(0).
        populateSuggestedUsers(suggestedUsers);
        // A new ArrayList of GameManager's summaries is passed, so filtering and sorting work on a
        // local copy.
        populateGamesList(new ArrayList<>(GameManager.getSummaries()));
        gameList.removeAll(Collections.<GameListEntry>singleton(null));
        adapter.notifyDataSetChanged();
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.GAMELIST));

        // The queued game is handed to the overlay and then cleared, so it shows once.
        if (queuedGameOver != null) {
            showEndOfGameOverlay(queuedGameOver);
            queuedGameOver = null;
        }

        // The tier-up flag is cleared right after its overlay is shown, so the overlay appears
        // once per queued tier-up.
        if(RankedPlayManager.getInstance().getQueuedTierUp()) {
            showRankedTierUpOverlay();
            RankedPlayManager.getInstance().setQueuedTierUp(false);
        }

        VanityItemManager.showQueuedVanityDiceUnlockMoments(this);

        NotificationController.clearNotifications();
        Tournaments.update(false);
        AchievementManager.getInstance().update(false);
        CommunityEventManager.getInstance().fetch(false);
        RankedPlayManager.getInstance().update(false);
        DiceMasterManager.getInstance().update();
    }

    /**
     * Fills the caller's list in place. The class passes its own suggestedUsers field, which
     * onSuggestionDismissed and canDismiss read.
     */
    private void populateSuggestedUsers(List<SuggestedUser> suggestedUsers) {
        suggestedUsers.clear();
        suggestedUsers.addAll(SuggestedUsersManager.getInstance().getNonPromotedUsers());
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting here allows the main-menu lesson to be offered again after the fragment is
        // restarted.
        dialogShowing = false;
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with registering in onCreateView, so each created view holds
        // one subscription.
        unregisterForEvents();
        if(homeBannerLayout != null) {
            homeBannerLayout.removeAllViews();
        }
        // The wrapper's destroy also hides the banner area. adBanner is null when no banner was
        // ever placed.
        if(null != adBanner) {
            adBanner.destroy();
        }
        super.onDestroyView();
    }

    /**
     * Two separate checks on the new intent. A friend-join push needs a non-zero sender id and a
     * sender name, and opens a create-game prompt for that sender. A tournament invite opens a yes
     * or maybe-later dialog, and yes enters that tournament with the deep-link start context.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (null != intent && 0 != intent.getLongExtra("social.senderId", 0) && null != intent.getStringExtra("social.senderName")) {
            String name = intent.getStringExtra("social.senderName");
            long facebookId = intent.getLongExtra("social.senderId", 0);
            GameCreatePrompt.getDefaultCreatePrompt(getActivity(), facebookId, name, Enums.StartContext.FriendJoinPush)
                    .show();
        }

        if (null != intent && intent.getBooleanExtra("tournament.invite", false)) {
            //Open a direct challenge
            try {
                // getCheckedActivity throws FragmentException when there is no usable activity.
                // The empty catch then skips the invite dialog.
                final Activity activity = getCheckedActivity();
                final String id = intent.getStringExtra("tournament.invite.id");
                AlertDialog.Builder dialog = new AlertDialogBuilder(activity);
                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Tournaments.enterTournament(id, activity, Enums.StartContext.TournamentDeepLink);
                    }
                })
                .setNegativeButton(R.string.maybe_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .setTitle(R.string.dialog_tournament_challenge_title);
                // The "text" placeholder in the message is filled from the invite.text extra.
                dialog.setMessage(Res.phrase(R.string.dialog_tournament_challenge_message)
                    .put("text", intent.getStringExtra("invite.text"))
                    .format());
                dialog.show();
            } catch (FragmentException e) {}
        }
    }

    /**
     * A finished remote game that is not DMS, ranked, tournament or local is fetched again from
     * the server before opening. The fresh copy passes through chatExploitPrevention against the
     * local copy, gets the opponent's equipped dice and is saved. The game then opens with the
     * server's reward context. All other games open at once.
     */
    @Override
    public void onPlay(final GameListEntryView view, final DiceGameSummary gameSummary) {
        final boolean isRemoteGameRequiringPrevent = !gameSummary.isDms()
                && !gameSummary.isRanked()
                && !gameSummary.isTournament()
                && !gameSummary.isLocal()
                && gameSummary.isGameOver();

        if (isRemoteGameRequiringPrevent) {
            showSpinner();
            APIRequestWrapper requestWrapper = new V2GameGetRequest(gameSummary.getGameId());
            APIAsyncClient.run(requestWrapper.toAPIRequest(), new TypedAsyncHttpResponseHandler<V2GameGetResponse>(new TypeToken<APIResponse<V2GameGetResponse>>(){}) {
                @Override
                public void onSuccess(APIResponse<V2GameGetResponse> content) {
                    // A success response with no data is handled as a failure, which only hides
                    // the spinner.
                    if (content.getData() == null) {
                        onFailure(content);
                    } else {
                        // Refresh the completed game from the server and fetch the opponent's equipped dice
                        DiceGame server = ApiGameUtils.chatExploitPrevention(content.getData().getGame(), ApiGameManager.getGame(gameSummary.getGameId()));
                        server.acquireOpponentEquippedDice();

                        // Save the updated game
                        ApiGameManager.save(server);

                        hideSpinner();

                        // Navigate to the game
                        loadGame(gameSummary, content.getData().getEndGameRewardContext());
                    }
                }

                @Override
                public void onFailure(APIResponse<V2GameGetResponse> response) {
                    hideSpinner();
                }

                @Override
                public void onError(Throwable t) {
                    hideSpinner();
                }
            });
        }
        else {
            loadGame(gameSummary);
        }
    }

    @Override
    public void onNudge(GameListEntryView view, final DiceGameSummary game, long timeout) {
        if (timeout > 0 && !game.isSearching()) {
            // Hours are truncated. A 90-minute timeout gives hours = 1 and shows one hour, while
            // 45 minutes gives hours = 0 and shows 45 minutes.
            int timeoutMinutes = (int)TimeUnit.MILLISECONDS.toMinutes(timeout);
            int timeoutHours = (int)TimeUnit.MILLISECONDS.toHours(timeout);
            CharSequence src = (timeoutHours > 0)
                ? Res.pluralPhrase(R.plurals.x_hour, timeoutHours).format()
                : Res.pluralPhrase(R.plurals.x_minute, timeoutMinutes).format();

            new PopupDialogBuilder(getActivity())
                .errorDialog()
                .withMessageLine1(
                    Res.phrase(R.string.fragment_gamelist_nudge_can_nudge_in_x)
                        .put("time", src)
                        .format()
                ).show();
        } else if (game.isPhantom()) {
            FacebookRequestHelper.getInstance().invite(
                    getActivity(), game.getPhantomUserId(),
                    Res.getString(R.string.fragment_invite_phantom_message),
                    GameRequestContent.ActionType.TURN,
                    new FacebookRequestHelper.FacebookRequestListener() {
                        @Override
                        public void onRequestSuccess(GameRequestDialog.Result result) {
                            SafeToast.show(R.string.fragment_gamelist_nudge_nudge_sent, Toast.LENGTH_SHORT);
                            // The last-nudge time is recorded only after the request dialog
                            // reports success. A failure leaves it unchanged.
                            game.setLastNudge(new Date(new Date().getTime()));
                        }

                        @Override
                        public void onRequestFailure() {

                        }
                    });
        } else if (game.isSearching()) {
            SafeToast.show(R.string.fragment_gamelist_nudge_match_me, Toast.LENGTH_SHORT);
        } else {
            GameManager.nudge(game.getGameId());
            game.setLastNudge(new Date());
        }
    }

    @Override
    public void onRematch(GameListEntryView view, final DiceGameSummary game) {
        GameManager.createGame(game.getOpponentUserId(), null, new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                loadGame(gameId, false);
            }

            @Override
            public void onFailure(FailureReason reason) {
            }
        });
    }

    @Override
    public void onEnterTournament(GameListEntryView view, DiceGameSummary game) {
        TournamentDto tournamentDto = Tournaments.getDto(game.getTournamentId());
        if (null == tournamentDto) {
            return;
        }
        if (tournamentDto.isEnterable()) {
            Tournaments.enterTournament(tournamentDto.getId(), getActivity(), Enums.StartContext.TournamentMainMenu);
        } else {
            Tournaments.enterTournament(tournamentDto, getActivity(), Enums.StartContext.TournamentMainMenu);
        }
    }

    @Override
    public void onDelete(GameListEntryView view, DiceGameSummary game) {
        if (null != game) {
            GameManager.deleteGame(game.getGameId());
        }
    }

    @Override
    public void onDelete(GameListEntryView view, SitAndGoPlayerModel playerModel) {
        DiceGameSummary sngSummary = BaseGameManager.getSitAndGoSummary(playerModel.getRoomId());
        if (sngSummary != null) {
            GameManager.deleteGame(sngSummary.getGameId());
        }
        SitAndGoManager.getInstance().hidePlayerEntryForRoomId(playerModel.getRoomId());
    }

    @Override
    public void onStartGame(final GameListEntryView view, final SuggestedUser user) {
        Res.getString(R.string.fragment_gamelist_prompt_create_title);
        Res.phrase(R.string.fragment_gamelist_prompt_create_message)
                .put("name", user.getDisplayName())
                .format();
        if(user.isTournament()) {
            view.setActionButtonState(GameListEntryView.ButtonState.BUTTON_STATE_LOADING);
            Tournaments.enterTournament(user.getTournamentId(), getActivity(), Enums.StartContext.TournamentMainMenu);
        } else {
            view.setActionButtonState(GameListEntryView.ButtonState.BUTTON_STATE_LOADING);
            LoadGameListener listener = new LoadGameListener() {
                @Override
                public void onGame(String gameId) {
                    loadGame(gameId, false);
                }

                @Override
                public void onFailure(FailureReason reason) {
                    view.setActionButtonState(GameListEntryView.ButtonState.BUTTON_STATE_PLAY);
                }
            };
            if (user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
                suggestedUsers.remove(user);
                SuggestedUsersManager.getInstance().onMatchOfTheDayStarted(user);
                GameManager.createMotdGame(user.getId(), Enums.StartContext.MatchOfTheDay, listener);
            } else {
                GameManager.createGame(user.getId(), Enums.StartContext.Unknown, listener);
            }
        }
    }

    @Override
    public void onStartGame(final GameListEntryView view, final SeasonWrapper seasonWrapper){
        view.setActionButtonState(GameListEntryView.ButtonState.BUTTON_STATE_LOADING);
        LoadGameListener listener = new LoadGameListener() {
            @Override
            public void onGame(String gameId) {
                seasonWrapper.removeFreeAnte();
                loadGame(gameId, false);
            }

            @Override
            public void onFailure(FailureReason reason) {
                view.setActionButtonState(GameListEntryView.ButtonState.BUTTON_STATE_START);
            }
        };
        GameManager.createRankedGame(seasonWrapper.getSeason().getSeasonKey(), 0, null, listener);
    }


    @Override
    public void onEnterTournament(GameListEntryView view, TournamentController user) {
        view.setActionButtonState(GameListEntryView.ButtonState.BUTTON_STATE_LOADING);
        Tournaments.enterTournament(user.getDto().getId(), getActivity(), Enums.StartContext.TournamentMainMenu);
    }

    /**
     * Each of these overloads passes its values to the six-argument loadGame. This one has no
     * reward context.
     */
    protected void loadGame(DiceGameSummary game) {
        loadGame(game.getGameId(), game.isLocal(), game.isTournament(), game.isSitAndGoGame(), game.isGameOver(), null);
    }

    protected void loadGame(DiceGameSummary game, EndGameRewardContext rewardContext) {
        loadGame(game.getGameId(), game.isLocal(), game.isTournament(), game.isSitAndGoGame(), game.isGameOver(), rewardContext);
    }

    /**
     * Used after a new game is created. Tournament, sit-and-go and game-over all default to false,
     * so the game opens with a plain game.VIEW intent.
     */
    protected void loadGame(String gameId, boolean isLocal) {
        loadGame(gameId, isLocal, false, false, false, null);
    }

    /**
     * Local games open game.VIEW flagged local. Sit-and-go games in progress, or finished ones on
     * large tablets, open single-player game.VIEW, and finished ones elsewhere open
     * postSngGame.VIEW. A tournament in progress opens single-player game.VIEW. A finished
     * tournament opens postGame.VIEW, and on large tablets a single-player game.VIEW is started
     * first. A reward context is attached only in this last branch.
     */
    protected void loadGame(String gameId, boolean isLocal, boolean isTournament, boolean isSitAndGo, boolean isGameOver, EndGameRewardContext rewardContext) {
        Intents.Builder builder = new Intents.Builder("game.VIEW");
        builder.add("game.id", gameId);
        if (isLocal) {
            builder.add("game.isLocal", Boolean.valueOf(true));
            startActivity(builder.toIntent());
        } else if (isSitAndGo) {
            if (!isGameOver) {
                builder.add("game.isSinglePlayer", Boolean.valueOf(true));
            } else if (Config.isLargeTablet()) {
                builder.add("game.isSinglePlayer", Boolean.valueOf(true));
            } else {
                // A new builder drops the earlier extras, so the game id is added again.
                builder = new Intents.Builder("postSngGame.VIEW");
                builder.add("game.id", gameId);
            }
            startActivity(builder.toIntent());
        } else {
            if (isTournament && !isGameOver) {
                builder.add("game.isSinglePlayer", Boolean.valueOf(true));
            } else if (isTournament) {
                builder = new Intents.Builder("postGame.VIEW");
                if (Config.isLargeTablet()) {
                    builder.add("game.isSinglePlayer", Boolean.valueOf(true));
                    Intents.Builder tablet = new Intents.Builder("game.VIEW");
                    tablet.add("game.isSinglePlayer", Boolean.valueOf(true));
                    tablet.add("game.id", gameId);
                    startActivity(tablet.toIntent());
                }
                builder.add("game.id", gameId);
            }
            if(rewardContext != null) {
                builder.add("game.rewardContext", rewardContext);
            }
            startActivity(builder.toIntent());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.gamelist_menu, menu);

        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (null != bonusRolls) {
            bonusRolls.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            bonusRolls.getActionView().setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   getActivity().onOptionsItemSelected(bonusRolls);
               }
           });
        }
        // The diamond item is shown only under the new currency. Its badge holds the current
        // diamond dice quantity, set when the menu is built.
        if(InventoryManager.isNewCurrencyEnabled()) {
            final MenuItem diamondDice = menu.findItem(R.id.menu_diamond);
            if(null != diamondDice) {
                diamondDice.setVisible(true);
                diamondDice.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                View diamondDiceView = diamondDice.getActionView();
                if(diamondDiceView != null) {
                    TextView diamondDiceTextView = (TextView) diamondDiceView.findViewById(R.id.ab_badge_text);
                    diamondDiceTextView.setText("" + InventoryManager.getQuantity(CommodityKey.DiamondDice));
                }
                diamondDice.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onOptionsItemSelected(diamondDice);
                    }
                });
            }
        }

        // Without the new currency, the Facebook item is always placed in the action bar. It is
        // visible only while not authenticated, so connecting and invalidating the menu hides it.
        MenuItem facebookItem = menu.findItem(R.id.menu_facebook);
        if (facebookItem != null) {
            if(!InventoryManager.isNewCurrencyEnabled()) {
                facebookItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            facebookItem.setVisible(!FacebookHelper.getInstance().isAuthenticated());
        }

        final MenuItem statsItem = menu.findItem(R.id.menu_stats_rivals);
        if(statsItem != null) {
            statsItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOptionsItemSelected(statsItem);
                }
            });
        }

        MenuItem newGameItem = menu.findItem(R.id.menu_new_game);
        if (newGameItem != null) {
            newGameItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        final MenuItem awardsItem = menu.findItem(R.id.menu_awards);
        if (null != awardsItem) {
            awardsItem.setVisible(true);
        }

        final MenuItem statsItem = menu.findItem(R.id.menu_stats_rivals);
        if(null != statsItem) {
            statsItem.setVisible(true);
        }
        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if(null != bonusRolls) {
            View bonusRollView = bonusRolls.getActionView();
            if (bonusRollView != null) {
                TextView bonusRollTextView = (TextView) bonusRollView.findViewById(R.id.ab_badge_text);
                bonusRollTextView.setText("" + InventoryManager.getQuantity(CommodityKey.BonusRolls));
                updateSpecialOfferBannerState(bonusRollView);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_stats_rivals) {
           Intents.Builder statsMenuIntent = new Intents.Builder("statsAndRivals.VIEW");
           startActivity(statsMenuIntent.toIntent());
        }
        boolean result;
        if (item.getItemId() == R.id.menu_facebook) {
            if (FacebookHelper.getInstance().isAuthenticated()) {
                result = true;
                startActivity(new Intents.Builder("invite.VIEW").add("invite.type", 2).toIntent());
            } else {
                result = true;
                FacebookConnectHelper.connect(
                    (BaseActivity) getActivity(),
                    new FacebookConnectHelper.OnConnectListener() {
                        @Override
                        public void onConnect() {
                            try {
                                getCheckedActivity().invalidateOptionsMenu();
                            } catch (BaseFragment.FragmentException e) {
                                Timber.e("ERROR");
                            }
                            startActivity(new Intents.Builder("invite.VIEW").add("invite.type", 2).toIntent());
                        }
                    @Override
                    public void onCancel() {
                        Timber.d("Connect canceled");
                    }
                    }, null
                );
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    /**
     * When ads are no longer enabled, the placed banner is destroyed and its area hidden. The menu
     * is always invalidated so the currency badges redraw.
     */
    public void onEventMainThread(InventoryEvent inventoryEvent) {
        if(!AdManager.adsEnabled()) {
            if(adBanner != null) {
                adBanner.destroy();
            }
        }
        try {
            getCheckedActivity().invalidateOptionsMenu();
        } catch (BaseFragment.FragmentException fe) {
            // ignore
        }
    }

    public void onEventMainThread(AidInboxManager.AidInboxChangeEvent event) {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * The menu is invalidated first. A level-up moment shows only for a Level achievement with
     * event type 300, while not paused and with no level-up moment already on screen.
     */
    public void onEventMainThread(AchievementManager.AchievementEvent event) {
        try {
            getCheckedActivity().invalidateOptionsMenu();
        } catch (BaseFragment.FragmentException fe) {
            // ignore
        }

        AchievementWithProgressDto achievement = event.achievement;
        int eventType = event.event;

        boolean showLevelUpMoment = achievement != null &&
                achievement.getType() == Enums.AchievementType.Level &&
                eventType == 300 &&
                !paused && (levelUpWinMoment == null || !levelUpWinMoment.isShowing());

        if (showLevelUpMoment) {
            levelUpWinMoment = new LevelUpWinMoment(achievement, getActivity());
            levelUpWinMoment.show();
        }
    }

   /**
    * An inner, non-static class, so each instance is tied to a GameListFragment instance. It
    * exposes its BaseActivity field through getActivity.
    */
   public class MainMenuShownEvent {
        private BaseActivity activity;

       public BaseActivity getActivity() {
            return activity;
        }
    }

    /**
     * A new account means different games, so a full refresh is started.
     */
    public void onEventMainThread(UserController.AccountSwitchEvent event) {
        update();
    }

    /**
     * Where a refresh started by update() ends. This event is also posted after a reward claim and
     * on sit-and-go changes, so updateComplete may run with no update pending; it then just clears
     * the already-false flag.
     */
    public void onEventMainThread(GameListUpdatedEvent event) {
        populateGamesList(new ArrayList<>(GameManager.getSummaries()));
        updateComplete();
    }

    /**
     * New suggestions can change the single suggestion slot, so the list is rebuilt after they are
     * reloaded.
     */
    public void onEventMainThread(SuggestedUsersManager.SuggestedUsersUpdatedEvent event) {
        populateSuggestedUsers(suggestedUsers);
        populateGamesList(new ArrayList<>(GameManager.getSummaries()));
        updateComplete();
    }

    public void onEventMainThread(GameFragment.GameLoadedEvent event) {
        // a game finished loading - refresh the list in case its data changed
        adapter.notifyDataSetChanged();
    }

    /**
     * Only chat changes tied to a game redraw the rows.
     */
    public void onEventMainThread(ChatChangeEvent event) {
        if(event.gameId != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(DiceMasterManager.DMSChangedEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(SpecialEventManager.EventsUpdatedEvent event) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Sit-and-go changes are relayed as GameListUpdatedEvent, so they reuse the same rebuild path.
     */
    public void onEventMainThread(SitAndGoManager.RecentPlayerEntriesChangedEvent event) {
        Application.getEventBus().post(new GameListUpdatedEvent());
    }

    /**
     * The incentive dialog is shown through the child fragment manager under the event's tag, and
     * only while the fragment is not paused.
     */
    public void onEventMainThread(IncentiveCongratsDialog.IncentiveCongratsEvent incentiveEvent) {
        if(!paused) {
            showDialogFragmentIfNotShowing(getChildFragmentManager(), IncentiveCongratsDialog.class, incentiveEvent.fragmentTag);
        }
    }

    /**
     * The main-menu lesson is shown only for a player with stored credentials, when a lesson
     * exists for that trigger and none has been shown since the last onStop.
     */
    public void onEventMainThread(FtueManager.FtueLessonsUpdatedEvent ftueLessonsUpdatedEvent) {
        if(Preferences.haveCredentials() && !dialogShowing) {
            FtueLesson lesson = FtueManager.getInstance().getFtueLesson(ScreenTrigger.MAIN_MENU);

            if(lesson != null) {
                dialogShowing = true;
                FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.MAIN_MENU);
            }
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        update();
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;

        if(levelUpWinMoment != null && levelUpWinMoment.isShowing()) {
            levelUpWinMoment.dismiss();
            handled = true;
        }

        return handled;
    }
}
