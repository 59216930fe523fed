/*
 * Runs a new-user onboarding sequence as a state machine whose current State is stored by name
 * through LimitedEvent, so progress survives restarts. The execute method receives an injection
 * point, reads the stored State, advances it and starts one of the inner FlowStep classes through
 * runStep. Those steps show overlay dialogs or create tutorial bot games, and they move the State
 * forward from their callbacks. The sequence runs through the tutorial, two bot games, a Facebook
 * friends prompt, a third bot game, a random-opponent prompt, guided plus and random buttons, and
 * a login prompt. FLOW_FINISHED is terminal, because State.set ignores every change away from it.
 */
package com.renvifen.core.modules.newUserExperience;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.bridge.BridgeData;
import com.renvifen.bridge.JavaBridge;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.flow.FlowStep;
import com.renvifen.core.modules.game.EndOfTurnOverlayFragment;
import com.renvifen.core.modules.game.GameActivity;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.home.HomeActivity;
import com.renvifen.core.modules.invite.api.v2.Friend;
import com.renvifen.core.modules.invite.api.v2.FriendListRequest;
import com.renvifen.core.invite.api.FriendListResponse;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.login.ConnectDialog;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.NewGameMenuFragment;
import com.renvifen.core.modules.overlay.OverlayManager;
import com.renvifen.core.modules.overlay.overlays.Dialog;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.login.UserController;

public class MiniGolfStyleNewUserFlow extends Flow {
    private static final String TAG = MiniGolfStyleNewUserFlow.class.getCanonicalName();
    /**
     * Kill switch checked first in init; when true, init returns false whatever the stored state.
     */
    private final boolean FLOW_DISABLED = false;

    /**
     * Round cap used in two places: init refuses to start once ROUND_OCCURRED has reached 5, and
     * the end-of-round handler finishes the flow once the count after incrementing exceeds 5 (the
     * sixth round end gives 6 > 5).
     */
    private final int MAX_NUF_ROUNDS = 5;

    @Override
    public boolean onBackPressed(BaseActivity activity) {
        // In the two random-buddy states and PROMPT_LOGIN_DONE this returns false for every
        // activity. In every other state it returns true only when the activity is a GameActivity
        // or a subclass of it.
        switch (State.get()) {
            case RANDOM_BUDDY:
            case RANDOM_BUDDY_BACKKEY_PRESSED:
            case PROMPT_LOGIN_DONE:
                return false;
            default:
                return GameActivity.class.isAssignableFrom(activity.getClass());
        }
    }

    /**
     * The declaration order follows the onboarding sequence, but only the name is persisted, so
     * renaming a constant makes a stored value unreadable and get then falls back to
     * FLOW_FINISHED.
     */
    public enum State {
        FIRST,
        TUTORIAL_START,
        TUTORIAL_DONE,
        BOT1_START,
        BOT1_DONE,
        BOT2_START,
        BOT2_DONE,
        FACEBOOK_START,
        FRIEND_START,
        FRIEND_END,
        BOT3_START,
        BOT3_DONE,
        RANDOM_BUDDY,
        RANDOM_BUDDY_BACKKEY_PRESSED,
        PLUS_BUTTON_ONLY_START,
        PLUS_BUTTON_ONLY_DONE,
        RANDOM_BUTTON_ONLY_START,
        RANDOM_BUTTON_ONLY_DONE,
        PROMPT_LOGIN_START,
        PROMPT_LOGIN_DONE,
        FLOW_FINISHED;

        private static String STORE_KEY = "State";

        public static State get() {
            // An empty store yields FIRST, so a brand-new install starts at the beginning.
            String stateName = LimitedEvent.getValue("wb_nuf_limited_events", STORE_KEY, FIRST.name());
            State state;

            try {
                // valueOf throws IllegalArgumentException for any name that does not match a
                // constant exactly, which the catch below turns into a finished flow.
                state = valueOf(stateName);
            } catch (IllegalArgumentException e) {
                state = FLOW_FINISHED; // don't start over if there's some problem retrieving state.
            }

            return state;
        }

        public static void set(State newState) {
            // Compares against the stored value, so setting the current state again is a no-op
            // with no write and no log.
            State oldState = get();
            if (oldState != newState) {
                // Once finished, the flow can never be restarted through this method; the attempt
                // is only logged as a warning.
                if (oldState == FLOW_FINISHED) {
                    GameContext.getInstance().log().w(TAG, String.format("Illegal state change ignored: %s->%s", oldState, newState));
                } else {
                    LimitedEvent.setValue("wb_nuf_limited_events", STORE_KEY, newState.name());
                    GameContext.getInstance().log().d(TAG, String.format("State: %s->%s", oldState, newState));
                    // Reaching FLOW_FINISHED also tells FlowManager to finish, so callers do not
                    // need to do it themselves.
                    if (newState == FLOW_FINISHED) {
                        FlowManager.finish();
                    }
                }
            }
        }
    }

    @Override
    public boolean init() {
        // Returns true only when every condition holds: the state is not FLOW_FINISHED, the
        // FirstLoginForGame preference is true (absent counts as true), the kill switch is off,
        // fewer than MAX_NUF_ROUNDS rounds have been counted, and the base init succeeds. For
        // example, a round count of 5 makes this return false.
        State state = State.get();
        if (state != State.FLOW_FINISHED) {
            if (Preferences.getBoolean("FirstLoginForGame", true)) {
                if (FLOW_DISABLED || LimitedEvent.getCount("wb_nuf_limited_events", "ROUND_OCCURRED") >= MAX_NUF_ROUNDS || !(super.init())) {
                    return false;
                } else {
                    return true;
                }
            } else {
                // A returning user only gets a log line; the state is left untouched and init
                // returns false.
                GameContext.getInstance().log().d(TAG, "Returning user; no NUF");
            }
        }
        return false;
    }

    /**
     * Facebook and friends step. It shows either a connect prompt or, if a Facebook id is already
     * stored, the play-with-friends dialog. Choosing to play fetches the friend list and opens the
     * invite screen or an invite alert, and every decline route goes through noThanks.
     */
    public class FacebookConnect extends FlowStep {
        private Activity activity;
        private OverlayManager overlayManager;

        @Override
        public void execute(Activity passedActivity) {
            // The state is set before any UI is built, so CancelFacebookInvite already sees
            // FACEBOOK_START if the user backs out at once.
            State.set(State.FACEBOOK_START);
            activity = passedActivity;
            overlayManager = OverlayManager.getOrCreateOverlay(activity);
            ((BaseActivity) activity).hideSpinner();
            Preferences prefs = Preferences.getInstance();

            Dialog connectDialog =
                    new Dialog(R.layout.nued_connect_to_facebook)
                            .setAnimated(true)
                            .setClickListener(R.id.connect, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FacebookConnectHelper.connect(activity, new FacebookConnectHelper.OnConnectListener() {
                                                @Override
                                                public void onConnect() {
                                                    // A successful connect replaces the connect prompt
                                                    // with the play-with-friends dialog on the same
                                                    // overlay.
                                                    overlayManager.reset().consumeAllUiEvents().shade().dialog(getConnectedDialog());
                                                }

                                                @Override
                                                public void onCancel() {
                                                    // Cancelling the Facebook connect counts the same as
                                                    // tapping no thanks.
                                                    noThanks();
                                                }
                                            }, ConnectContext.NUX);

                                    Application.getAnalytics().log(Analytics.MIXPANEL_followed_prompt,
                                            new Params()
                                                    .put("PromptName", "PlayFriends")
                                                    .put("PromptAction", "Connect")
                                    );
                                }
                            })
                            .setClickListener(R.id.noThanks, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    noThanks();
                                    Application.getAnalytics().log(Analytics.MIXPANEL_followed_prompt,
                                            new Params()
                                                    .put("PromptName", "PlayFriends")
                                                    .put("PromptAction", "No"));
                                }
                            });

            // A null or empty Facebook id shows the connect prompt; any other id skips straight to
            // the connected dialog.
            if (prefs.getFacebookId() == null || prefs.getFacebookId().length() == 0) {
                overlayManager.reset().consumeAllUiEvents().shade().dialog(connectDialog);
            } else {
                overlayManager.reset().consumeAllUiEvents().shade().dialog(getConnectedDialog());
            }
        }

        /**
         * State must become FRIEND_END before the CancelFacebookInvite injection below, because
         * execute only runs BotGame3 for FRIEND_END, FRIEND_START or FACEBOOK_START. The overlay
         * reset is posted to the UI thread and checks for null because the overlay may not exist.
         */
        private void noThanks() {
            State.set(State.FRIEND_END);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OverlayManager overlay = OverlayManager.getOverlay(activity);
                    if (overlay != null) overlay.reset();
                }
            });
            FlowManager.execute(InjectionPoint.CancelFacebookInvite, null, activity);
            // The spinner is shown only when the activity is a BaseActivity, so other activities
            // skip it.
            if (BaseActivity.class.isAssignableFrom(activity.getClass()))
                ((BaseActivity)activity).showSpinner();
        }

        /**
         * A friend counts as playing when its user id is anything other than -1; the loop stops at
         * the first match. For ids -1, -1 and 42, the check breaks at 42 and opens the invite
         * screen. An empty list leads to the invite alert.
         */
        private final TypedAsyncHttpResponseHandler<FriendListResponse> friendListResponseHandler = new TypedAsyncHttpResponseHandler<FriendListResponse>(new TypeToken<APIResponse<FriendListResponse>>(){}) {
            @Override
            public void onSuccess(APIResponse<FriendListResponse> content) {
                boolean hasPlayingFriends = false;
                for(Friend f: content.getData().getFriends()) {
                    if(f.getUserId() != -1) {
                        hasPlayingFriends = true;
                        break;
                    };
                }
                if(hasPlayingFriends) {
                    goToInvite();
                    Application.getAnalytics().log(Analytics.MIXPANEL_followed_prompt,
                            new Params()
                                    .put("PromptName", "ChooseFriend")
                                    .put("PromptAction", "Friend"));
                }
                else
                    showInviteDialog();
                // The spinner is hidden after either branch, matching the showSpinner call in
                // checkPlayingFriends.
                SpinnerHelper.hideSpinner();
            }

            @Override
            public void onFailure(Throwable e, APIResponse<FriendListResponse> errorResponse) {
                // The toast appears only for error code 2005; every other failure only hides the
                // spinner and leaves the current dialog in place.
                SpinnerHelper.hideSpinner();
                if (errorResponse.getError() != null && errorResponse.getError().getCode() == 2005) {
                    Toast.makeText(Application.getContext(), R.string.invite_fb_load_problem, Toast.LENGTH_SHORT).show();
                }
            }
        };

        /**
         * Starts the asynchronous friend-list request for the stored user id; the result reaches
         * friendListResponseHandler above.
         */
        private void checkPlayingFriends() {
            Preferences prefs = Preferences.getInstance();
            SpinnerHelper.showSpinner(activity);
            FriendListRequest request = new FriendListRequest(prefs.getUserId());
            APIAsyncClient.run(request.toAPIRequest(), friendListResponseHandler);
        }

        /**
         * FRIEND_START is also accepted by CancelFacebookInvite, so leaving the invite screen
         * through that injection still leads to BotGame3.
         */
        private void goToInvite() {
            State.set(State.FRIEND_START);
            OverlayManager overlay = OverlayManager.getOverlay(activity);
            if (overlay != null) overlay.reset();
            Intents.Builder invite = new Intents.Builder("invite.VIEW");
            invite.add("return.action", 1);
            activity.startActivity(invite.toIntent());
        }

        /**
         * Builds a fresh dialog on each call, wiring the play button to the friend-list check and
         * the no-thanks button to noThanks.
         */
        private Dialog getConnectedDialog() {
            final Dialog connectedDialog = new Dialog(R.layout.nued_play_with_friends)
                    .setAnimated(true)
                    .setClickListener(R.id.playWithFriends, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            checkPlayingFriends();
                        }
                    }).setClickListener(R.id.noThanks, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            noThanks();
                        }
                    });
            return connectedDialog;
        }

        /**
         * The alert is built here but created and shown through runOnUiThread, so showing it
         * happens on the UI thread whichever thread calls this method.
         */
        private void showInviteDialog() {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.no_friends_are_playing_invite_some)
                    .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            Application.getAnalytics().log(Analytics.MIXPANEL_followed_prompt,
                                    new Params()
                                            .put("PromptName", "ChooseFriend")
                                            .put("PromptAction", "Invite"));
                            goToInvite();
                        }
                    })
                    .setNegativeButton(R.string.general_no_thanks, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {
                            noThanks();
                            Application.getAnalytics().log(Analytics.MIXPANEL_followed_prompt,
                                    new Params()
                                            .put("PromptName", "ChooseFriend")
                                            .put("PromptAction", "No"));

                        }
                    });
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }
    }


    /**
     * First bot game step. It creates a tutorial-type-1 game and opens it, and it replaces the
     * current activity with either the game or the home screen.
     */
    public class BotGame1 extends FlowStep implements CreateGameDataSource.GameCreateListener {
        private Activity activity;

        @Override
        public void execute(Activity passedActivity) {
            activity = passedActivity;
            // Inventory population runs before the null check, so it happens even when no game can
            // be created.
            InventoryManager.getInstance().populate(true);
            // With a null activity the step only logs the error; the state stays BOT1_START and no
            // game is requested.
            if(activity == null){
                GameContext.getInstance().log().e(TAG, "passed activity null in BotGame1");
            }else {
                // The listener is this step, so creation ends in exactly one of the four callbacks
                // below.
                CreateGameDataSource.createGame(null, true, this, true,true,Enums.TutorialType.TUTORIAL_TYPE_1, Enums.StartContext.Random);
                if (BaseActivity.class.isAssignableFrom(activity.getClass()))
                    ((BaseActivity) activity).showSpinner();
                GameContext.getInstance().log().d(TAG, "BotGame1.execute");
            }
        }

        @Override
        public void onUserNotFound() {
            // Each failure callback sends the user home and finishes the current activity without
            // changing the state, so a later BaseLoginFragmentNavigateToHome in BOT1_START runs
            // this step again.
            Log.e(TAG, "onUserNotFound");
            goHome(activity);
        }

        @Override
        public void onDuplicate() {
            Log.e(TAG, "onDuplicate");
            goHome(activity);
        }

        @Override
        public void onWaitingForOpponent() {
            Log.e(TAG, "onWaitingForOpponent");
            goHome(activity);
        }


        @Override
        public void onGameCreated(String gameId) {
            // BOT1_DONE lets the next end-of-round injection move on to the challenge game.
            State.set(State.BOT1_DONE);
            Intent intent = new Intents.Builder("game.VIEW")
                    .add("game.id", gameId)
                    .toIntent();
            activity.startActivity(intent);
            // Unlike the other bot steps, this one finishes the launching activity after opening
            // the game.
            activity.finish();
        }
    }

    /**
     * Second bot game step. It shows a challenge dialog, and the game is created only when the
     * user taps its button.
     */
    public class ChallengeBotGame2 extends FlowStep implements CreateGameDataSource.GameCreateListener  {
        private Activity activity;

        @Override
        public void execute(Activity passedActivity) {
            activity = passedActivity;
            final OverlayManager overlay = OverlayManager.getOrCreateOverlay(activity);
            overlay.reset().consumeAllUiEvents().shade()
                    .backKey(false, new Runnable() {
                                @Override
                                public void run() {
                                    overlay.reset();
                                }
                            }
                    )
                    .dialog(
                            new Dialog(R.layout.nued_challenge)
                                    .setAnimated(true)
                                    .setClickListener(R.id.button, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The overlay is cleared before the game request so
                                            // the dialog cannot be tapped twice while the spinner
                                            // shows.
                                            overlay.reset();
                                            CreateGameDataSource.createGame(null, true, ChallengeBotGame2.this, true, true, Enums.TutorialType.TUTORIAL_TYPE_2, Enums.StartContext.BotChallengeRequested);
                                            if (BaseActivity.class.isAssignableFrom(activity.getClass()))
                                                ((BaseActivity) activity).showSpinner();
                                            Application.getAnalytics().log(Analytics.MIXPANEL_followed_prompt,
                                                    new Params()
                                                            .put("PromptName", "acceptchallenge"));
                                        }
                                    })
                    );
        }

        @Override
        public void onUserNotFound() {
            Log.e(TAG, "onUserNotFound");
            // Failure callbacks go home and finish the activity, keeping BOT2_START for a retry.
            goHome(activity);
        }

        @Override
        public void onDuplicate() {
            Log.e(TAG, "onDuplicate");
            goHome(activity);
        }

        @Override
        public void onWaitingForOpponent() {
            Log.e(TAG, "onWaitingForOpponent");
            goHome(activity);
        }

        @Override
        public void onGameCreated(String gameId) {
            // BOT2_DONE makes the next end-of-round injection open the Facebook step.
            State.set(State.BOT2_DONE);
            Intent intent = new Intents.Builder("game.VIEW")
                    .add("game.id", gameId)
                    .toIntent();
            activity.startActivity(intent);
            // The launching activity is kept, and only its spinner is hidden.
            if (BaseActivity.class.isAssignableFrom(activity.getClass()))
                ((BaseActivity) activity).hideSpinner();
        }
    }

    /**
     * Third bot game step, reached from CancelFacebookInvite after the friends prompt is declined
     * or left.
     */
    public class BotGame3 extends FlowStep implements CreateGameDataSource.GameCreateListener{
        private Activity activity;

        @Override
        public void execute(Activity passedActivity) {
            activity = passedActivity;
            SpinnerHelper.showSpinner(activity);
            // The state becomes BOT3_START before the request, and only onGameCreated moves it
            // further.
            State.set(State.BOT3_START);
            CreateGameDataSource.createGame(null, true, this, true,true,Enums.TutorialType.TUTORIAL_TYPE_3, Enums.StartContext.Random);
        }

        /**
         * These callbacks are empty, so these outcomes leave the state at BOT3_START and open no
         * screen.
         */
        @Override
        public void onUserNotFound() {

        }

        @Override
        public void onDuplicate() {

        }

        @Override
        public void onWaitingForOpponent() {

        }

        @Override
        public void onGameCreated(String gameId) {
            // BOT3_DONE makes the next end-of-round injection show the random-buddy prompt.
            State.set(State.BOT3_DONE);
            Intent intent = new Intents.Builder("game.VIEW")
                    .add("game.id", gameId)
                    .toIntent();
            activity.startActivity(intent);
            // The spinner is hidden through SpinnerHelper, matching the showSpinner call in
            // execute.
            SpinnerHelper.hideSpinner();
        }
    }

    /**
     * Random-opponent prompt step. The dialog has no click listeners, so the handler below, which
     * runs on the back key, is its only exit.
     */
    public class RandomBuddy extends FlowStep {
        private Activity activity;

        @Override
        public void execute(Activity passedActivity) {
            activity = passedActivity;
            final OverlayManager activityOverlay = OverlayManager.getOrCreateOverlay(activity);
            // Records one occurrence of the nufEOTEnabled limited event each time this step runs.
            LimitedEvent.occur("wb_nuf_limited_events", "nufEOTEnabled");
            activityOverlay.reset().consumeAllUiEvents().shade()
                    .dialog(
                            new Dialog(R.layout.nued_random)
                                    .setAnimated(true)
                    ).backKey(false, new Runnable() {
                                @Override
                                public void run() {
                                    // The overlay is looked up again rather than captured, and it
                                    // is reset only if it still exists.
                                    OverlayManager overlay = OverlayManager.getOverlay(activity);
                                    if (overlay != null) overlay.reset();
                                    // RANDOM_BUDDY_BACKKEY_PRESSED is what HomeActivityOnResume
                                    // waits for to start the plus-button step.
                                    State.set(State.RANDOM_BUDDY_BACKKEY_PRESSED);

                                    // Only the WORDWARS game forwards the back press across the
                                    // bridge.
                                    if(Config.GAME == Enums.Games.WORDWARS) {
                                        BridgeData b = new BridgeData();
                                        b.setMessage(BridgeData.BridgeMessage.COMMAND_UNITY_BACK_BUTTON_PRESSED);
                                        JavaBridge.send(b);
                                    }
                                }
                            }
                    );

        }

    }

    /**
     * Final login prompt step. Each route through it sets FLOW_FINISHED and calls
     * FlowManager.finish.
     */
    public class PromptLogin extends FlowStep {
        private BaseActivity activity;

        @Override
        public void execute(Activity passedActivity) {
            // The cast requires a BaseActivity, which is needed for getSupportFragmentManager
            // below.
            activity= (BaseActivity) passedActivity;
            Preferences preferences = Preferences.getInstance();
            // A user who is not a guest skips the dialog: the flow finishes and the end-of-turn
            // overlay is shown at once.
            if (!preferences.isGuestMode()) {
                State.set(State.FLOW_FINISHED);
                FlowManager.finish();
                eotoShow();
            } else {
                ConnectDialog dialog = ConnectDialog.newInstance();
                dialog.setConnectContext(ConnectContext.NUX);
                dialog.setFacebookHelper(FacebookHelper.getInstance());
                dialog.setListener(new ConnectDialog.ConnectDialogListener() {
                    @Override
                    public void onClose(final ConnectDialog dialog) {
                        // Closing the dialog is handled like the non-guest case: the flow finishes
                        // and the end-of-turn overlay is shown.
                        State.set(State.FLOW_FINISHED);
                        FlowManager.finish();
                        eotoShow();
                    }

                    @Override
                    public void onConnect(final ConnectDialog dialog) {
                        State.set(State.FLOW_FINISHED);
                        FlowManager.finish();
                        Preferences preferences = Preferences.getInstance();
                        if (preferences.isNameAutoGenerated()) {
                            String promptUsername = com.renvifen.core.Application.getContext().getString(R.string.prompt_username);
                            UserController.promptUsername(activity, promptUsername, new UserController.UpdateUsernameListener() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    goHome();
                                }

                                @Override
                                public void onCancel() {
                                    goHome();
                                }
                            });
                        } else {
                            goHome();
                        }

                    }
                });

                dialog.show(activity.getSupportFragmentManager(), "connect_dialog");
            }
        }

        /**
         * Unlike the outer goHome, this one starts the home screen without finishing the current
         * activity.
         */
        private void goHome(){
            Intents.Builder homeIntent = new Intents.Builder("home.VIEW");
            activity.startActivity(homeIntent.toIntent());
        }

        private void eotoShow(){
            // Reads the game id from the intent that launched the current activity. Nothing is
            // shown when the extra is absent or Game.fromGameId returns null.
            Intent intent = activity.getIntent();
            if (intent.hasExtra("game.id")) {
                String gameId = intent.getStringExtra("game.id");
                Game game = Game.fromGameId(gameId);
                if (game != null) {
                    EndOfTurnOverlayFragment.show(EndOfTurnOverlayFragment.OverlayType.END_OF_TURN, game);
                }
            }
        }
    }

    @Override
    public boolean execute(final InjectionPoint injectionPoint, Runnable instead, final Activity activity) {
        boolean executed = false;
        switch(injectionPoint) {
            // All three Facebook-stage states lead to BotGame3; in any other state the event is
            // left to the fallback.
            case CancelFacebookInvite:
                switch(State.get()) {
                    case FRIEND_END:
                    case FRIEND_START:
                    case FACEBOOK_START:
                        runStep(BotGame3.class, activity);
                        executed = true;
                        break;
                    default:
                }
                break;
            // FIRST advances to TUTORIAL_START and falls into launching the tutorial, so a restart
            // during the tutorial launches it again.
            case SplashActivityGoHome:
                switch(State.get()) {
                    case FIRST:
                        State.set(State.TUTORIAL_START);
                    case TUTORIAL_START:
                        activity.startActivity(new Intents.Builder("tutorial.VIEW").toIntent());
                        executed = true;
                        break;
                    default:
                }
                break;
            // Setting TUTORIAL_DONE when already there is a no-op, so a repeated end-of-tutorial
            // event just goes home again.
            case UnityGameFragmentOnEndTutorial:
                switch(State.get()) {
                    case TUTORIAL_START:
                    case TUTORIAL_DONE:
                        State.set(State.TUTORIAL_DONE);
                        Intents.Builder b = new Intents.Builder("home.VIEW");
                        activity.startActivity(b.toIntent());
                        executed = true;
                        break;
                    default:
                }
                break;
            case BaseLoginFragmentNavigateToHome:
                // debug shortcut: jump straight to a preset state and injection point
                if (debugTo != null) {
                    // debugTo is cleared before the recursive call so the nested dispatch cannot
                    // take this branch again. The nested result is returned directly, so the
                    // fallback runs at most once, inside that call. If the flow is already
                    // finished, State.set ignores the preset state.
                    State.set(debugTo.state);
                    InjectionPoint i = debugTo.injectionPoint;
                    debugTo = null;
                    return execute(i, instead, activity);
                }

                // FIRST is accepted as well as TUTORIAL_DONE, so a user who reaches this point
                // without finishing the tutorial still gets the first bot game.
                switch(State.get()) {
                    case FIRST:
                    case TUTORIAL_DONE:
                        State.set(State.BOT1_START);
                    case BOT1_START:
                        runStep(BotGame1.class, activity);
                        executed = true;
                        break;
                    default:
                }
                break;


            case UnityGameFragmentOnEndRound:
                // Each round end increments ROUND_OCCURRED. Once the new count exceeds
                // MAX_NUF_ROUNDS, FlowManager is finished, but the switch below still runs on the
                // stored state.
                if(LimitedEvent.occur("wb_nuf_limited_events", "ROUND_OCCURRED").getCount() > MAX_NUF_ROUNDS){
                        FlowManager.finish();
                }

                switch(State.get()) {
                    case BOT1_DONE:
                        State.set(State.BOT2_START);
                    case BOT2_START:
                        runStep(ChallengeBotGame2.class, activity);
                        executed = true;
                        break;
                    // BOT2_DONE advances to FACEBOOK_START and falls through, so the friends step
                    // also runs again while the state stays FACEBOOK_START.
                    case BOT2_DONE:
                        State.set(State.FACEBOOK_START);
                    case FACEBOOK_START:
                        runStep(FacebookConnect.class, activity);
                        executed = true;
                        break;
                    // After the third bot game, the random-buddy prompt appears at the next round
                    // end and again at every round end while the state stays RANDOM_BUDDY.
                    case BOT3_DONE:
                        State.set(State.RANDOM_BUDDY);
                    case RANDOM_BUDDY:
                        runStep(RandomBuddy.class, activity);
                        executed = true;
                        break;
                    // Once the random button has been pressed, the next round end starts the login
                    // prompt.
                    case RANDOM_BUTTON_ONLY_DONE:
                        State.set(State.PROMPT_LOGIN_START);
                    case PROMPT_LOGIN_START:
                        runStep(PromptLogin.class, activity);
                        executed = true;
                        break;
                    default:
                }
                break;

            case HomeActivityPlusButtonPressed:
                // The plus-button press is handled only in the two plus-button states; in any
                // other state, executed stays false.
                switch (State.get()) {
                    case PLUS_BUTTON_ONLY_START:
                        State.set(State.PLUS_BUTTON_ONLY_DONE);
                    case PLUS_BUTTON_ONLY_DONE:
                        runStep(HomeActivity.PlusButtonPressed.class, activity);
                        executed = true;
                        break;
                }

                break;

            case HomeActivityOnResume:
                // Coming back home after leaving the random-buddy prompt with the back key starts
                // the guided plus-button step. PROMPT_LOGIN_DONE finishes the flow without running
                // a step, but it still counts as handled, so the fallback is skipped.
                switch (State.get()) {
                    case RANDOM_BUDDY_BACKKEY_PRESSED:
                        State.set(State.PLUS_BUTTON_ONLY_START);
                    case PLUS_BUTTON_ONLY_START:
                        runStep(HomeActivity.PlusButtonOnly.class, activity);
                        executed = true;
                        break;
                    case PROMPT_LOGIN_DONE:
                        State.set(State.FLOW_FINISHED);
                        executed = true;
                }
                break;

            case NewGameMenuActivityOnCreate:
                // The new-game menu only starts the random-button step after the plus button has
                // been pressed.
                switch (State.get()) {
                    case PLUS_BUTTON_ONLY_DONE:
                        State.set(State.RANDOM_BUTTON_ONLY_START);
                    case RANDOM_BUTTON_ONLY_START:
                        runStep(NewGameMenuFragment.RandomButtonOnly.class, activity);
                        executed = true;
                        break;
                }
                break;

            case NewGameMenuFragmentOnRandomButtonPressed:
                // Pressing random advances to RANDOM_BUTTON_ONLY_DONE, which the next end-of-round
                // injection turns into the login prompt.
                switch (State.get()) {
                    case RANDOM_BUTTON_ONLY_START:
                        State.set(State.RANDOM_BUTTON_ONLY_DONE);
                    case RANDOM_BUTTON_ONLY_DONE:
                        runStep(NewGameMenuFragment.RandomButtonPressed.class, activity);
                        executed = true;
                }
                break;

            case LoginSuccess:
                // A successful login ends the flow whatever the current state, and it always
                // counts as handled; the home screen is started only when an activity is given.
                State.set(State.FLOW_FINISHED);
                executed = true;
                if (activity != null) {
                    activity.startActivity(new Intents.Builder("home.VIEW").toIntent());
                }
                break;
            default:
        }
        // The caller's fallback runs only when no case handled the event, so handled events
        // replace the default behaviour.
        if (!executed && instead != null) {
            instead.run();
        }

        return executed;
    }

    /**
     * Starts the home screen and finishes the current activity; the bot steps use it when game
     * creation fails.
     */
    private void goHome(Activity activity) {
        Intents.Builder home = new Intents.Builder("home.VIEW");
        Intent homeIntent = home.toIntent();
        activity.startActivity(homeIntent);
        activity.finish();
    }

    /**
     * When non-null, the next BaseLoginFragmentNavigateToHome injection jumps to the preset state
     * and injection point and then clears this field.
     */
    private DebugTo debugTo = null;

    /**
     * Each constant pairs a State to store with an injection point to dispatch right after.
     * FORCE_FINISH stores FLOW_FINISHED and then dispatches ForceFinishTutorial, which no case
     * handles, so that call reports false and runs the fallback.
     */
    private  enum DebugTo {
        TUTORIAL_DONE(State.TUTORIAL_DONE, InjectionPoint.UnityGameFragmentOnEndTutorial),
        FACEBOOK_START(State.FACEBOOK_START, InjectionPoint.UnityGameFragmentOnEndRound),
        RANDOM_BUDDY(State.RANDOM_BUDDY, InjectionPoint.UnityGameFragmentOnEndRound),
        FORCE_FINISH(State.FLOW_FINISHED, InjectionPoint.ForceFinishTutorial )
        ;

        State state;
        InjectionPoint injectionPoint;

        DebugTo(State st, InjectionPoint ip) {
            state = st;
            injectionPoint = ip;
        }
    }
}
