/*
 * Runs the screen for one dice game. The fragment creates a GameController in onAttach and passes
 * it game ids; the controller reports back through the GameControllerCallbacks methods
 * (onNewGameLoaded, onGameLoaded, onTurnPosted, onDoOverPosted, onGameExpired). On each load it
 * sets up the start overlays (ranked and DMS), the tutorial text, the end-of-turn view (eoto) and
 * the end-of-game view (eogo), or it sends the player to the tower screen. After a turn is posted,
 * achievement and event toasts run first, then an interstitial ad, then for a finished tournament
 * or sit-and-go game the post-game screen, which a 500 ms timer can also open. The fragment is
 * subscribed to the event bus only between onResume and onPause, and options-menu state is rebuilt
 * from the controller's current game each time the menu is invalidated.
 */
package com.renvifen.dice.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.ads.logging.AdVisibilityManager;
import com.cydero.fontain.utils.FontViewUtils;
import com.cydero.services.auth.FacebookHelper;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.LevelUpWinMoment;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.ads.AdShowListener;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.chat.Chat;
import com.renvifen.core.chat.ChatChangeEvent;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.RewindLayoutListener;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.eogo.views.DmsRewindLayout;
import com.renvifen.core.dicemaster.fragments.DiceMasterTowerFragment;
import com.renvifen.core.dicemaster.tower.views.DmsStartView;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.game.api.EndGameRewardContext;
import com.renvifen.core.game.controller.DialogType;
import com.renvifen.core.game.controller.GameController;
import com.renvifen.core.game.controller.GameControllerCallbacks;
import com.renvifen.core.game.eoto.AbsEogoView;
import com.renvifen.core.game.eoto.EogoViewManager;
import com.renvifen.core.game.eoto.EotoView;
import com.renvifen.core.game.eoto.PvpEogoView;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.events.ConnectionRestoredEvent;
import com.renvifen.core.game.manager.events.RewardContextReceivedEvent;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.home.HomeTabletActivity;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.lobby.models.UnclaimedReward;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.newGameMenu.api.v2.DoOverStatus;
import com.renvifen.core.notification.NotificationController;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.push.PushController;
import com.renvifen.core.rankedplay.views.RankedStartView;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.social.aid.AidInboxManager;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.stats.managers.StatsManager;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.analytics.controllers.TurnTrackerManager;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.core.widgets.toaster.ToasterCentral;
import com.renvifen.core.widgets.toaster.views.DailyAchievementToast;
import com.renvifen.core.widgets.toaster.views.EventCurrencyEarnedToast;
import com.renvifen.core.widgets.toaster.views.SlideInView;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.DoOverRewardFragment;
import com.renvifen.dice.game.gameboard.GameBoard;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.moments.PhantomGameInviteSentDialog;
import com.renvifen.dice.game.gameboard.overlay.ReplayAnimView;
import com.renvifen.dice.game.gameboard.overlay.RewindAnimView;
import com.renvifen.dice.tutorial.DelegateGameboardFooterListener;
import com.renvifen.dice.ui.ShadowedOverlayLinearLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * Both the GameController (load, post and do-over results) and the GameBoard (play and do-over
 * requests from the footer) call into this fragment, so it links the board view to the backend
 * flow.
 */
public class GameFragment extends BaseFragment
        implements GameControllerCallbacks, GameBoard.Callbacks {

    /**
     * A LimitedEvent key. onDoOver treats a do-over as free for as long as this event has not
     * occurred; the key is built from GameController's class name, not this class.
     */
    public static final String DO_OVER_SUCCEEDED = GameController.class.getName() + ".do_over_succeded";

    /**
     * True only between onResume and onPause. The push handler clears notifications only while the
     * board is in front.
     */
    private boolean isVisible = false;

    /**
     * The end-of-game view. setEOGState creates it the first time it sees a finished game and adds
     * it to the gameboard's parent. On large tablets onNewGameLoaded removes and nulls it on every
     * load, so the next game gets a new one.
     */
    private AbsEogoView eogo;
    /**
     * Looked up in onRootCreated. Code that uses it checks for null first, because a layout may
     * not contain it.
     */
    private EotoView eoto;
    protected GameBoard gameBoard;
    protected GameController gameController;
    /**
     * Set from the fragment arguments in onCreateView; when the key is missing, the default false
     * stays.
     */
    protected boolean isLocal = false;
    /**
     * Chooses the tournament layout in onCreateView. onGameLoaded only loads a game whose
     * tournament or sit-and-go kind matches this flag.
     */
    protected boolean isSinglePlayer = false;
    /**
     * Taken from the arguments, or replaced by a later intent in onNewIntent. setEOGState hands it
     * to a PvP end-of-game view before showing it.
     */
    private EndGameRewardContext rewardContext;
    /**
     * Created for a level-up achievement event. A back press dismisses it before anything else is
     * done.
     */
    private LevelUpWinMoment levelUpWinMoment;
    private DmsRewindLayout rewindPrompt;
    private DmsStartView dmsStartView;
    private RankedStartView rankedStartView;
    /**
     * Set when an interstitial is requested. The post-game timer does nothing while it is true,
     * and onPause leaves the eoto view alone. Only the ad-complete callback in the no-argument
     * onTurnPosted sets it back to false.
     */
    private boolean isAdOnScreen = false;
    /**
     * Found inside the gameboard after init. It is tied to the eoto view so it can fade in and out
     * together with that view.
     */
    private ShadowedOverlayLinearLayout shadowedEotoOverlay;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The controller exists from attach to detach. Setting the callbacks here means load
        // results reach this fragment before any view code runs.
        gameController = new GameController();
        gameController.setCallbacks(this);
    }

    @Override
    public void onDetach() {
        // The controller is torn down before the base class detaches, while the fragment is still
        // attached.
        gameController.destroy();
        super.onDetach();
    }

    @Override
    public void onRootCreated(View root, Bundle savedInstanceState) {
        // Fetches each overlay view from the root layout. The shadowed overlay is looked up inside
        // the gameboard after gameBoard.init, and it is connected to the eoto view only when both
        // were found.
        gameBoard = ((GameBoard)root.findViewById(R.id.gameboardLayout));
        eoto = ((EotoView) root.findViewById(R.id.eotoView));
        rankedStartView = ((RankedStartView) root.findViewById(R.id.start_ranked));
        dmsStartView = ((DmsStartView) root.findViewById(R.id.start_dms));
        rewindPrompt = ((DmsRewindLayout)root.findViewById(R.id.rewindPromptView));
        gameBoard.init(getActivity());
        shadowedEotoOverlay = ((ShadowedOverlayLinearLayout) gameBoard.findViewById(R.id.shadowed_eoto_overlay));
        if (null != shadowedEotoOverlay && null != eoto){
            shadowedEotoOverlay.setEotoView(eoto);
        }
    }

    /**
     * Called when the backend accepts a turn. With no completed achievements and no reward map, it
     * goes straight on to the no-argument onTurnPosted. Otherwise toasts are shown first, and the
     * continuation runs from the toaster's onDismissed, so the ad and the post-game screen wait
     * until the toasts are gone.
     */
    @Override
    public void onTurnPosted(List<AchievementWithProgressDto> completedAchievements, Map<String, List<Prize>> communityEventRewards, PVPStatsGetResponse pvpStatistics, EndGameRewardContext rewardContext) {
        TurnTrackerManager.finishTurn();
        AchievementManager.getInstance().invalidate();
        //If Pvp and game is over, pass along end game rewards and stats to the eogo
        if (this.eogo != null && this.eogo instanceof PvpEogoView && this.gameController.getGame() != null && this.gameController.getGame().getGameOverDate() != null) {
            ((PvpEogoView) this.eogo).onTurnPosted(pvpStatistics, rewardContext, 600);
        }
        // An empty achievement list counts as nothing unlocked. A reward map counts as earned
        // whenever it is non-null, so even an empty map takes the toast branch.
        boolean hasUnlockedAchievements = (completedAchievements != null && completedAchievements.size() > 0);
        boolean hasEarnedRewards = (communityEventRewards != null);
        if (!hasUnlockedAchievements && !hasEarnedRewards) {
            onTurnPosted();
        } else {
            // Hides the spinner that onPlay showed for posting, before the toasts appear.
            hideSpinner();

            // record completed daily and vanity item awarding achievements
            if (hasUnlockedAchievements) {
                // Every completed achievement is checked before the list is trimmed, so daily or
                // vanity-awarding ones past the third are still recorded.
                for (AchievementWithProgressDto dto : completedAchievements) {
                    if (dto.getScope() == Enums.AchievementScope.Daily ||
                        VanityItemManager.getInstance().isVanityItemAwardingAchievement(dto)) {
                        AchievementManager.getInstance().recordAchievementCompletion(dto);
                    }
                }

                // Limit toasts to the first 3.
                if(completedAchievements.size() > 3) {
                    // Only the toasts are limited. For example, with 5 completed achievements all
                    // 5 were checked for recording above, but only indexes 0 to 2 are toasted.
                    completedAchievements = completedAchievements.subList(0,3);
                }
            }


            //Build any event currency earned toasts if any
            List<EventCurrencyEarnedToast> eventToasts = new ArrayList<>();
            // Events that CommunityEventManager does not know are skipped, as are prizes whose
            // commodity has no inline icon content, so a reward can be earned without a toast.
            if (hasEarnedRewards) {
                //For each rewarded eventId get the event object and create the toast
                for (Map.Entry<String,List<Prize>> entry : communityEventRewards.entrySet()) {
                    String eventId = entry.getKey();
                    CommunityEvent event = CommunityEventManager.getInstance().getEvent(eventId);
                    if (event != null) {
                        List<Prize> prizeReward = entry.getValue();
                        for (Prize prize : prizeReward) {
                            if (Content.hasContent(ContentType.InlineIcons, prize.getCommodityKey())) {
                                eventToasts.add(new EventCurrencyEarnedToast(event, prize, getActivity()));
                            }
                        }
                    }
                }
            }

            // Achievement toasts are queued before event-currency toasts. onShown forces an
            // achievement refresh, and onDismissed continues the post-turn flow.
            Toaster toaster = new Toaster(SlideInView.newInstance(getActivity()), ToasterCentral.getFragmentController(this))
                    .enqueue(ToasterCentral.getAchievementCompletedToasts(getActivity(), completedAchievements))
                    .enqueue(eventToasts)
                    .withListener(new Toaster.Listener() {
                        @Override
                        public void onShown(Toaster toaster) {
                            AchievementManager.getInstance().update(true);
                        }

                        @Override
                        public void onDismissed(Toaster toaster) {
                            onTurnPosted();
                        }

                        @Override
                        public void onToastSwapped(Toaster toaster, Toast oldToast, Toast newToast) {
                        }
                    });
            toaster.show();
        }
    }

    @Override
    public void onTurnPostFailure(FailureReason error) {
        //noop
    }

    //Called once any achievement and event currency reward toasts are done
    private void onTurnPosted() {
        // Continues after the toasts, or straight away when there were none. A finished tournament
        // or sit-and-go game shows an ad and then moves to its post-game screen; any other game
        // only gets the ad, which may not be shown.
        hideSpinner();

        final DiceGame game = gameController.getGame();
        if (game != null) {
            if ((game.isSitAndGoGame() || game.isTournament()) && game.isGameOver()) {
                AchievementManager.getInstance().update(false);
                // When no ad is due, the listener variant calls onAdShowComplete at once, so
                // navigation to the post-game screen happens whether or not an ad appears.
                showInterstitialAd(new AdShowListener() {
                    @Override
                    public void onAdShowComplete() {
                        // Clearing the flag here lets the post-game timer in onGameLoaded act
                        // again if it has not run yet.
                        isAdOnScreen = false;
                        try {
                            if (game.isTournament()) {
                                // getCheckedActivity throws FragmentException when the fragment
                                // has lost its activity; navigation is then skipped and only a log
                                // line is written.
                                showPostTournamentFragment(game, getCheckedActivity());
                            } else if (game.isSitAndGoGame()) {
                                SitAndGoManager.getInstance().showPostSngView(getCheckedActivity(), game.getSitAndGoRoomId());
                            }
                        } catch (FragmentException e) {
                            Timber.e("checked activity failed");
                        }
                    }
                });
            } else {
                showInterstitialAd();
            }
        }
    }

    /**
     * Shows an interstitial only when AdVisibilityManager allows it for the current game, and
     * marks it as on screen. When no ad is due, the listener is called directly so the caller's
     * follow-up still runs.
     */
    private void showInterstitialAd(AdShowListener listener) {
        if(AdVisibilityManager.shouldShowAd(gameController.getGame())) {
            this.isAdOnScreen = true;
            AdManager.showInterstitialAd(AdPlacement.Default, listener);
        } else {
            listener.onAdShowComplete();
        }
    }

    /**
     * Same check without a completion listener. isAdOnScreen is set here, and this method does not
     * set it back to false.
     */
    private void showInterstitialAd() {
        if(AdVisibilityManager.shouldShowAd(gameController.getGame())) {
            isAdOnScreen = true;
            AdManager.showInterstitialAd(AdPlacement.Default);
        }
    }

    /**
     * Tears down the board and cancels any pending post-game timer so it cannot fire against a
     * view that no longer exists. Nulling the field allows a later onGameLoaded to schedule a new
     * timer.
     */
    public void onDestroyView() {
        super.onDestroyView();
        if (null != gameBoard) {
            gameBoard.destroy();
        }
        if (showPostTournamentActivityTimer != null) {
            showPostTournamentActivityTimer.cancel();
            showPostTournamentActivityTimer = null;
        }
    }

    /**
     * Incoming pushes clear the system notifications only while this screen is visible.
     */
    public void onEventMainThread(PushController.PushEvent event) {
        if(isVisible) {
            NotificationController.clearNotifications();
        }
    }

    /**
     * Only when the fragment tagged NetworkListenerFragment is present is it removed and board
     * play resumed. A restored connection with no such fragment changes nothing.
     */
    public void onEventMainThread(ConnectionRestoredEvent event) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag("NetworkListenerFragment");
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            gameBoard.onPlay();
        }
    }

    /**
     * A reward context that arrives after the end-of-game view was built is passed to it, if that
     * view is the PvP kind.
     */
    public void onEventMainThread(RewardContextReceivedEvent event) {
        if (eogo != null && eogo instanceof PvpEogoView) {
            ((PvpEogoView) eogo).setRewardContext(event.getRewardContext());
        }
    }

    /**
     * Rebuilding the menu runs onPrepareOptionsMenu again, which swaps the chat icon based on the
     * unread count.
     */
    private void onChatChangeEvent() {
        try {
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException e) {
            Timber.e("checked activity failed");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Event-bus subscription lasts from here to onPause, so none of the onEventMainThread
        // handlers run while paused.
        isVisible = true;
        NotificationController.clearNotifications();
        registerForEvents();
        if (FacebookHelper.getInstance().isAuthenticated()) {
            AidInboxManager.getInstance();
        }

        // If this is not a tower-based game, fill in the end of turn and end of game state early
        if ( gameController.getGame() != null &&
             (gameController.getGame().getTowerId() == null || gameController.getGame().getTowerId().isEmpty()) ) {
            // Games with no tower id get their end-of-turn and end-of-game views set right away.
            // Tower games wait for onGameLoaded, which first checks whether the tower is open.
            setEOTState(gameController.getGame());
            setEOGState(gameController.getGame());
        }

        // Screen analytics are logged on every resume, whether or not a game is loaded.
        Application.getAnalytics().log(new OtherEvents.ScreenShown(OtherEvents.Screen.GAMEBOARD));
        // Picks one first-time-user trigger for an unfinished game, checked in this order: ranked,
        // DMS, sit-and-go, tournament, and PvP as the fallback. A game that is both ranked and DMS
        // gets the ranked trigger.
        if (gameController.getGame()!=null && !gameController.getGame().isGameOver()) {
            if(gameController.getGame().isRanked()) {
                FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.RANKED_PLAY_GAMEBOARD);
            } else if(gameController.getGame().isDms()) {
                FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.DMS_GAMEBOARD);
            } else if(gameController.getGame().isSitAndGoGame()) {
                FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.SIT_N_GO_GAMEBOARD);
            } else if(gameController.getGame().isTournament()) {
                FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.TOURNAMENT_GAMEBOARD);
            } else {
                FtueManager.getInstance().show(getFragmentManager(), ScreenTrigger.PVP_GAMEBOARD);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the current game on every start so the checks below see fresh state.
        gameController.reloadGame();

        DiceGame game = gameController.getGame();

        //  If this game is active and it is expired tell the user
        if(game != null && game.isExpired() && !game.isDms()){
            // Expiry is handled here only for non-DMS games. onGameExpired still handles DMS games
            // when the controller reports expiry.
            onGameExpired();
        }

        // Refreshes tower data while a DMS board is open; onNewGameLoaded and onGameLoaded look up
        // the tower from this data.
        if (game != null && game.isDms()) {
            // fetch the towers to get the latest tower data while looking at the game.
            DiceMasterManager.getInstance().fetchTowers(false);
        }

        //  Check to see if the user should be prompted to accept or decline the game
        if (gameController.shouldPromptAccept(game)) {
            // The controller decides, from the game, whether the accept or decline question is
            // needed.
            promptAccept();
        }
    }

    /**
     * Asks the player to accept or decline a challenge from the opponent by name. The dialog
     * cannot be cancelled, so one of the two buttons must be chosen. Declining shows a spinner
     * while the controller sends the decline.
     */
    public void promptAccept() {
        final DiceGame game = gameController.getGame();
        if (game != null) {
            displayConfirmationPrompt(Res.capsString(R.string.new_game, FontViewUtils.CAPS_WORDS),
                    Res.phrase(R.string.fragment_gameboard_confirm_challenge)
                            .put("name", game.getOpponentPlayer().getDisplayName()).format().toString(),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            gameController.confirm(game);
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showSpinner(R.string.declining);
                            gameController.decline(game);
                        }
                    },
                    null);
            // The game is marked as prompted as soon as the dialog is shown, not when the player
            // answers.
            gameController.markGameIdAcceptPrompted(game.getGameId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu would
        // never run.
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("game.isLocal")) isLocal = arguments.getBoolean("game.isLocal",false);
            if (arguments.containsKey("game.isSinglePlayer")) isSinglePlayer = arguments.getBoolean("game.isSinglePlayer",false);
            if (arguments.containsKey("game.rewardContext")) rewardContext = (EndGameRewardContext) arguments.getSerializable("game.rewardContext");
        }

        // The layout depends on isSinglePlayer, so a later intent that changes the flag needs a
        // new fragment; onNewIntent handles that case.
        if (isSinglePlayer)
            return inflater.inflate(R.layout.fragment_gameboard_tournament, container, false);
        else
            return inflater.inflate(R.layout.fragment_gameboard, container, false);
    }

    @Override
    protected void onBundle(Bundle bundle, boolean newInstance, String uriHost) {
        // Passes the bundled game id to the controller, which loads that game.
        String newId = bundle.getString("game.id");
        gameController.loadGame(newId);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The single-player flag is read from the new intent, with false as the default.
        boolean isNewIntentSinglePlayer = false;
        if ( intent.hasExtra("game.isSinglePlayer") )  isNewIntentSinglePlayer = intent.getBooleanExtra("game.isSinglePlayer",false);
        // On phones in GameActivity, an intent whose single-player flag differs from this
        // fragment's replaces the whole fragment, because the layout was fixed in onCreateView.
        // For example, opening a tournament game from a PvP board builds a new GameFragment from
        // the intent extras.
        if ( !Config.isLargeTablet() && Intents.isTargetAction(intent, "game.VIEW") && isNewIntentSinglePlayer != isSinglePlayer
                && getActivity() instanceof GameActivity ) {
            //  Create a new game fragment and switch gameboards
            Fragment gf = new GameFragment();
            gf.setArguments( intent.getExtras() );

            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.root, gf)
                    .commit();
        } else {
            //Grab any new rewardContext that has come along with the next game load
            if ( intent.hasExtra("game.rewardContext") ) {
                // A new reward context replaces the old one, and a missing one leaves the old one
                // in place.
                rewardContext = (EndGameRewardContext) intent.getSerializableExtra("game.rewardContext");
            }
            // The reward context is updated before the base class handles the intent, so it is
            // already set for whatever load that handling starts.
            super.onNewIntent(intent);
        }
    }

    @Override
    protected boolean handlesIntent(Intent intent) {
        // Only "game.VIEW" intents are handled by this fragment.
        return Intents.isTargetAction(intent, "game.VIEW");
    }

    @Override
    public void onNewGameLoaded(final DiceGame oldGame, final DiceGame newGame) {

        // The tower lookup is keyed by the new game's tower id. The DMS checks below run only when
        // that tower and its status are known.
        TowerController tower = DiceMasterManager.getInstance().getTower(newGame.getTowerId());
        if ( newGame.isDms() && tower != null && tower.getTowerStatus() != null) {
            // Compares the tower's entry start time with the device clock corrected by the server
            // time offset. For example, with a start at 12:00:10 server time and a corrected clock
            // of 12:00:00, the game is not open yet: the player is redirected and no overlay or
            // flip is set up.
            if ( tower.getTowerStatus().getEntryStartTime() != null
                 && tower.getTowerStatus().getEntryStartTime().after(new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset())) ) {
                onDmsGameNotYetAvailable();
                return;
            } else if( newGame.getDevicePlayer().getTurnCount() == 0 ) {
                //Post so the ad is shown after the game has finished loading
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting to a Handler delays the ad until the current load finishes; this
                        // applies only to a DMS game whose device player has taken no turns.
                        AdManager.showInterstitialAd(AdPlacement.GameCreatedDmsMatch);
                    }
                });
            }
        }

        // Start overlays are chosen before the flip so the new state is already in place when the
        // board turns.
        setDmsStartOverlayState(newGame);
        setRankOverlayState(newGame);

        // This runs before onGameLoaded(), so the old end-of-game view is gone and
        // setEOGState() builds a fresh one for the new game.
        if (Config.isLargeTablet()) {
            // On large tablets the old end-of-game view is removed from the gameboard's parent and
            // dropped, so it cannot show for the new game.
            if (eogo != null) (((ViewGroup)gameBoard.getParent())).removeView(eogo);
            eogo = null;
        }

        // Switching from one game to another plays the flip, which calls onGameLoaded halfway
        // through. On large tablets a first load calls it directly. On phones with no previous
        // game, nothing more happens here.
        if (oldGame != null) {
            //  Show the game flip animation
            showGameboardFlipAnimation(newGame);
        } else if (Config.isLargeTablet()) {
            onGameLoaded(newGame);
        }
    }


    /**
     * Shrinks the board to half size while turning it from 0 to -90 degrees, then grows it back
     * while turning it from 90 to 0. The new game is loaded when the first turn ends, with the
     * board edge-on, so the content change is hidden. The 300 ms duration set on the outer set
     * applies to each phase.
     */
    private void showGameboardFlipAnimation(final DiceGame newGame) {
        //  Apply a camera distance to the gameboard to prevent shearing
        gameBoard.setCameraDistance(Utils.pixelsFromDp(8000));
        //  Flip the gameboard around its vertical axis

        final ValueAnimator flipAnimation = ObjectAnimator.ofFloat(gameBoard, "rotationY", 0f, -90f);
        ValueAnimator flipAnimation2 = ObjectAnimator.ofFloat(gameBoard, "rotationY", 90f, 0f);

        //  Set the new game data
        flipAnimation.addListener(new EmptyAnimatorListener(){
            @Override
            public void onAnimationEnd(Animator animation){
                //  Load up the next gameboard
                onGameLoaded(newGame);
            }
        });

        //  Shrink the gameboard
        AnimatorSet shrinkGameboard = new AnimatorSet();
        shrinkGameboard.playTogether(
                ObjectAnimator.ofFloat(gameBoard, "scaleX", 1.0f, 0.5f),
                ObjectAnimator.ofFloat(gameBoard, "scaleY", 1.0f, 0.5f),
                flipAnimation);

        //  Enlarge the gameboard
        AnimatorSet enlargeGameboard = new AnimatorSet();
        enlargeGameboard.playTogether(
                ObjectAnimator.ofFloat(gameBoard, "scaleX", 0.5f, 1.0f),
                ObjectAnimator.ofFloat(gameBoard, "scaleY", 0.5f, 1.0f),
                flipAnimation2);

        //  Play the shrinkGameboard and enlargeGameboard animations in sequence to create a bounce effect
        AnimatorSet fading = new AnimatorSet();
        fading.setInterpolator(new AccelerateDecelerateInterpolator());
        fading.playSequentially(shrinkGameboard, enlargeGameboard);
        fading.setDuration(300);
        fading.start();
    }


    /**
     * Validates, scores and posts a fresh turn, or resends a turn that was already scored.
     */
    @Override
    public void onPlay(DiceGame game, DiceGame.ScoreTypes type) {
        // A board whose active player still needs to play was already scored by game.play() and
        // its stored state is resent as a retry. Otherwise the turn is scored and posted.
        if (game != null) {
            // When the active player does not still need to play, the turn has not been scored
            // yet. Each die must be between 1 and 6: for example, dice 1,2,3,4,7 log an exception,
            // and the method returns without scoring or posting.
            if (!game.getActivePlayer().getState().isNeedsToPlay()) {
                for (int i : game.getCurrentTurn()) {
                    if (i < 1 || i > 6) {
                        Application.getAnalytics().log(new Exception(String.format("Trying to play invalid turn: type: %s state %s", type, game)));
                        return;
                    }
                }
                // The score depends on whether this player has already played a five-of-a-kind, so
                // the calculator is told that before game.play stores the result.
                int score = ScoreCalculator.calculate(type, game.getCurrentTurn(), game.hasPlayedFiveOfKind(game.getActivePlayer()));
                DiceState state = game.play(type, score);
                if (!game.isDms()) {
                    // DMS turns post without a spinner. For other games the spinner stays up until
                    // onTurnPosted hides it.
                    showSpinner(R.string.playing_turn);
                }
                gameController.play(game, state);
            } else {
                //  Attempt to resend the turn data
                gameController.play(game, game.getActivePlayer().getState());
            }
        }
    }

    @Override
    public void showDialog(DialogType type) {
        // Only two dialog types have messages; any other type is ignored.
        switch (type) {
            case NO_SCORE_SELECTED:
                displayErrorPrompt(Res.getString(R.string.fragment_gameboard_alert_no_score_selected));
                break;

            case ALL_DICE_SELECTED:
                displayErrorPrompt(Res.getString(R.string.fragment_gameboard_alert_all_dice_selected));
                break;
        }
    }

    /**
     * Shows the given text as the first message line of an error-style popup.
     */
    private void displayErrorPrompt(String title) {
        new PopupDialogBuilder(getActivity())
            .errorDialog()
            .withMessageLine1(title)
            .show();
    }

    /**
     * Builds a two-button popup. The listeners, including null ones, are passed to the builder as
     * they are.
     */
    private void displayConfirmationPrompt(String title, String message, boolean cancellable,
                                           DialogInterface.OnClickListener positiveClickListener,
                                           DialogInterface.OnClickListener negativeClickListener,
                                           DialogInterface.OnCancelListener cancelListener) {

        new PopupDialogBuilder(getActivity())
            .withTitle(title)
            .withMessageLine1(message)
            .setCancelable(cancellable)
            .withPositiveButtonClickListener(positiveClickListener)
            .withNegativeButtonClickListener(negativeClickListener)
            .setOnCancelListener(cancelListener)
            .show();
    }


    @Override
    public void onIncentivized() {
        // Announces the bonus-roll incentive through the congratulations dialog, using its
        // bonus-roll tag.
        IncentiveCongratsDialog dialog = new IncentiveCongratsDialog();
        dialog.onIncentivized(IncentiveCongratsDialog.TAG_BONUSROLL);
    }

    /**
     * Handles an expired game. DMS games on phones go back to their tower screen and close this
     * activity; on tablets they go there only when the tower fragment is current. Other games get
     * a short toast, and on phones the player is sent home.
     */
    @Override
    public void onGameExpired() {

        DiceGame game = gameController.getGame();

        if (null != game && game.isDms()) {
            if ( !Config.isLargeTablet() ) {
                // CLEAR_TOP with SINGLE_TOP brings an existing tower activity to the front instead
                // of stacking a new one.
                startActivity((new Intents.Builder("diceMasterTower.VIEW"))
                        .add("DMS_TOWER_ID", game.getTowerId())
                        .toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

                if (null != getActivity())
                    getActivity().finish();
            } else {
                //  If we are on the tower fragment currently let them start a new match.  Otherwise we will just display the gameboard
                if ( ((HomeTabletActivity)getActivity()).getCurrentFragment() instanceof DiceMasterTowerFragment ) {
                    //  trigger the dmsTowerActivity
                    startActivity((new Intents.Builder("diceMasterTower.VIEW")).add("DMS_TOWER_ID", game.getTowerId())
                            .toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
            }
        } else {
            SafeToast.show(R.string.fragment_achievement_daily_expired, android.widget.Toast.LENGTH_SHORT);
            if ( !Config.isLargeTablet() ) {
                startActivity( (new Intents.Builder("home.VIEW")).toIntent() );
            }
        }

        // In every branch the rewind prompt is hidden and the footer is locked, so no more turns
        // can be played on the expired game.
        if(null != rewindPrompt){
            rewindPrompt.hide();
        }
        gameBoard.getFooter().lock();
    }

    @Override
    public void onPhantomInviteSent() {
        // Opens the invite-sent dialog for the current game.
        new PhantomGameInviteSentDialog()
                .withGame(gameController.getGame().getGameId())
                .show(getActivity().getSupportFragmentManager(), PhantomGameInviteSentDialog.TAG);
    }


    /**
     * Sends a DMS player to the tower screen, but only while no end-of-game view is showing, so a
     * result already on screen is not replaced. On phones the game activity is closed as well.
     */
    public void onDmsGameNotYetAvailable() {
        final DiceGame game = gameController.getGame();
        if (game != null && game.isDms() && ((eogo == null) || (eogo.getVisibility() == View.GONE))) {
            //  trigger the dmsTowerActivity
            startActivity((new Intents.Builder("diceMasterTower.VIEW")).add("DMS_TOWER_ID", game.getTowerId())
                    .toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

            if ( !Config.isLargeTablet() ) {
                if (null != getActivity()) {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onGameLoaded(final DiceGame game) {
        // Here the tower's own current time is compared with its entry start time, while
        // onNewGameLoaded uses the device clock plus the server offset. A tower that has not
        // opened yet ends the load at this point.
        if ( (game.getTowerId() != null && !game.getTowerId().isEmpty())) {
            TowerController tc = DiceMasterManager.getInstance().getTower(game.getTowerId());
            if (tc != null ) {
                final TowerStatus towerStatus = tc.getTowerStatus();
                if (game.isDms() && towerStatus != null && towerStatus.getEntryStartTime() != null
                        && towerStatus.getEntryStartTime().after(towerStatus.getCurrentTime())) {
                    onDmsGameNotYetAvailable();
                    return;
                }
            }
        }
        // GameLoadedEvent is posted before the views are updated and before the activity check.
        Application.getEventBus().post(new GameLoadedEvent());

        try {
            setEOTState(game);
            setEOGState(game);
            // When the DMS start view exists, the tutorial or rewind overlay waits until the
            // player closes the preview; otherwise it is applied at once.
            if(dmsStartView != null) {
                dmsStartView.setOnPreviewCloseListener(new DmsStartView.OnPreviewCloseListener() {
                    @Override
                    public void onPreviewClosed() {
                        setOverlayState(game);
                    }
                });
            } else {
                setOverlayState(game);
            }

            // If the activity is gone, FragmentException jumps to the catch. The views set above
            // stay as they are and the board is not loaded.
            final BaseActivity activity = getCheckedActivity();
            activity.invalidateOptionsMenu();
            // The board loads only when the fragment's single-player flag matches the game kind.
            // For example, a tournament game on a fragment with isSinglePlayer false skips both
            // branches.
            if (isSinglePlayer == (game.isTournament() || game.isSitAndGoGame())) {
                // A finished tournament or sit-and-go game is drawn only on large tablets. Its
                // lists and achievements are refreshed, and the post-game screen is scheduled.
                if ((game.isSitAndGoGame() || game.isTournament()) && game.isGameOver()) {

                    if (Config.isLargeTablet()) {
                        gameBoard.loadGame(game);
                    }
                    if (game.isTournament()) {
                        Tournaments.update(true);
                    } else if (game.isSitAndGoGame()) {
                        SitAndGoManager.getInstance().update(true);
                    }
                    AchievementManager.getInstance().update(false);

                    // Only the first finished load schedules the delayed post-game screen. A later
                    // load leaves a pending timer to run.
                    if (showPostTournamentActivityTimer == null) {
                        // The task cancels its own timer, so the timer's thread stops after the
                        // one run. The UI work is posted to the activity's main thread. The field
                        // stays set after the run, so later loads do not reschedule until
                        // onDestroyView clears it.
                        final Timer timer = new Timer();
                        showPostTournamentActivityTimer = timer;
                        showPostTournamentActivityTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                timer.cancel();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // While an interstitial is up, the timer does nothing; the
                                        // ad-complete callback in onTurnPosted opens the post-game
                                        // screen instead.
                                        if (!isAdOnScreen) {
                                            if (game.isTournament()) {
                                                showPostTournamentFragment(game, activity);
                                            } else if (game.isSitAndGoGame()) {
                                                SitAndGoManager.getInstance().showPostSngView(activity, game.getSitAndGoRoomId());
                                            }
                                        }
                                    }
                                });
                            }
                        }, 500);
                    }
                } else {
                    // For a game that is still in play, the board takes its callbacks and the
                    // game, daily achievements may be toasted, and the menu is rebuilt for the new
                    // game's status.
                    gameBoard.setCallbacks(this);
                    gameBoard.loadGame(game);
                    showDailyAchievementIfShould();
                    hideSpinner();
                    activity.invalidateOptionsMenu();
                }
            }

        } catch (FragmentException e) {
            Timber.e("No activity");
        }
    }

    /**
     * Shows the ranked start view for an unfinished ranked game whose active player has no state
     * yet or a turn count of 0 or less; in every other case it is hidden. A layout without the
     * view does nothing.
     */
    private void setRankOverlayState(final DiceGame game) {
        if (game.isRanked() &&
                !game.isGameOver() &&
                (game.getActivePlayer().getState() == null || game.getActivePlayer().getState().getTurnCount() <= 0)) {
            if (null != rankedStartView){
                rankedStartView.setVisibility(View.VISIBLE);
                rankedStartView.load(game);
            }
        } else {
            if (null != rankedStartView){
                rankedStartView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same rule as the ranked overlay, applied to DMS games and the DMS start view.
     */
    private void setDmsStartOverlayState(final DiceGame game){
        if (game.isDms() &&
            !game.isGameOver() &&
            (game.getActivePlayer().getState() == null || game.getActivePlayer().getState().getTurnCount() <= 0)) {
            if (null != dmsStartView){
                dmsStartView.setVisibility(View.VISIBLE);
                dmsStartView.load(game);
            }
        } else {
            if (null != dmsStartView){
                dmsStartView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only DMS games get overlay text; every other game has the overlay cleared and the footer set
     * back to the board.
     */
    private void setOverlayState(final DiceGame game) {
        if(game.isDms()) {
            setOverlayForDms(game);
        } else {
            hideOverlay();
        }
    }

    /**
     * Chooses between the tower introduction, the free-rewind prompt and the after-rewind note.
     * Each of these, except the free-rewind prompt, puts a footer listener in front of the board,
     * and that listener clears the overlay on the first roll.
     */
    private void setOverlayForDms(final DiceGame game) {
        final DiceMasterManager dmm = DiceMasterManager.getInstance();

        TowerController towerController = dmm.getTower(game.getTowerId());

        // Without tower data, no DMS text can be built, so the overlay is cleared.
        if(towerController == null) {
            hideOverlay();
            return;
        }
        TowerStatus status = towerController.getTowerStatus();
        // The introduction applies only at the very start: first tier, first master challenge,
        // device player at move 0 and turn 0, and a tower never played. The device player's state
        // is read here without a null check.
        if(status != null
                && status.getTierIndex() == 0
                && status.getMasterChallengeIndex() == 0
                && game.getDevicePlayer().getState().getMove() == 0
                && game.getDevicePlayer().getState().getTurnCount() == 0
                && status.hasNeverPlayed()) {

            // Show the tower introduction only once per tower
            if (!LimitedEvent.hasOccurred("com.renvifen.dice.game.gamefragment.tutorialtowershown" + towerController.getTowerDto().getId())) {
                // The event is recorded before the text is shown, keyed per tower id, so each
                // tower's introduction appears at most once on this device.
                LimitedEvent.occur("com.renvifen.dice.game.gamefragment.tutorialtowershown" + towerController.getTowerDto().getId());
                // Shading the roll button and putting the listener in front of the board means the
                // first roll clears the introduction before the normal roll runs.
                gameBoard.getGameboardOverlay().shadeView(FooterButton.ROLL, true);
                CharSequence master = Res.spanString(R.string.dice_master, new CharacterStyle[]{new StyleSpan(Typeface.BOLD)});
                CharSequence message = Res.phrase(R.string.fragment_tutorial_dms_intro)
                        .put("master", master)
                        .format();
                gameBoard.getGameboardOverlay().showMainText(message, R.drawable.dms_feature_badge, null);
                gameBoard.getFooter().setListener(new DelegateGameboardFooterListener(gameBoard) {
                    @Override
                    public void onRoll() {
                        hideOverlay();
                        super.onRoll();
                    }
                });
            }
        } else {
            // The rewind prompt text appears only when a rewind costs 0. It names the current
            // master and shows that master's avatar, and the footer goes back to the board
            // directly.
            if(game.shouldShowRewindPrompt() && game.getRewindCost() == 0) {
                CharSequence message = Res.phrase(R.string.fragment_tutorial_dms_prompt_to_rewind)
                        .put("master", Res.boldString(dmm.getTower(game.getTowerId()).getCurrentMaster().getName()))
                        .put("freshstart", Res.boldString(R.string.fresh_start))
                        .format();
                gameBoard.getGameboardOverlay().showMainText(message, dmm.getTower(game.getTowerId()).getCurrentMaster().getAvatarPath(), null);
                gameBoard.getGameboardOverlay().hideShade();
                gameBoard.getFooter().setListener(gameBoard);
            } else if (game.isJustRewound() && !dmm.hasShownPostRewindPrompt()){
                dmm.onPostRewindPromptShown();
                CharSequence message = Res.phrase(R.string.fragment_tutorial_dms_after_rewind)
                        .put("freshstart", Res.boldString(R.string.fresh_start))
                        .format();
                gameBoard.getGameboardOverlay().showMainText(message, R.drawable.art_dice, null);
                gameBoard.getGameboardOverlay().hideShade();
                gameBoard.getFooter().setListener(new DelegateGameboardFooterListener(gameBoard) {
                    @Override
                    public void onRoll() {
                        dmm.onPostRewindPromptShown();
                        hideOverlay();
                        super.onRoll();
                    }
                });
            } else {
                hideOverlay();
            }
        }
    }

    /**
     * Setting the board itself as footer listener drops any delegating listener installed by the
     * DMS overlays.
     */
    private void hideOverlay() {
        gameBoard.getGameboardOverlay().hideMainText();
        gameBoard.getGameboardOverlay().hideShade();
        gameBoard.getFooter().setListener(gameBoard);
    }

    /**
     * Opens the post-game screen for this game id, with CLEAR_TOP so activities above an existing
     * one are closed. On phones the game activity is also finished.
     */
    private void showPostTournamentFragment(DiceGame game, BaseActivity activity) {
        Intent intent = new Intents.Builder("postGame.VIEW").add("game.id", game.getGameId()).toIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (!Config.isLargeTablet()) {
            activity.finish();
        }
    }

    //------------------------------------------------------------------
    //  DAILY ACHIEVEMENTS
    //------------------------------------------------------------------
    private void showDailyAchievementIfShould() {
        // Daily achievements are toasted at most once every 24 hours, and only when the list is
        // non-empty. The time is recorded before the toasts are built, so a failed show still
        // counts.
        List<AchievementWithProgressDto> achievements = AchievementManager.getInstance().getDailyAchievements();
        if (achievements != null && !achievements.isEmpty() && LimitedEvent.sinceInterval("com.renvifen.dice.game.gamefragment.dailyachievementshown", 24, TimeUnit.HOURS)) {
            LimitedEvent.occur("com.renvifen.dice.game.gamefragment.dailyachievementshown");
            List<DailyAchievementToast> toasts = new ArrayList<DailyAchievementToast>();
            for (AchievementWithProgressDto dto : achievements) {
                toasts.add(new DailyAchievementToast(dto, getActivity()));
            }

            new Toaster(SlideInView.newInstance(getActivity()), ToasterCentral.getFragmentController(this))
                .enqueue(toasts)
                .show();
        }
    }

    //------------------------------------------------------
    //  EOG State
    //------------------------------------------------------
    public void setEOGState(DiceGame game) {

        // The stats refresh runs before the tournament check below, so it applies to every
        // finished online game.
        forceStatsRefresh();

        //  Tournaments and sit and go games get no eogo view here
        if(game.isTournament() || game.isSitAndGoGame()){
            return;
        }

        // The end-of-game view is created once per game: the null check keeps later calls from
        // adding a second copy to the parent.
        if (game.isGameOver() && eogo == null) {
            eogo = EogoViewManager.createFromGame(game, getContext());
            eogo.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            (((ViewGroup) gameBoard.getParent())).addView(eogo);
        }

        // There are three cases. The game is in progress and it is this user's turn, or the game
        // is local: hide the view. The game has a game-over date: show it full screen. Otherwise
        // (in progress, opponent's turn): hide it and bring the action bar back.
        if ( game.getGameOverDate() == null &&
                (game.getCurrentPlayerId() == Preferences.getInstance().getUserId() || game.isLocal()) ) {

            if ( eogo != null ) {
                eogo.hide();

            }

        } else if ( game.getGameOverDate() != null && eogo != null ) {

            // On phones the action bar is hidden so the end-of-game view fills the screen; the
            // final branch shows it again.
            if (!Config.isLargeTablet() && this.getActivity() != null && this.getActivity().getActionBar() != null) {
                this.getActivity().getActionBar().hide();
            }

            if (rewardContext != null && eogo instanceof PvpEogoView) {
                ((PvpEogoView)eogo).setRewardContext(rewardContext);
            }

            // Achievements are refreshed each time a finished game's result is shown.
            eogo.show(game, this);
            AchievementManager.getInstance().update(false);

        } else if (eogo != null) {

            eogo.hide();
            if (!Config.isLargeTablet() && this.getActivity() != null && this.getActivity().getActionBar() != null) {
                this.getActivity().getActionBar().show();
            }
        }
    }

    /**
     * Reads the controller's game rather than a parameter, and forces a stats and XP fetch only
     * for finished, non-local games.
     */
    private void forceStatsRefresh() {
        //If the game is over and not local, force a fetch of stats and xp
        if (gameController.getGame() != null &&
                gameController.getGame().isGameOver() &&
                !gameController.getGame().isLocal())
        {
            StatsManager.getInstance().fetchStatsAndXp(Preferences.getInstance().getUserId(), true);
        }
    }
    //------------------------------------------------------
    //  EOT State
    //------------------------------------------------------
    public void setEOTState(DiceGame game) {
        //  Tournaments and sit and go games are not handled here
        if(!game.isTournament() && !game.isSitAndGoGame())	{
            // Uses the same three cases as setEOGState. On this user's turn the end-of-turn view
            // is hidden and, for an active DMS game flagged for it, the rewind prompt is offered.
            if ( game.getGameOverDate() == null &&
                    (game.getCurrentPlayerId() == Preferences.getInstance().getUserId() || game.isLocal()) ) {

                //  It's my turn so hide the view
                if ( eoto != null ) {
                    eoto.hide();
                    // The overlay is used without a null check whenever the eoto view exists, so
                    // the two must appear in a layout together.
                    shadowedEotoOverlay.animateEotoOverlayOut();
                }

                // A game that is already over never gets the rewind prompt, even if its flag is
                // still set.
                if(!game.isGameOver() && game.isDms() && game.shouldShowRewindPrompt() && null != rewindPrompt) {
                    rewindPrompt.show(game, new RewindLayoutListener() {
                        @Override
                        public void onRewind() {
                            showSpinner();
                            // Rewinding shows a spinner until the server answers. On success the
                            // prompt is cleared and the rewind animation starts with the new game
                            // id. On failure a toast appears and the prompt stays, so the player
                            // can try again.
                            MasterGameManager.rewindGame(game, new MasterGameManager.RewindListener() {
                                @Override
                                public void onRewindSuccess(String rewindGameId) {
                                    hideSpinner();
                                    game.setShouldShowRewindPrompt(false);
                                    rewindPrompt.hide();
                                    gameBoard.getGameboardOverlay().hideMainText();
                                    GameFragment.this.onRewind(rewindGameId);
                                }

                                @Override
                                public void onRewindFailed() {
                                    hideSpinner();
                                    SafeToast.showShort(R.string.error_connection_unavailable);
                                }

                            });
                        }

                        @Override
                        public void onRiskIt() {
                            // Choosing to risk it clears the flag and the text without contacting
                            // the server.
                            game.setShouldShowRewindPrompt(false);
                            rewindPrompt.hide();
                            gameBoard.getGameboardOverlay().hideMainText();
                        }
                    });
                }

            } else if ( game.getGameOverDate() != null ) {

                // After game over, non-DMS games show the end-of-turn view fully expanded. The
                // shadow fades in only when the view is not showing suggestions; DMS games hide
                // the view.
                if ( eoto != null ) {
                    //  It's the game over and it's NOT a DMS match so show it
                    if (!game.isDms()) {
                        eoto.maximize();
                        eoto.show(game);
                        if(!eoto.isShowSuggestions()) {
                            shadowedEotoOverlay.animateEotoOverlayIn();
                        }
                    } else {
                        eoto.hide();
                        shadowedEotoOverlay.animateEotoOverlayOut();
                    }
                }

            } else {
                // The opponent's turn on a non-DMS game also shows the end-of-turn view, using the
                // same shadow rule as the game-over case.
                if ( eoto != null ) {
                    //  It's NOT my turn so show the eoto view IF it's NOT a DMS game
                    if (!game.isDms()) {
                        eoto.maximize();
                        eoto.show(game);
                        if(!eoto.isShowSuggestions()) {
                            shadowedEotoOverlay.animateEotoOverlayIn();
                        }
                    } else {
                        eoto.hide();
                        shadowedEotoOverlay.animateEotoOverlayOut();
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unsubscribing here pairs with registerForEvents in onResume.
        isVisible = false;
        unregisterForEvents();

        // The end-of-turn view is hidden when leaving the screen unless the pause comes from an
        // interstitial ad, so returning from the ad finds the view as it was.
        if(!isAdOnScreen && eoto != null && eoto.getVisibility() == View.VISIBLE) {
            eoto.hide();
        }

        super.onPause();
    }

    public boolean isTutorial() {
        return false;
    }

    /**
     * Returns 0 when no game is loaded or no summary is cached for its id; otherwise it returns
     * the unread count of the game's chat room.
     */
    protected int getUnreadMessageCount() {
        DiceGame game = gameController.getGame();
        if (game != null) {
            DiceGameSummary summary = GameManager.getSummary(game.getGameId());
            if (summary != null) {
                return Chat.getRoomForGameSummary(summary).getUnreadCount();
            }
        }
        return 0;
    }

    @Override
    public boolean onBackPressed() {
        //  If an eogo view is showing for a finished DMS match, the back button continues it
        if (eogo != null && eogo.isShown() && gameController.getGame() != null && gameController.getGame().isDms() && gameController.getGame().getStatus() == 4) {
            eogo.getContinueButton().performClick();
            return true;
        }
        // An open level-up moment uses up the back press by being dismissed.
        if (levelUpWinMoment != null && levelUpWinMoment.isShowing()) {
            levelUpWinMoment.dismiss();
            return true;
        }
        // On phones back goes to the home screen, closes this activity and plays the push
        // animation. On large tablets it returns false so the host handles it.
        if (!Config.isLargeTablet()) {
            Intents.Builder builder = new Intents.Builder("home.VIEW");
            startActivity(builder.toIntent());
            final Activity activity = this.getActivity();
            activity.finish();
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the game menu and sets up the store badge. Diamond dice appear only when the
        // new currency is enabled.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.game_menu, menu);

        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null){
            bonusRolls.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // A custom action view receives the click itself instead of the menu, so the click is
            // passed on to the activity's item handler.
            bonusRolls.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onOptionsItemSelected(bonusRolls);
                }
            });

        }

        if ( InventoryManager.isNewCurrencyEnabled() ) {

            final MenuItem diamondDice = menu.findItem(R.id.menu_diamond);
            if (diamondDice != null) {
                diamondDice.setVisible(true);
                diamondDice.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                View diamondView = diamondDice.getActionView();

                if (diamondView != null) {
                    TextView numDiamond = (TextView) diamondView.findViewById(R.id.ab_badge_text);
                    // The diamond count is written only when the menu is created. The bonus-roll
                    // count is refreshed in onPrepareOptionsMenu.
                    numDiamond.setText("" + InventoryManager.getQuantity(CommodityKey.DiamondDice));
                }
                diamondDice.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onOptionsItemSelected(diamondDice);
                    }
                });
            }

        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu, for example after a load, a chat change or an
        // inventory change, so every item's visibility follows the current game.
        super.onPrepareOptionsMenu(menu);

        final MenuItem awardsItem = menu.findItem(R.id.menu_awards);
        if (awardsItem != null) {
            awardsItem.setVisible(true);
        }

        final MenuItem forfeitItem = menu.findItem(R.id.menu_forfeit);
        if (forfeitItem != null) {
            forfeitItem.setVisible(showForfeit(gameController.getGame()));
        }

        final MenuItem rematchItem = menu.findItem(R.id.menu_rematch);
        if (rematchItem != null) {
            rematchItem.setVisible(showRematch(gameController.getGame()));
        }

        final MenuItem chatItem = menu.findItem(R.id.menu_chat);
        if (chatItem != null) {
            // Chat is hidden for single-player, local, DMS, sit-and-go, phantom and searching
            // games, or when no game is loaded.
            if (isSinglePlayer || isLocal || gameController.getGame() == null || gameController.getGame().isDms() || gameController.getGame().isSitAndGoGame() || gameController.getGame().isPhantom() || gameController.getGame().isSearching()) {
                chatItem.setVisible(false);
            } else {
                // The action view is swapped depending on whether there are unread messages, so a
                // click listener is attached to the new view below.
                chatItem.setActionView(getUnreadMessageCount() == 0 ? R.layout.ab_chat : R.layout.ab_chat_alert);
                chatItem.setVisible(true);
            }
            chatItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GameFragment.this.onOptionsItemSelected(chatItem);
                }
            });
        }

        final MenuItem statsItem = menu.findItem(R.id.menu_stats_head_to_head);
        if (statsItem != null) {
            if (gameController.getGame() != null) {
                statsItem.setVisible(true);
                statsItem.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GameFragment.this.onOptionsItemSelected(statsItem);
                    }
                });
            } else {
                statsItem.setVisible(false);
            }
        }

        final MenuItem bonusRolls = menu.findItem(R.id.menu_store);
        if (bonusRolls != null) {
            View bonusRollView = bonusRolls.getActionView();
            if (bonusRollView != null) {
                TextView numBonusRolls = (TextView)bonusRollView.findViewById(R.id.ab_badge_text);
                numBonusRolls.setText("" + InventoryManager.getQuantity(CommodityKey.BonusRolls));
            }
        }
    }

    /**
     * Rematch is offered only for status codes 4, 5 and 6.
     */
    private static boolean showRematch(DiceGame game) {
        return game != null &&
                (game.getStatus() == 4 ||
                 game.getStatus() == 5 ||
                 game.getStatus() == 6);
    }

    /**
     * Forfeit is offered only for PvP games in status 3 when it is this user's turn.
     */
    private static boolean showForfeit(DiceGame game) {
        return game != null &&
                !game.isTournament() &&
                !game.isSitAndGoGame() &&
                !game.isDms() &&
                game.getStatus() == 3 &&
                game.getCurrentPlayerId() == Preferences.getInstance().getUserId();
    }

    /**
     * Returns false for items it does not handle, so the activity or other fragments can handle
     * them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_forfeit) {
            promptForfeit();
        } else if (id == R.id.menu_rematch) {
            promptRematch();
        } else if (id == R.id.menu_chat) {
            DiceGame game = gameController.getGame();
            // The chat intent sends the device user as recipient id and the opponent as sender id.
            Intent intent = new Intents.Builder("chat.VIEW")
                    .add("game.id", game.getGameId())
                    .add( "com.renvifen.core.chat.Chat.extra_recipient_id", Long.valueOf(Preferences.getInstance().getUserId()) )
                    .add( "com.renvifen.core.chat.Chat.extra_sender_id", Long.valueOf(game.getOpponentId()) )
                    .toIntent();
            startActivity(intent);
        } else if (id == R.id.menu_stats_head_to_head) {
            DiceGame game = gameController.getGame();
            Intents.Builder builder = new Intents.Builder("statsAndHeadToHead.VIEW");
            // The opponent id goes into the stats screen only for PvP games; local, tournament,
            // DMS and sit-and-go games open it without one.
            boolean includeOpponentId = game != null && !game.isLocal() && !game.isTournament() && !game.isDms() && !game.isSitAndGoGame();
            if ( includeOpponentId )
                builder.add("key.opponent_id", Long.valueOf(game.getOpponentId()));

            startActivity(builder.toIntent());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Asks for confirmation before a rematch. The dialog can be cancelled and has no negative
     * handler; only confirming shows a spinner and calls the controller.
     */
    public void promptRematch() {
        final DiceGame game = gameController.getGame();
        displayConfirmationPrompt(
                Res.capsString(R.string.rematch, FontViewUtils.CAPS_WORDS),
                Res.getString(R.string.fragment_gameboard_confirm_rematch),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSpinner(R.string.rematching);
                        gameController.rematch(game);
                    }
                }, null, null);
    }

    /**
     * Asks for confirmation before forfeiting, in the same way as the rematch prompt.
     */
    public void promptForfeit() {
        final DiceGame game = gameController.getGame();
        displayConfirmationPrompt(Res.capsString(R.string.forfeiting, FontViewUtils.CAPS_WORDS),
                Res.getString(R.string.fragment_gameboard_confirm_forfeit),
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSpinner(R.string.forfeiting);
                        gameController.forfeit(game);
                    }
                }, null, null);
    }


    @Override
    public void onDoOver() {
        // A do-over needs a loaded game and a do-over status with a cost commodity; otherwise
        // nothing happens.
        if (gameController.getGame()!=null) {
            DoOverStatus doOverStatus = gameController.getGame().getDevicePlayer().getDoOverStatus();
            if (doOverStatus != null && doOverStatus.getCostCommodityKey()!=null) {
                // A free count above 0 or a global free do-over skips payment. Otherwise the cost
                // is spent through InventoryManager, which calls back when enough currency is
                // available.
                if (doOverStatus.getFreeNumberAvailable()>0 || doOverStatus.hasGlobalFreeDoOver()) {
                    // This flag is separate from the free-count check: it is true for every
                    // request until DO_OVER_SUCCEEDED has occurred.
                    boolean isFreeDoOver = !LimitedEvent.hasOccurred(DO_OVER_SUCCEEDED);

                    showSpinner(R.string.loading);
                    gameController.requestDoOver(gameController.getGame(), isFreeDoOver);
                } else {
                    InventoryManager.spendCommodityIfAvailable(doOverStatus.getCostCommodityKey(), doOverStatus.getCost(), getActivity(), Enums.IapContext.IN_GAME, Enums.InsufficientCurrencyContext.TRIPLE_RELAY, StoreFront.TripleReplayStorefront, new InventoryManager.SpendListener() {
                        @Override
                        public void onCommodityAvailable(CommodityKey type, int purchasedAmount) {
                            boolean isFreeDoOver = !LimitedEvent.hasOccurred(DO_OVER_SUCCEEDED);
                            showSpinner(R.string.loading);
                            gameController.requestDoOver(gameController.getGame(), isFreeDoOver);
                        }

                        @Override
                        protected void onInsufficientCommodity(
                                Activity activity,
                                CommodityKey commodity,
                                int required,
                                Enums.IapContext iapContext,
                                Enums.InsufficientCurrencyContext insufficientCurrencyContext,
                                StoreFront storeFront)  {
                            // Reload the game so the local state matches the backend again.
                            super.onInsufficientCommodity(activity, commodity, required, iapContext, insufficientCurrencyContext, storeFront);
                            // After a failed spend the game is reloaded so the board matches the
                            // backend before the player tries again.
                            gameController.reloadGame();
                        }
                    });
                }
            }
        }
    }

    /**
     * Plays the rewind animation on the window's decor view, then removes it and has the
     * controller load the rewound game. A NullPointerException, for example when the activity is
     * gone by the end, is logged and the load is skipped.
     */
    public void onRewind(final String newGameId) {
        final RewindAnimView view = new RewindAnimView(getActivity(), gameBoard);
        ((ViewGroup)getActivity().getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.onStart(new RewindAnimView.OnCompleteListener() {
            @Override
            public void onComplete() {
                try {
                    ((ViewGroup)getActivity().getWindow().getDecorView()).removeView(view);
                    gameController.onGameRewind(newGameId);
                } catch (NullPointerException e) {
                    Timber.e("Failed to remove rewind animation overlay", e);
                }
            }
        });
    }

    /**
     * Same pattern as onRewind, using the replay animation. The sound starts as soon as the
     * animation begins. A reward dialog appears afterwards only if there is a reward and the
     * fragment is still resumed.
     */
    @Override
    public void onDoOverPosted(final String newGameId, final UnclaimedReward reward) {
        // play out the replay animation
        final ReplayAnimView view = new ReplayAnimView(getActivity(), gameBoard);
        ((ViewGroup)getActivity().getWindow().getDecorView()).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.onStart(new RewindAnimView.OnCompleteListener() {
            @Override
            public void onComplete() {
                try {
                    ((ViewGroup)getActivity().getWindow().getDecorView()).removeView(view);
                    gameController.onGameReplay(newGameId);

                    // show the do over reward, if it exists
                    if (reward != null && isResumed()) {
                        new DoOverRewardFragment().withReward(reward).show(getChildFragmentManager(), DoOverRewardFragment.TAG);
                    }
                } catch (NullPointerException e) {
                    Timber.e("Failed to remove rewind animation overlay", e);
                }
            }
        });
        Media.play(R.raw.triple_replay);
    }

    public boolean isSinglePlayer() {
        return isSinglePlayer;
    }

    public DiceGame getCurrentlyLoadedGame() {
        // Null-safe: returns null before onAttach has created the controller.
        return gameController != null ? gameController.getGame() : null;
    }

    private void registerForEvents() {
        // Subscribes this fragment to the app's event bus; the bus calls the onEventMainThread
        // methods on the main thread according to their parameter type.
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    //--------------------------------------------------------------
    // Timer that delays showing the post sng/tourney screen
    //--------------------------------------------------------------
    Timer showPostTournamentActivityTimer;

    //
    // Subscribe to Event Bus.
    //

    public void onEventMainThread(InventoryChangeEvent e) {
        // The controller is told about the inventory change before the menu is rebuilt, so a
        // missing activity only skips the badge refresh.
        try {
            gameController.onInventoryChanged();
            getCheckedActivity().invalidateOptionsMenu();
        } catch (FragmentException ex) {
            // do nothing. Activity is gone
        }
    }

    public void onEventMainThread(MasterGameManager.DmsGameResurrectEvent e) {
        // A resurrected DMS game uses the same animation and load path as a rewind.
        onRewind(e.newGameId);
    }

    public void onEventMainThread(ChatChangeEvent e) {
        onChatChangeEvent();
    }

    public void onEventMainThread(IncentiveCongratsDialog.IncentiveCongratsEvent event) {
        // Shows the congratulations dialog with the event's tag through the child fragment
        // manager, unless one is already showing.
        BaseFragment.showDialogFragmentIfNotShowing(getChildFragmentManager(), IncentiveCongratsDialog.class, event.fragmentTag);

    }

    public void onEventMainThread(VanityItemManager.VanityItemsChangeEvent vanityItemsChangeEvent) {
        // Only vanity dice changes redraw the footer dice.
        if (vanityItemsChangeEvent.getVanityDomain() == VanityDomain.VanityDice) {
            gameBoard.getFooter().refreshDice();
        }
    }

    public void onEventMainThread(AchievementManager.AchievementEvent achievementEvent) {
        AchievementWithProgressDto achievement = achievementEvent.achievement;
        int eventyType = achievementEvent.event;

        // Shows a level-up moment only for a Level achievement with event code 300, and never
        // while another one is showing.
        if (achievement!=null && achievement.getType() == Enums.AchievementType.Level && eventyType == 300 && (levelUpWinMoment == null || !levelUpWinMoment.isShowing())) {
            levelUpWinMoment = new LevelUpWinMoment(achievement, getActivity());
            levelUpWinMoment.show();
        }
    }

    /**
     * Marker event with no data, posted at the start of each onGameLoaded that gets past the tower
     * check.
     */
    public static class GameLoadedEvent {
    }

}
