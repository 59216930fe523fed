/*
 * An end-of-turn overlay that slides up from the bottom showing either a horizontal strip of
 * suggestions or a pager of promos. show() records the active game and rebuilds the suggestion
 * strip from GameManager summaries and suggested users, then animates in. Whichever container
 * slides in is chosen by showSuggestions, which animateIn, slideIn and animateSlideOut all read,
 * while animationState stops overlapping slides. Taps on entries open games, start challenges or
 * Facebook invites, or enter tournaments, and gameCreateListener opens the created game. Promos
 * are drawn from a weighted random ordering of promo types, filtered by
 * EotoPromoManager.isShowable.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.internal.util.Predicate;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.enums.GameNotCreatedReason;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.home.api.SuggestedUsersManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.gamelist.GameListEntry;
import com.renvifen.core.home.gamelist.GameListFragment;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.push.PushController;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.aid.AidInboxFragment;
import com.renvifen.core.social.facebook.FacebookRequestHelper;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.EotoPromoView;
import com.renvifen.core.widgets.PagerCountDrawable;
import com.renvifen.core.widgets.ViewPagerContainer;
import com.renvifen.core.widgets.ZoomOutPageTransformer;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

//END OF TURN OVERLAY
public class EotoView extends LinearLayout
{
    /**
     * Tracks the slide; Hidden and Showing are resting states, and the two Animating states let
     * slideIn ignore repeat calls and let slideOut cancel an in-progress slide-in.
     */
    private enum AnimationState { Showing, Hidden, AnimatingIn, AnimatingOut }

    private LayoutInflater inflater;
    private HorizontalScrollView scrollViewContainer;
    private ViewGroup entryContainer;
    private View newGameView;
    private View giftsView;
    private EOTOEntryView rematchView;
    private ViewGroup promoContainer;
    private boolean isFirstRequestCompleted = false;
    private String activeGameId;
    /**
     * Starts Hidden to match the GONE visibility set in onFinishInflate.
     */
    private AnimationState animationState = AnimationState.Hidden;
    /**
     * Kept so slideOut can test isStarted() and cancel a slide-in that is still running or waiting
     * out its start delay.
     */
    private ObjectAnimator slideInAnimator;
    /**
     * Synchronized because updateList fills it on the calling thread while the UI runnable copies
     * it.
     */
    private List<GameListEntry> suggestionList = Collections.synchronizedList(new ArrayList<GameListEntry>());
    private List<DiceGameSummary> nudgeGames = new ArrayList<>();
    private List<DiceGameSummary> playGames = new ArrayList<>();
    private List<SuggestedUser> suggestedUsers = new ArrayList<>();

    //Promo View stuffs
    private ViewPager eotoPromoPager;
    private PagerAdapter eotoPromoAdapter;
    private ImageView pageIndicator;
    private List<EotoPromoManager.PromoItem> eotoPromoList;
    private PagerCountDrawable pagerDrawable;

    /**
     * Pool of entry views from the previous rebuild; updateList takes them from the front for
     * reuse and then replaces the pool with the views it used.
     */
    private List<EOTOEntryView> entryViews = new ArrayList<>();

    private EOTOEntryViewProvider provider = new EOTOEntryViewProvider();

    public EotoView(Context context) {
        super(context);
        // Set in every constructor so the pager adapter created in onFinishInflate can count the
        // list whichever constructor inflated the view.
        eotoPromoList = new ArrayList<>();
    }

    public EotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        eotoPromoList = new ArrayList<>();
    }

    public EotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        eotoPromoList = new ArrayList<>();
    }

    @Override
    protected void onFinishInflate() {
        // Looks up the containers, builds the fixed tiles and wires their click listeners. It then
        // starts the whole overlay and both containers GONE, so nothing shows until maximize and
        // animateIn make them visible.
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        scrollViewContainer = (HorizontalScrollView) findViewById(R.id.scroll_view_container);
        promoContainer = (ViewGroup) findViewById(R.id.eoto_pager);
        entryContainer = (ViewGroup) findViewById(R.id.entryContainer);

        giftsView = provider.createGiftsView(inflater, entryContainer);
        newGameView = provider.createNewGameView(inflater, entryContainer);
        rematchView = provider.createRematchView(inflater, entryContainer);

        giftsView.setOnClickListener(inboxListener);
        newGameView.setOnClickListener(newGameListener);
        rematchView.setOnClickListener(rematchListener);


        // Must come after findViewById, since the pager setup reads the indicator and pager
        // container from this layout.
        instantiateEotoPromoPager();

        setVisibility(GONE);
        scrollViewContainer.setVisibility(GONE);
        promoContainer.setVisibility(GONE);
    }

    public void show(DiceGame game) {
        // setGame runs on the caller's thread and rebuilds the lists; only the animation is posted
        // to the UI thread. Nothing animates if the context is not an Activity.
        setGame(game);
        BaseActivity activity = (BaseActivity) getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animateIn();
                }
            });
        }
    }

    /**
     * Returns the context only when it is an Activity, otherwise null; every caller checks for
     * null and skips its work.
     */
    private Activity getActivity() {
        Context context = getContext();
        if(context != null && context instanceof Activity) {
            context = (Activity) context;
        } else {
            context = null;
        }

        return (Activity)context;
    }

    public void hide() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slideOut();
                }
            });
        }
    }

    public void maximize() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passing false makes the root view VISIBLE if it is not already; it never
                    // hides it.
                    toggleDrawer(false);
                }
            });
        }
    }

    public void onEventMainThread(PushController.PushEvent pushEvent) {
        // Only new-turn pushes refresh the lists, because they change which games are the player's
        // turn; other push types are ignored.
        if (pushEvent.type == PushController.PushEvent.Type.NEW_TURN) {
            update();
        }
    }

    private void setGame(DiceGame game) {
        activeGameId = game.getGameId();
        update();
    }

    private void animateIn() {
        // Ignored while already visible or sliding in, so repeated show calls don't restart the
        // animation.
        if(animationState == AnimationState.Showing || animationState == AnimationState.AnimatingIn) {
            return;
        }

        // INVISIBLE rather than GONE keeps both containers in layout, so they get a height that
        // slideIn can translate by.
        scrollViewContainer.setVisibility(INVISIBLE);
        promoContainer.setVisibility(INVISIBLE);

        // Suggestions slide in only if some playable game other than the active one exists;
        // otherwise the promo pager is used.
        showSuggestions = false;
        for (DiceGameSummary game : playGames) {
            if (!game.getGameId().equals(activeGameId)) {
                showSuggestions = true;
            }
        }
        final View viewToAnimate = showSuggestions ? scrollViewContainer : promoContainer;

        // A height of zero means the container has not been laid out yet, so the slide waits for a
        // layout pass that gives it a height, then removes its listener so it fires once.
        if(viewToAnimate.getHeight() > 0) {
            slideIn();
        } else {
            final View target = viewToAnimate;
            viewToAnimate.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(target.getHeight() > 0) {
                        Utils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                        slideIn();
                    }
                }
            });
        }
    }

    private void slideIn() {
        if(animationState == AnimationState.Showing || animationState == AnimationState.AnimatingIn) {
            return;
        }

        // Set before the animator starts so slideOut can tell a pending slide-in apart from a
        // shown overlay.
        animationState = AnimationState.AnimatingIn;

        final View viewToAnimate = showSuggestions ? scrollViewContainer : promoContainer;
        final View otherView = showSuggestions ? promoContainer : scrollViewContainer;

        // Starts the view a full height below its resting place, so it rises from just off its
        // bottom edge to translation 0.
        viewToAnimate.setTranslationY(viewToAnimate.getHeight());
        viewToAnimate.setVisibility(View.VISIBLE);
        otherView.setVisibility(View.GONE);

        slideInAnimator = ObjectAnimator.ofFloat(viewToAnimate, TRANSLATION_Y, viewToAnimate.getHeight(), 0f);
        slideInAnimator.setDuration(250);
        // Waits half a second before the 250 ms overshooting rise, so a slideOut in that gap still
        // finds the animator started and cancels it.
        slideInAnimator.setStartDelay(500);
        slideInAnimator.setInterpolator(new OvershootInterpolator());
        slideInAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) { viewToAnimate.setVisibility(VISIBLE); otherView.setVisibility(GONE); }
            @Override
            public void onAnimationRepeat(Animator animation) { }

            // The state check matters because a cancel first runs animateSlideOut, which sets
            // AnimatingOut before the end callback; without it the overlay would be marked Showing
            // while it slides away.
            @Override
            public void onAnimationEnd(Animator animation) { if(animationState == AnimationState.AnimatingIn) { animationState = AnimationState.Showing; } }
            @Override
            public void onAnimationCancel(Animator animation) { animateSlideOut(viewToAnimate.getTranslationY()); }
        });
        slideInAnimator.start();
    }

    private void slideOut() {
        // While sliding in, cancelling is enough, since the cancel listener starts the slide-out
        // from the current position.
        if(animationState == AnimationState.AnimatingIn && slideInAnimator.isStarted()) {
            slideInAnimator.cancel();
        } else if(animationState == AnimationState.Hidden) {
            return;
        } else {
            // Covers Showing, AnimatingOut, and an AnimatingIn whose animator has not started; all
            // slide out from the resting position.
            animateSlideOut(0f);
        }
    }

    private void animateSlideOut(float translationStart) {
        // Sets the state first so a cancelled slide-in's end callback cannot overwrite it.
        animationState = AnimationState.AnimatingOut;

        // Recomputes the view from showSuggestions, so the flag has to still name the container
        // that slid in.
        final View viewToAnimate = showSuggestions ? scrollViewContainer : promoContainer;
        ObjectAnimator slideOutAnimator = ObjectAnimator.ofFloat(viewToAnimate, TRANSLATION_Y, translationStart, viewToAnimate.getHeight());
        // Duration scales with the distance left: from 0 it takes 100 ms, and from half the
        // height, for example 100 px of 200, it takes 100 × (1 − 0.5) = 50 ms.
        int durationOfAnimation = (int) (100.0 * (1.0 - (translationStart) / (double)viewToAnimate.getHeight()));
        slideOutAnimator.setDuration(durationOfAnimation);
        slideOutAnimator.setInterpolator(new AnticipateInterpolator());
        slideOutAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) { viewToAnimate.setVisibility(GONE); animationState = AnimationState.Hidden; }
        });
        slideOutAnimator.start();
    }

    private void update() {
        // Drops match-of-the-day users and shuffles the rest, so the single user shown later is
        // random on each update.
        List<SuggestedUser> suggestedUsers = SuggestedUsersManager.getInstance().getNonPromotedUsers();
        suggestedUsers = FP.filter(REMOVE_MOTD_PREDICATE, suggestedUsers);
        Collections.shuffle(suggestedUsers);
        // Users are set before games, so this first updateList call still sees the previous game
        // lists; the setSuggestedGames call below rebuilds again with the fresh ones.
        setSuggestedUsers(suggestedUsers);

        // Split the remaining online games into ones to play and ones that can be nudged
        Preferences prefs = Preferences.getInstance();
        List<DiceGameSummary> playGames = new ArrayList<>();
        List<DiceGameSummary> nudgeGames = new ArrayList<>();
        for (DiceGameSummary game : GameManager.getSummaries()) {
            // Local games, tournament games and the game just played are never suggested.
            if (    game.isLocal() ||
                    game.isTournament() ||
                    game.getGameId().equals(activeGameId))
            {
                continue;
            }

            if (game.isReallyYourTurn(prefs.getUserId())) {
                playGames.add(game);
            } else if (game.isTheirTurn(prefs.getUserId())) {
                long now = new Date().getTime();

                // Without a last-move date the remainder stays 0, so the game counts as nudgeable
                // right away.
                long nudgeRemainder = 0;

                // If this game has a last move
                if(game.getLastMoveDate() != null) {
                    // Our remaining time is the nudge timeout minus the time since the last move
                    nudgeRemainder = GameListFragment.NUDGE_TIMEOUT - (now - game.getLastMoveDate().getTime());
                }

                // If the timeout since the last move has passed, measure from the last nudge instead
                if((game.getLastNudge() != null) && (nudgeRemainder < 0)) {
                    // For example, with a last move older than the timeout and a nudge sent a
                    // quarter of the timeout ago, the remainder is 0.75 × timeout and the game is
                    // not listed.
                    nudgeRemainder = GameListFragment.NUDGE_TIMEOUT - (now - game.getLastNudge().getTime());
                }

                // If we can nudge it, put it in the nudge list
                if(nudgeRemainder <= 0) {
                    nudgeGames.add(game);
                }
            }
        }

        setSuggestedGames(nudgeGames, playGames);
    }


    /**
     * Used in update to keep match-of-the-day users out of the suggestions.
     */
    private static final Predicate<SuggestedUser> REMOVE_MOTD_PREDICATE = new Predicate<SuggestedUser>() {
        @Override
        public boolean apply(SuggestedUser suggestedUser) {
            return suggestedUser.getType() != SuggestedUser.SuggestedUserType.MatchOfTheDay;
        }
    };

    public void updateList(List<SuggestedUser> suggestedUsers, List<DiceGameSummary> nudgeGames, List<DiceGameSummary> playGames) {
        // The strip holds the playable games in their natural sort order, then at most one
        // suggested user, the first of the shuffled list.
        suggestionList.clear();

        Collections.sort(playGames);
        for (DiceGameSummary game : playGames) {
            if (!game.getGameId().equals(activeGameId)) {
                // Only ever sets the flag to true; animateIn is where it is recomputed from
                // scratch.
                showSuggestions = true;
                suggestionList.add(game);
            }
        }

         if(! suggestedUsers.isEmpty()) {

             suggestionList.add(suggestedUsers.get(0));
         }

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The strip is cleared and refilled, with the new-game tile always added last
                    // after the entries.
                    entryContainer.removeAllViews();

                    List<EOTOEntryView> tempEntryViews = new ArrayList<>();
                    // Copies the synchronized list so the loop works on a snapshot, not the live
                    // list that a later updateList call clears.
                    List<GameListEntry> tempSuggestionList = new ArrayList<>(suggestionList);
                    for(final GameListEntry entry : tempSuggestionList) {
                        EOTOEntryView recycledView = null;
                        if(!entryViews.isEmpty()) {
                            recycledView = entryViews.remove(0);
                        }

                        // Reuses pooled views in order; once the pool runs out, a null recycled
                        // view is passed in.
                        EOTOEntryView entryView = provider.recycle(inflater, recycledView, entryContainer, entry);
                        entryView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onEntryClicked(entry);
                            }
                        });
                        entryContainer.addView(entryView);
                        tempEntryViews.add(entryView);
                    }

                    entryViews = tempEntryViews;

                    entryContainer.addView(newGameView);
                }
            });
        }
    }

    private void onEntryClicked(GameListEntry entry) {
        // Hides the overlay before navigating so it slides away while the next screen opens.
        hide();

        if (entry instanceof DiceGameSummary) {
            boolean isLocal = ((DiceGameSummary)entry).isLocal();
            boolean isTournament = ((DiceGameSummary)entry).isTournament();
            boolean isGameOver = entry.isGameOver();
            boolean isSitAndGo = ((DiceGameSummary)entry).isSitAndGoGame();

            // The default destination is the game viewer for this id; the branches below add flags
            // or replace the action.
            Intents.Builder intentBuilder = new Intents.Builder("game.VIEW")
                    .add("game.id", ((DiceGameSummary)entry).getGameId());

            if(isLocal) {
                //start a local game.
                intentBuilder.add("game.isLocal", true);
                startActivity(intentBuilder.toIntent());
            } else {
                if(isTournament) {
                    recordAnalytics("play_tournament_turn");
                    //if the game is not over, show the single player viewer.
                    if(! isGameOver) {
                        intentBuilder.add("game.isSinglePlayer", true);
                    } else {
                        // Finished tournament games stay in the single-player viewer on large
                        // tablets; elsewhere a new builder replaces game.VIEW, so the game id is
                        // added again and no earlier extras carry over.
                        if (Config.isLargeTablet()) {
                            intentBuilder.add("game.isSinglePlayer", true);
                        } else {
                            //small tablets and all phones get the standard post-game viewer.
                            intentBuilder = new Intents.Builder("postGame.VIEW");
                            intentBuilder.add("game.id", ((DiceGameSummary)entry).getGameId());
                        }
                    }
                } else if (isSitAndGo) {
                    recordAnalytics("play_sit_and_go_turn");
                    //if the game is not over, show the single player viewer.
                    if(! isGameOver) {
                        intentBuilder.add("game.isSinglePlayer", true);
                    } else {
                        if (Config.isLargeTablet()) {
                            intentBuilder.add("game.isSinglePlayer", true);
                        } else {
                            //small tablets and all phones get the standard post-game viewer.
                            intentBuilder = new Intents.Builder("postSngGame.VIEW");
                            intentBuilder.add("game.id", ((DiceGameSummary)entry).getGameId());
                        }
                    }
                } else {
                    recordAnalytics("play_pvp_turn");
                }

                Intent intent = intentBuilder.toIntent();
                startActivity(intent);
            }
        } else if (entry instanceof SuggestedUser && getActivity() != null) {
            final SuggestedUser user = (SuggestedUser) entry;

            // Tournament suggestions enter the tournament directly, while users get a confirmation
            // dialog first.
            if(!user.isTournament()) {
                recordAnalytics("challenge");
                new AlertDialogBuilder(getActivity())
                        .setCancelable(true)
                        .setTitle(R.string.fragment_gamelist_prompt_create_title)
                        .setMessage(Res.phrase(R.string.eoto_start_a_new_game_with_x)
                                .put("name", user.getDisplayName()).format())
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Phantom users have no account to challenge, so they go through a
                                // Facebook invite; the other two branches create the game through
                                // GameManager, which reports to gameCreateListener.
                                if(user.isPhantom()) {
                                    sendGameInvite(user);
                                } else if( user.getType() == SuggestedUser.SuggestedUserType.MatchOfTheDay) {
                                    GameManager.createMotdGame(user.getId(), Enums.StartContext.AfterTurnOverlayRematchList, gameCreateListener);
                                } else {
                                    GameManager.createGame(user.getId(), Enums.StartContext.AfterTurnOverlayRematchList, gameCreateListener);
                                }
                            }
                        }).setNegativeButton(R.string.no, null).show();
            } else {
                recordAnalytics("enter_tournament");
                Tournaments.enterTournament(user.getTournamentId(), getActivity(), Enums.StartContext.TournamentAfterTurn);
            }
        }
    }

    private void sendGameInvite(final SuggestedUser contact) {
        // The spinner shown here is hidden by gameCreateListener after the phantom game is
        // created, or by the failure callback.
        SpinnerHelper.showSpinner(getActivity());
        FacebookRequestHelper.getInstance().invite(
                getActivity(),
                contact.getInviteToken(),
                Res.getString(R.string.fragment_invite_phantom_message),
                GameRequestContent.ActionType.TURN,
                new FacebookRequestHelper.FacebookRequestListener() {
                    @Override
                    public void onRequestSuccess(GameRequestDialog.Result result) {
                        final List<String> recipientFacebookUids = result.getRequestRecipients();
                        if (recipientFacebookUids != null && recipientFacebookUids.size() > 0) {
                            // Only the first recipient is used: its Facebook uid is mapped to the
                            // suggestion's name before the phantom game for that uid is created.
                            FacebookRequestHelper.putFacebookName(recipientFacebookUids.get(0), contact.getName());
                            GameManager.createPhantomGame(recipientFacebookUids.get(0), gameCreateListener);
                            SafeToast.show(R.string.fragment_invite_invitation_sent, Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onRequestFailure() {
                        SpinnerHelper.hideSpinner();
                        SafeToast.show(R.string.fragment_invite_no_invitation_sent, Toast.LENGTH_SHORT);
                    }
                });
    }

    private void setSuggestedUsers(List<SuggestedUser> suggestedUsers) {
        // Stores the list and rebuilds the strip with the currently stored game lists.
        this.suggestedUsers = suggestedUsers;
        updateList(suggestedUsers, nudgeGames, playGames);
    }

    private void setSuggestedGames(List<DiceGameSummary> nudgeGames, List<DiceGameSummary> playGames) {
        this.nudgeGames = nudgeGames;
        this.playGames = playGames;
        updateList(suggestedUsers, nudgeGames, playGames);
    }

    private void toggleDrawer(boolean collapse) {
        // Toggles only when the visibility differs from the request: collapse hides a visible view
        // and a false argument shows a hidden one.
        if((getVisibility() == View.VISIBLE && collapse)||
                getVisibility() != View.VISIBLE && !collapse)
            toggle(this);
    }

    private void toggle(View view) {
        if (view.getVisibility() == View.VISIBLE) view.setVisibility(View.GONE);
        else view.setVisibility(View.VISIBLE);
    }


    private OnClickListener newGameListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            recordAnalytics("new_game_menu");
            startActivity((new Intents.Builder("newGameMenu.VIEW").toIntent()));
        }
    };

    private OnClickListener inboxListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                recordAnalytics("aid_inbox");
                Intents.Builder builder = new Intents.Builder("aidInbox.VIEW")
                        .add("com.renvifen.core.social.aid.aidinboxfragment.extra.surfacedfrom", AidInboxFragment.SurfacedFrom.END_OF_TURN_OVERLAY);
                startActivity(builder.toIntent());
                // Replaces the default activity transition with a push animation.
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    };

    private OnClickListener rematchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rematch uses the opponent of the active game and does nothing if that summary is no
            // longer known.
            DiceGameSummary summary = GameManager.getSummary(activeGameId);

            if(summary != null) {
                recordAnalytics("rematch");
                GameManager.createGame(summary.getOpponentUserId(), Enums.StartContext.PostGameRematch, gameCreateListener);
            }
        }
    };
    private void startActivity(Intent intent) {
        Activity activity = getActivity();

        if(activity != null) {
            activity.startActivity(intent);
        }
    }

    private void recordAnalytics(String name)
    {
        // Each event carries the number of playable games currently suggested.
        Application.getAnalytics().log(new DiceEvents.EndOfTurnOverlay(name, playGames.size()));
    }
    private LoadGameListener gameCreateListener = new LoadGameListener()
    {
        @Override
        public void onGame(String gameId)
        {
            // Hides the spinner left by sendGameInvite before opening the created game.
            SpinnerHelper.hideSpinner();
            Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
            gameIntent.add("game.id", gameId + "");
            startActivity(gameIntent.toIntent());
        }

        @Override
        public void onFailure(FailureReason reason) {
            SpinnerHelper.hideSpinner();
            // Only the waiting-for-opponent reason shows a toast; other failures just hide the
            // spinner.
            if(reason.extra == GameNotCreatedReason.WAITING_FOR_OPPONENT) {
                SafeToast.show(R.string.flow_create_game_when_opponent_found, Toast.LENGTH_LONG);
            }
        }
    };

    private void instantiateEotoPromoPager() {
        pageIndicator = (ImageView)findViewById(R.id.indicator);

        ViewPagerContainer pagerContainer = (ViewPagerContainer) findViewById(R.id.pager_container);
        eotoPromoPager = pagerContainer.getViewPager();

        // The adapter is created while the promo list is still empty; populateEotoPromoList fills
        // it at the end of this method.
        eotoPromoAdapter = createPagerAdapter();

        // Indicator dots 10 dp wide and 6 dp apart; the adapter's notifyDataSetChanged keeps the
        // dot count equal to the page count.
        pagerDrawable = new PagerCountDrawable(eotoPromoAdapter.getCount(), 0)
                .setWidthAndSpace(Utils.pixelsFromDp(10), Utils.pixelsFromDp(6));
        eotoPromoPager.setAdapter(eotoPromoAdapter);
        eotoPromoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Moves the highlighted dot to the selected page.
            @Override public void onPageSelected(int position) { pagerDrawable.setOrdinal(position); }
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override public void onPageScrollStateChanged(int state) { }
        });
        eotoPromoAdapter.notifyDataSetChanged();
        eotoPromoPager.setOffscreenPageLimit(eotoPromoAdapter.getCount());

        // Children may draw outside their bounds, and with the negative margin neighbouring pages
        // overlap by 10 dp.
        eotoPromoPager.setClipChildren(false);
        eotoPromoPager.setPageMargin(-Utils.pixelsFromDp(10));
        eotoPromoPager.setPageTransformer(true, new ZoomOutPageTransformer());

        populateEotoPromoList();
    }

    private void populateEotoPromoList() {
        // Rebuilt from scratch each time, so a promo that asks to be removed disappears once it is
        // no longer showable.
        eotoPromoList.clear();

        List<EotoPromoManager.PromoItem> potentialPromos = getRandomizedWeightedList();
        for(EotoPromoManager.PromoItem promo: potentialPromos) {
            if(EotoPromoManager.isShowable(promo)) {
                eotoPromoList.add(promo);
            }
        }

        // notifyDataSetChanged, with getItemPosition returning POSITION_NONE, makes the pager
        // rebuild every page from the new list.
        pageIndicator.setImageDrawable(pagerDrawable);
        eotoPromoAdapter.notifyDataSetChanged();
        eotoPromoPager.postInvalidate();
    }

    /**
     * Orders promo items by a random key per type, scaled by that type's share of the total
     * weight, so heavier types tend to come first.
     */
    private static List<EotoPromoManager.PromoItem> getRandomizedWeightedList() {
        List<EotoPromoManager.PromoItem> list = new ArrayList<>();
        List<EotoPromoManager.PromoType> weightedOptions = new ArrayList<>();
        double totalWeight = 0.0;
        for(final EotoPromoManager.PromoType option: EotoPromoManager.PromoType.values())
        {
            if(option.getWeight() > 0)
            {
                // Daily tournaments yield one item per current tournament, all sharing the type's
                // key; other types yield one item with no id.
                if(option == EotoPromoManager.PromoType.DAILY_TOURNAMENT)
                {
                    List<TournamentDto> tournaments = Tournaments.getCurrentTournaments(Enums.TournamentType.DAILY);
                    for (TournamentDto tournament : tournaments)
                    {
                        EotoPromoManager.PromoItem item = new EotoPromoManager.PromoItem(option, tournament.getId());
                        list.add(item);
                    }
                }
                else
                {
                    list.add(new EotoPromoManager.PromoItem(option, null));
                }
                weightedOptions.add(option);
                totalWeight += option.getWeight();
            }
        }

        int n = weightedOptions.size();

        // Reached only when no type has a positive weight, and then the list is empty.
        if(totalWeight <= 0.0)
        {
            Timber.e("Total weight should never be zero or less. Creating non-weighted list...");
        }
        else
        {
            int[] percentages = new int[n];
            final Map<EotoPromoManager.PromoType, Double> randomizedWeights = new HashMap<>();
            int i = 0;
            for(EotoPromoManager.PromoType option : weightedOptions)
            {
                // Shares are whole percents: with weights 3 and 1 the shares are 75 and 25, giving
                // keys drawn from [0, 75) and [0, 25); a weight below 1 percent rounds to 0 and
                // always sorts last.
                percentages[i] = (int)(((double)option.getWeight()) / totalWeight * 100);
                randomizedWeights.put(option, percentages[i] * Math.random());
                i++;
            }

            Collections.sort(list, new Comparator<EotoPromoManager.PromoItem>() {
                @Override
                public int compare(EotoPromoManager.PromoItem o1, EotoPromoManager.PromoItem o2) {
                    // Sorts in descending order of key, and because the sort is stable, items of
                    // one type keep their order.
                    double diff = randomizedWeights.get(o2.type) - randomizedWeights.get(o1.type);
                    return (int)Math.signum(diff);
                }
            });
        }
        return list;
    }

    private PagerAdapter createPagerAdapter() {
        return new PagerAdapter() {

            @Override
            public int getCount() {
                return eotoPromoList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object obj) {
                return view == obj;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page gets a fresh promo view, which EotoPromoManager fills; removing a
                // promo repopulates the whole list, and dismissing it hides the overlay.
                EotoPromoView eotoPromo = EotoPromoView.getView(EotoView.this);
                container.addView(eotoPromo);
                EotoPromoManager.setContent(eotoPromo, eotoPromoList.get(position), getActivity(), new PromoViewListener() {
                    @Override
                    public void onRemoveView(EotoPromoManager.PromoItem promo) { populateEotoPromoList(); }

                    @Override
                    public void onDismissView() { hide(); }
                });
                return eotoPromo;
            }

            @Override
            public int getItemPosition(Object object) {
                // Treats every page as changed, so notifyDataSetChanged destroys and recreates all
                // pages.
                return POSITION_NONE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                EotoPromoView eotoPromo = (EotoPromoView) object;
                container.removeView(eotoPromo);
                // A countdown stored as a tag on the page, keyed by the id of its concise text
                // view, is cancelled so it stops after the page is removed.
                if (((View)object).getTag(eotoPromo.getConciseText().getId()) != null) {
                    CountDownTimer timer = (CountDownTimer) ((View)object).getTag(eotoPromo.getConciseText().getId());
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
                // Keeps the indicator's dot total in step with the page count whenever the list
                // changes.
                pagerDrawable.setTotal(getCount());
            }
        };
    }

    /**
     * Chooses which container slides: true for the suggestion strip, false for the promo pager.
     */
    boolean showSuggestions = false;
    public boolean isShowSuggestions() {
        return showSuggestions;
    }

    /**
     * Lets a promo page ask the overlay to rebuild the promo list or to hide itself.
     */
    public interface PromoViewListener
    {
        void onRemoveView(EotoPromoManager.PromoItem promo);
        void onDismissView();
    }
}
