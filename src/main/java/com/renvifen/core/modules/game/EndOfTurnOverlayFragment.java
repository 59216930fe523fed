/*
 * Shows a panel that slides up over the game screen, either after a turn with suggestions of what
 * to do next or at game end with the result and rematch and brag buttons. Static show, hide,
 * minimize and maximize act on the most recently created instance and post their view changes to
 * the UI thread. After a turn, update fetches suggested users (or reuses the shared cached list)
 * and the player's game list side by side. The rows are drawn only once both results are in, and a
 * toggled flag pairs the two. At game end, setGame fills the title and result from the winner,
 * resigner and scores.
 */
package com.renvifen.core.modules.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.db.models.interfaces.GenericGameSummary;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.modules.game.api.v3.Game;
import com.renvifen.core.modules.game.api.v3.GenericPlayer;
import com.renvifen.core.modules.game.api.v3.SuggestedGame;
import com.renvifen.core.modules.game.api.v3.SuggestedUser;
import com.renvifen.core.modules.game.api.v3.SuggestedUsersRequest;
import com.renvifen.core.modules.home.api.GameDataSource;
import com.renvifen.core.modules.login.ConnectContext;
import com.renvifen.core.modules.newGameMenu.CreateGameDataSource;
import com.renvifen.core.modules.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.modules.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.modules.promo.AppRater;
import com.renvifen.core.modules.shared.BaseFragment;
import com.renvifen.core.social.Posting;
import com.renvifen.core.social.facebook.FacebookConnectHelper;
import com.renvifen.core.social.facebook.FacebookHelper;
import com.renvifen.core.util.Avatars;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.IntentHandler;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.TimeAgoParser;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.Params;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndOfTurnOverlayFragment extends BaseFragment {

    /**
     * Set in onCreateView to the latest view-creating fragment; every static entry point is a
     * no-op while it is null.
     */
    private static EndOfTurnOverlayFragment instance;

    public enum OverlayType {
        END_OF_TURN,
        END_OF_GAME
    }

    private OverlayType type;

    private TextView titleText;
    private ImageButton bragButton;
    private ImageButton randomBuddy;
    private ImageButton getMoreButton;
    private ImageButton facebookFriends;
    private ImageButton rematchBuddy;
    private ImageButton rematchButton;
    private LinearLayout background;
    private LinearLayout suggestionList;
    private LayoutInflater inflater;
    private LinearLayout gameoverContainer;
    private TextView resultText;

    private RelativeLayout spinner;

    /**
     * Stays -1 until a game is set; getGamesListener leaves out any game against this opponent
     * when building suggestions.
     */
    private long activeOpponentUserId = -1;
    /**
     * Id of the game just played; renderSuggestions skips suggested games with this id.
     */
    private String activeGameId;

    /**
     * Static, so the list outlives this fragment and is shared by every instance; a non-empty list
     * lets update skip the network request. All access locks on the list itself.
     */
    private static final List<SuggestedUser> suggestedUsers = new ArrayList<SuggestedUser>();
    /**
     * Flips on each completion of the user request or the games request; see
     * notifyRequestCompleted for how the pair is detected.
     */
    private boolean isFirstRequestCompleted = false;
    private final Map<SuggestedGame.SuggestedGameType, ArrayList<SuggestedGame>> suggestedGames = new HashMap<SuggestedGame.SuggestedGameType, ArrayList<SuggestedGame>>();
    private Preferences preferences = Preferences.getInstance();

    /**
     * Time in milliseconds of the last guarded tap; starting at 0 means the first tap is never
     * blocked.
     */
    private long buttonGuard = 0;

    /**
     * Does nothing before a view has been created. setType and setGame run on the caller's thread
     * and only the slide-in is posted to the UI thread, so the view fields must already be bound
     * by onCreateView.
     */
    public static void show(OverlayType type, Game game) {
        if (instance != null) {
            instance.setType(type);
            instance.setGame(game);
            // After a turn the suggestion list is reloaded; at game end the app-rater prompt is
            // offered instead and no suggestions are fetched.
            if (type == OverlayType.END_OF_TURN) {
                instance.update();
            } else {
                instance.showAppRater();
            }
            Activity activity = instance.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.slideIn();
                    }
                });
            }
        }
    }

    /**
     * Same flow as the Game overload, but fills the panel from the dice game model.
     */
    public static void show(OverlayType type, DiceGame game) {
        if (instance != null) {
            instance.setType(type);
            instance.setGame(game);
            if (type == OverlayType.END_OF_TURN) {
                instance.update();
            } else {
                instance.showAppRater();
            }
            Activity activity = instance.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.slideIn();
                    }
                });
            }
        }
    }

    /**
     * Slides the panel down on the UI thread; slideOut itself ignores the call when the panel is
     * not showing.
     */
    public static void hide() {
        if (instance != null) {
            Activity activity = instance.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.slideOut();
                    }
                });
            }
        }
    }

    /**
     * Collapses the active panel body without removing the overlay; maximize is the reverse.
     */
    public static void minimize() {
        if (instance != null) {
            Activity activity = instance.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.toggleDrawer(true);
                    }
                });
            }
        }
    }

    public static void maximize() {
        if (instance != null) {
            Activity activity = instance.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        instance.toggleDrawer(false);
                    }
                });
            }
        }
    }

    /**
     * Lets the host decide whether intents launched from this panel are consumed; see
     * startActivity.
     */
    public static void setIntentHandler(IntentHandler handler) {
        if (instance != null) {
            instance.setHandler(handler);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onAction(String action, Bundle data) {
        // A new-turn push reloads the suggestions, since the game lists may have changed.
        if ("com.renvifen.core.push.NEW_TURN".equals(action)) {
            this.update();
        } else {
            super.onAction(action, data);
        }
    }

    private void showAppRater() {
        if (getActivity() != null) {
            AppRater.showIfNotShown(getActivity());
        }
    }

    /**
     * Default handler consumes nothing, so every intent falls through to the normal startActivity.
     */
    private IntentHandler handler = new IntentHandler() {
        @Override
        public boolean handleIntent(Intent intent) {
            return false;
        }
    };

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this fragment passes through the handler first; only an unhandled
        // intent starts an activity.
        if (!handler.handleIntent(intent)) {
            super.startActivity(intent);
        }
    }

    public void setHandler(IntentHandler handler) {
        this.handler = handler;
    }

    /**
     * The panel that does not belong to the type is hidden, and the one that belongs to it is
     * shown.
     */
    private void setType(OverlayType type) {
        this.type = type;
        if (type == OverlayType.END_OF_TURN) {
            gameoverContainer.setVisibility(View.GONE);
            suggestionList.setVisibility(View.VISIBLE);
        } else {
            suggestionList.setVisibility(View.GONE);
            gameoverContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return true if the button was pressed in a non-safe manner
     */
    private boolean buttonGuard() {
        long now = System.currentTimeMillis();
        // A tap within one second of the previous one is guarded, e.g. taps at 5000 ms and 5600 ms
        // give 600 < 1000, true. The timestamp is stored even for a guarded tap, so a steady
        // stream of quick taps stays blocked.
        boolean guarded = now - buttonGuard < 1000;
        buttonGuard = now;
        return guarded;
    }

    private void setGame(DiceGame game) {
        preferences = Preferences.getInstance();
        // The fields set here feed the suggestion filters in getGamesListener and
        // renderSuggestions.
        this.activeGameId = game.getGameId();

        // The user is the first player only if the ids match; in every other case the second
        // player is taken as the user.
        DicePlayer user = (game.getPlayer1().getUserId() == preferences.getUserId()) ? game.getPlayer1() : game.getPlayer2();
        // Compared by reference, so the opponent is whichever player object was not chosen above.
        DicePlayer opponent = (game.getPlayer1() == user) ? game.getPlayer2() : game.getPlayer1();
        this.activeOpponentUserId = opponent.getUserId();

        // Only a finished game changes the panel; before that the title and result keep whatever
        // they showed last.
        if (game.getGameOverDate() != null) {
            // A decline is counted as the user's own only when the game was never accepted and the
            // user is the second player.
            boolean userRejected = !game.isGameAccepted() && user == game.getPlayer2();
            String whoBeatWho = decoratedGameOverText(user.getDisplayName(), user.getScore(), opponent.getDisplayName(), opponent.getScore());

            // Default button state: get-more shown and brag hidden; only a win without resignation
            // swaps them.
            bragButton.setVisibility(View.GONE);
            getMoreButton.setVisibility(View.VISIBLE);
            if (game.getWinningPlayerId() == user.getUserId()) {
                titleText.setText(R.string.eoto_title_you_won);
                // In the winning branch any resignation id other than -1 is treated as the
                // opponent having forfeited.
                if (game.getResigningPlayerId() != -1) {
                    resultText.setText(Application.getContext().getString(R.string.eoto_result_x_forfeited, opponent.getDisplayName()));
                } else {
                    resultText.setText(whoBeatWho);
                    bragButton.setVisibility(View.VISIBLE);
                    getMoreButton.setVisibility(View.GONE);
                }
            } else if (game.getWinningPlayerId() == opponent.getUserId()) {
                titleText.setText(R.string.eoto_title_you_lost);
                if (game.getResigningPlayerId() != -1) {
                    resultText.setText(R.string.eoto_result_you_forfeited);
                } else {
                    resultText.setText(whoBeatWho);
                }
            } else if (!game.isGameAccepted()) {
                if (userRejected) {
                    titleText.setText(Application.getContext().getString(R.string.eoto_title_you_declined_x, opponent.getDisplayName()));
                } else {
                    titleText.setText(Application.getContext().getString(R.string.eoto_title_x_declined_you, opponent.getDisplayName()));
                }
                resultText.setText("");
            } else {
                titleText.setText(R.string.eoto_title_you_tied);
                resultText.setText("");
            }

            // The dice model has no local flag, so a game id of "-1" decides whether the rematch
            // button is hidden.
            setupRematchButton(game.getGameId().equals("-1"), opponent.getUserId());
            setupBragButton(whoBeatWho);
        }
    }

    private void setGame(Game game) {
        preferences = Preferences.getInstance();
        this.activeGameId = game.getGameId();

        // The user is matched by player id while the opponent's stored id below comes from
        // getUserId; the rematch button is later given the player id.
        GenericPlayer user = (game.getPlayers().get(0).getPlayerId() == preferences.getUserId()) ? game.getPlayers().get(0) : game.getPlayers().get(1);
        final GenericPlayer opponent = (game.getPlayers().get(0) == user) ? game.getPlayers().get(1) : game.getPlayers().get(0);
        this.activeOpponentUserId = opponent.getUserId();

        String whoBeatWho = "";

        if (game.getEndDate() != null) {
            // Status value 2 is the case handled as a decline; it counts as the user's own decline
            // when the user is the second player.
            final boolean userRejected = (game.getStatus() == 2) && (user == game.getPlayers().get(1));
            whoBeatWho = decoratedGameOverText(user.getPlayerName(), user.getScore(), opponent.getPlayerName(), opponent.getScore());

            // For this game type the score text is replaced by a plain sentence naming the winner,
            // and is empty when neither player won.
            if (Config.GAME == Enums.Games.WORDWARS) {
                if (game.getWinningPlayerId() == opponent.getUserId()) {
                    whoBeatWho = opponent.getPlayerName() + " beat " + user.getPlayerName();
                } else if (game.getWinningPlayerId() == user.getUserId()) {
                    whoBeatWho = user.getPlayerName() + " beat " + opponent.getPlayerName();
                } else {
                    whoBeatWho = "";
                }
            }

            bragButton.setVisibility(View.GONE);
            getMoreButton.setVisibility(View.VISIBLE);
            if (game.getWinningPlayerId() == user.getUserId()) {
                titleText.setText(R.string.eoto_title_you_won);
                // Unlike the dice overload, the resigner's id is compared with a specific player,
                // so a resignation only shows when the loser resigned.
                if (game.getResigningPlayerId() == opponent.getUserId()) {
                    resultText.setText(Application.getContext().getString(R.string.eoto_result_x_forfeited, opponent.getPlayerName()));
                } else {
                    resultText.setText(whoBeatWho);
                    bragButton.setVisibility(View.VISIBLE);
                    getMoreButton.setVisibility(View.GONE);
                }
            } else if (game.getWinningPlayerId() == opponent.getUserId()) {
                titleText.setText(R.string.eoto_title_you_lost);
                if (game.getResigningPlayerId() == user.getUserId()) {
                    resultText.setText(R.string.eoto_result_you_forfeited);
                } else {
                    resultText.setText(whoBeatWho);
                }
            } else if (game.getStatus() == 2) {
                if (userRejected) {
                    titleText.setText(Application.getContext().getString(R.string.eoto_title_you_declined_x, opponent.getPlayerName()));
                } else {
                    titleText.setText(Application.getContext().getString(R.string.eoto_title_x_declined_you, opponent.getPlayerName()));
                }
                resultText.setText("");
            } else {
                titleText.setText(R.string.eoto_title_you_tied);
                resultText.setText("");
            }

            // The brag message is passed on even when empty, e.g. a tie under the word game type.
            setupRematchButton(game.isLocal(), opponent.getPlayerId());
            setupBragButton(whoBeatWho);
        }
    }

    /**
     * The click listener is installed even when the button is hidden; it captures this call's id,
     * replacing any listener from an earlier game.
     */
    private void setupRematchButton(boolean isLocal, final long userId) {
        if (isLocal) {
            rematchButton.setVisibility(View.GONE);
        } else {
            rematchButton.setVisibility(View.VISIBLE);
        }
        rematchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rematch(userId);
            }
        });
    }

    private void setupBragButton(final String bragMessage) {
        // If not yet authenticated, the tap connects first and posts the brag from onConnect; a
        // cancelled connect posts nothing.
        final FacebookHelper helper = FacebookHelper.getInstance();
        bragButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (helper.isAuthenticated()) {
                    sendFacebookBrag(bragMessage);
                } else {
                    try {
                        FacebookConnectHelper.connect(getCheckedActivity(), new FacebookConnectHelper.OnConnectListener() {

                            @Override
                            public void onConnect() {
                                sendFacebookBrag(bragMessage);
                            }

                            @Override
                            public void onCancel() {
                                //NOP
                            }
                        }, ConnectContext.UNKNOWN);
                    } catch (BaseFragment.FragmentException e) {
                        // Thrown by getCheckedActivity when no usable activity is available; the
                        // tap is then dropped after printing the trace.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void sendFacebookBrag(String bragMessage) {
        FacebookHelper helper = FacebookHelper.getInstance();
        helper.post(getActivity(), bragMessage, new Posting.OnPostSuccessListener() {
            @Override
            public void onPostSuccess() {
                // Counts toward the brag achievement only after the post succeeded; failures are
                // ignored.
                AchievementManager.getInstance().track(new ProgressDto("Brag"));
            }
        }, new Posting.OnPostFailureListener() {
            @Override
            public void onPostFailure() {
                //NOP
            }
        });
    }

    private String decoratedGameOverText(String user, int userScore, String opponent, int opponentScore) {
        // Grouping makes large scores readable, e.g. 12500 prints as 12,500 in a comma-grouping
        // locale.
        NumberFormat numberFormat = new DecimalFormat();
        numberFormat.setGroupingUsed(true);
        MessageFormat mf = new MessageFormat(Application.getContext().getString(R.string.eoto_who_beat_whom));
        // setFormat addresses format elements by their position in the pattern, not by argument
        // number, so the pattern's third and fourth elements receive the number format.
        mf.setFormat(2, numberFormat);
        mf.setFormat(3, numberFormat);
        // The higher score is always named first. Example: user 320, opponent 1250 gives arguments
        // {opponent, user, 1250, 320}. A tie takes the second branch, naming the opponent first.
        String whoBeatWho = (userScore > opponentScore)?
                mf.format(new Object[] { user, opponent, userScore, opponentScore }) :
                    mf.format(new Object[] { opponent, user, opponentScore, userScore }) ;
        return whoBeatWho;
    }

    /**
     * Asks for confirmation first; only "yes" creates a game, and "maybe later" just closes the
     * dialog.
     */
    private void rematch(final long userId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.eoto_rematch)
        .setCancelable(true)
        .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showSpinner();
                // Uses its own listener instead of the shared gameCreateListener: every outcome
                // hides the spinner, but only a created game logs the rematch and opens it, and
                // waiting for an opponent shows no toast.
                CreateGameDataSource.createGame(userId, true, new CreateGameDataSource.GameCreateListener() {
                    @Override
                    public void onUserNotFound() {
                        hideSpinner();
                    }

                    @Override
                    public void onDuplicate() {
                        hideSpinner();
                    }

                    @Override
                    public void onGameCreated(String gameId) {
                        hideSpinner();
                        Application.getAnalytics().log(Analytics.GAME_endofturn_new_rematch);
                        final Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                        gameIntent.add("game.id", gameId);
                        startActivity(gameIntent.toIntent());
                    }

                    @Override
                    public void onWaitingForOpponent() {
                        hideSpinner();
                    }
                }, Enums.StartContext.PostGameRematch);
            }
        })
        .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void slideIn() {
        // Moves the panel from one full own height below its place up to its resting position over
        // 400 ms; fill-after keeps the end position once done.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(400);

        background.startAnimation(animation);
        // Visibility is switched on a moment after the animation starts.
        background.postDelayed(new Runnable() {
            @Override
            public void run() {
                background.setVisibility(View.VISIBLE);
            }
        }, 10);
        // A suggestion list left in any non-visible state, such as INVISIBLE, is turned into GONE
        // so it takes no space.
        if (suggestionList.getVisibility() != View.VISIBLE) {
            suggestionList.setVisibility(View.GONE);
        }

        Application.getAnalytics().log(Analytics.GAME_endofturn_shown);
    }

    private void slideOut() {
        // A hidden panel is not animated again, which keeps repeated hide calls harmless.
        if (background.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Visibility changes only when the slide ends, so the panel stays drawn during
                    // the 400 ms animation.
                    background.setVisibility(View.GONE);
                }
            });
            animation.setDuration(400);
            background.startAnimation(animation);
        }
    }

    private void update() {
        // Clears the list and shows the loading row at once, before either result arrives.
        renderSpinner();

        // With cached users there is no request, so the users' half of the pair is counted here
        // directly; the games result then completes the pair and triggers rendering.
        if (getSuggestedUsers().size() > 0) {
            notifyRequestCompleted();
        } else {
            SuggestedUsersRequest request = new SuggestedUsersRequest();
            APIAsyncClient.run(request.toAPIRequest(), suggestionsListener);
        }

        // Always fetched, even when users come from the cache, because the games half is needed to
        // complete the pair.
        GameDataSource.getGames(getGamesListener);
    }

    private void setSuggestedUsers(List<SuggestedUser> suggestedUsers) {
        // Locks on the static list, so every instance sees the same replacement. Clear-then-add
        // keeps the same list object, and a null payload ends up as an empty list.
        synchronized (EndOfTurnOverlayFragment.suggestedUsers) {
            EndOfTurnOverlayFragment.suggestedUsers.clear();
            if (suggestedUsers == null) {
                suggestedUsers = new ArrayList<SuggestedUser>();
            }
            EndOfTurnOverlayFragment.suggestedUsers.addAll(suggestedUsers);
        }
    }

    private List<SuggestedUser> getSuggestedUsers() {
        synchronized (suggestedUsers) {
            // Returns a copy so callers can sort and iterate without holding the lock or seeing
            // later changes.
            return new ArrayList<SuggestedUser>(suggestedUsers);
        }
    }

    private void removeSuggestedUser(SuggestedUser user) {
        synchronized (suggestedUsers) {
            suggestedUsers.remove(user);
        }
    }

    private void setSuggestedGames(ArrayList<SuggestedGame> nudgeGame, ArrayList<SuggestedGame> playGames) {
        // Both kinds are replaced together, so a NUDGE and a PLAY entry always exist after the
        // first games result.
        synchronized (suggestedGames) {
            suggestedGames.clear();
            suggestedGames.put(SuggestedGame.SuggestedGameType.NUDGE, nudgeGame);
            suggestedGames.put(SuggestedGame.SuggestedGameType.PLAY, playGames);
        }
    }

    private List<SuggestedGame> getSuggestedGames(SuggestedGame.SuggestedGameType type) {
        synchronized (suggestedGames) {
            // Unknown types give an empty list, and the copy lets renderSuggestions sort without
            // touching the stored list.
            return suggestedGames.containsKey(type) ? new ArrayList<SuggestedGame>(suggestedGames.get(type)) : new ArrayList<SuggestedGame>();
        }
    }

    private void removeSuggestedGame(SuggestedGame game) {
        synchronized (suggestedGames) {
            // Looks up the list by the game's own type, so the game must have been stored under
            // that type.
            suggestedGames.get(game.getType()).remove(game);
        }
    }

    private synchronized boolean notifyRequestCompleted() {
        // Flips the flag and returns true on every second call. Example: from false, the first
        // call sets true and returns false, and the second sets false and returns true, so the
        // later of the two requests triggers rendering.
        isFirstRequestCompleted = !isFirstRequestCompleted;
        return !isFirstRequestCompleted;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes this fragment the target of the static show, hide and toggle methods.
        instance = this;

        View root = inflater.inflate(R.layout.endofturn_fragment, container, false);
        randomBuddy = (ImageButton)root.findViewById(R.id.randomBuddy);
        facebookFriends = (ImageButton)root.findViewById(R.id.facebookFriends);
        rematchBuddy = (ImageButton)root.findViewById(R.id.rematchBuddy);
        suggestionList = (LinearLayout)root.findViewById(R.id.suggestionList);
        // The root itself is the sliding panel.
        background = (LinearLayout)root;
        gameoverContainer = (LinearLayout)root.findViewById(R.id.gameoverContainer);
        titleText = (TextView)root.findViewById(R.id.titleText);
        resultText = (TextView)root.findViewById(R.id.resultText);
        bragButton = (ImageButton)root.findViewById(R.id.bragButton);
        getMoreButton = (ImageButton)root.findViewById(R.id.getMoreButton);
        // The static show methods need these view fields, which are only set from this point on.
        rematchButton = (ImageButton)root.findViewById(R.id.rematchButton);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        randomBuddy.setOnClickListener(randomListener);
        facebookFriends.setOnClickListener(facebookFriendsListener);
        rematchBuddy.setOnClickListener(rematchListener);
        inflater = LayoutInflater.from(getActivity());
        ImageButton minimizeButton = (ImageButton)view.findViewById(R.id.minimizeButton);

        // The minimize arrow is a resource-controlled feature; without it the button is hidden and
        // the panel cannot be collapsed by tapping.
        if (getResources().getBoolean(R.bool.eoto_disclosure_arrow)) {
            minimizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapses or expands whichever body belongs to the current overlay type.
                    toggle((type == OverlayType.END_OF_TURN) ? suggestionList : gameoverContainer);
                }
            });
        } else {
            minimizeButton.setVisibility(View.GONE);
        }

        // Get-more opens the store view; it is visible in every game-over outcome except a win
        // without resignation.
        getMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.getAnalytics().log(Analytics.GAME_gameover_getmore);
                final Intents.Builder storeIntent = new Intents.Builder("store.VIEW");
                startActivity(storeIntent.toIntent());
            }
        });
    }

    private void toggleDrawer(boolean hide) {
        View v = (type == OverlayType.END_OF_TURN) ? suggestionList : gameoverContainer;
        // Acts only when the state actually changes: hiding a shown body or showing a hidden one,
        // so repeated minimize or maximize calls have no further effect.
        if ((v.getVisibility() == View.VISIBLE && hide) || v.getVisibility() != View.VISIBLE && !hide) {
            toggle(v);
        }
    }

    private void toggle(View v) {
        if (v.getVisibility() == View.VISIBLE) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void renderSpinner() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes old rows so the loading row is the only child until rendering
                    // replaces it.
                    suggestionList.removeAllViews();
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    spinner = (RelativeLayout)inflater.inflate(R.layout.endofturn_loading, null);
                    suggestionList.addView(spinner);
                }
            });
        }
    }

    /**
     * Only success is handled, so a failed user request never counts toward the pair.
     */
    private TypedAsyncHttpResponseHandler<ArrayList<SuggestedUser>> suggestionsListener = new TypedAsyncHttpResponseHandler<ArrayList<SuggestedUser>>(new TypeToken<APIResponse<ArrayList<SuggestedUser>>>(){}) {
        @Override
        public void onSuccess(APIResponse<ArrayList<SuggestedUser>> content) {
            // Stores the users before counting the completion, so the render that may follow
            // already sees them.
            setSuggestedUsers(content.getData());
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateSuggestionList();
                    }
                });
            }
        }
    };

    /**
     * Renders the suggestions only once both the suggested users and the games have arrived.
     */
    private synchronized void updateSuggestionList() {
        // Only the call that completes a pair renders; the first of the two results just flips the
        // flag.
        boolean isSecondRequest = notifyRequestCompleted();

        if (isSecondRequest) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        suggestionList.removeAllViews();
                        renderSuggestions();
                    }
                });
            }
        }
    }

    /**
     * Takes snapshots and sorts them off the UI thread, then builds at most three rows on the UI
     * thread.
     */
    private synchronized void renderSuggestions() {
        Activity activity = getActivity();
        if (activity != null) {
            final List<SuggestedGame> nudgeGames = getSuggestedGames(SuggestedGame.SuggestedGameType.NUDGE);
            final List<SuggestedGame> playGames = getSuggestedGames(SuggestedGame.SuggestedGameType.PLAY);
            final List<SuggestedUser> suggestedUsers = getSuggestedUsers();
            Collections.sort(nudgeGames);
            Collections.sort(playGames);
            Collections.sort(suggestedUsers);

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Clears the list again because the nudge and start flows call this after
                    // removing a row or entry.
                    suggestionList.removeAllViews();
                    int suggestionCount = 0;
                    final int NUDGE_ROW_COUNT = 1;
                    final int PLAY_ROW_COUNT = 3;
                    final int USER_ROW_COUNT = 3;
                    // At most one nudge row, skipping the game just played.
                    for (SuggestedGame game : nudgeGames) {
                        if (!game.getId().equals(activeGameId)) {
                            suggestionList.addView(renderSuggestedGame(game));
                            suggestionCount++;
                        } else {
                            continue;
                        }
                        if (suggestionCount >= NUDGE_ROW_COUNT) {
                            break;
                        }
                    }
                    // The count carries over from the nudge rows, so play rows stop when the total
                    // reaches three. Example: one nudge row leaves room for two play rows.
                    for (SuggestedGame game : playGames) {
                        if (!game.getId().equals(activeGameId)) {
                            suggestionList.addView(renderSuggestedGame(game));
                            suggestionCount++;
                        } else {
                            continue;
                        }
                        if (suggestionCount >= PLAY_ROW_COUNT) {
                            break;
                        }
                    }
                    // Users only fill what is left up to three rows. Example: one nudge and one
                    // play row give a count of 2, so one user row is added; three play rows leave
                    // none.
                    if (suggestionCount < USER_ROW_COUNT) {
                        for (SuggestedUser user : suggestedUsers) {
                            suggestionList.addView(renderSuggestedUser(user));
                            if (++suggestionCount >= USER_ROW_COUNT) {
                                break;
                            }
                        }
                    }
                }
            });
        }
    }
    private View renderSuggestedGame(SuggestedGame game) {
        // Games and users share one row layout; the buttons shown are chosen below.
        View suggestion = inflater.inflate(R.layout.endofturn_user, null);
        final TextView playerName = ((TextView)suggestion.findViewById(R.id.playerName));
        playerName.setText(game.getDisplayName());

        final ImageView userImage = (ImageView)suggestion.findViewById(R.id.profilePicture);
        Avatars.setAvatar(userImage, game);

        final TextView description = (TextView)suggestion.findViewById(R.id.description);
        // The description stays as laid out when there is no last-move date.
        if (game.getLastActive() != null) {
            description.setText(Application.getContext().getString(R.string.last_turn, TimeAgoParser.getFrom(game.getLastActive(), 14.0)));
        }

        // A playable game gets the play button and a tappable row that opens it; any other type
        // shows the nudge button instead.
        if (game.getType() == SuggestedGame.SuggestedGameType.PLAY) {
            suggestion.findViewById(R.id.playButton).setOnClickListener(getPlayListener(game));
            suggestion.setOnClickListener(getPlayListener(game));
        } else {
            suggestion.findViewById(R.id.playButton).setVisibility(View.GONE);
            suggestion.findViewById(R.id.nudgeButton).setVisibility(View.VISIBLE);
            suggestion.findViewById(R.id.nudgeButton).setOnClickListener(getNudgeListener(game));
            suggestion.setOnClickListener(getNudgeListener(game));
        }

        // Stored so the nudge listener can animate and remove this exact row later.
        game.setView(suggestion);
        return  suggestion;
    }

    private View renderSuggestedUser(SuggestedUser user) {
        View suggestion = inflater.inflate(R.layout.endofturn_user, null);
        final TextView playerName = ((TextView)suggestion.findViewById(R.id.playerName));
        playerName.setText(user.getDisplayName());

        final ImageView userImage = (ImageView)suggestion.findViewById(R.id.profilePicture);
        Avatars.setAvatar(userImage, user);

        final TextView description = (TextView)suggestion.findViewById(R.id.description);
        // The description is left as laid out when there is no last-login date.
        if (user.getLastLoginDate() != null) {
            description.setText(Application.getContext().getString(R.string.eoto_start_last_seen, TimeAgoParser.getFrom(user.getLastLoginDate(), 14.0)));
        }

        // The play button is swapped for the start button, which asks before creating a game.
        suggestion.findViewById(R.id.playButton).setVisibility(View.GONE);
        suggestion.findViewById(R.id.startButton).setVisibility(View.VISIBLE);

        suggestion.findViewById(R.id.startButton).setOnClickListener(getStartListener(user));
        suggestion.setOnClickListener(getStartListener(user));

        // Stored on the user, as renderSuggestedGame does for games.
        user.setView(suggestion);
        return  suggestion;
    }

    private View.OnClickListener getNudgeListener(final SuggestedGame game) {
        return new View.OnClickListener() {
            // Blocks further taps on this listener until the fade ends. The button and the row
            // each get their own listener, and the shared one-second guard covers taps across
            // both.
            boolean clickOk = true;

            @Override
            public void onClick(View v) {
                if (!buttonGuard() && clickOk) {
                    clickOk = false;
                    final Animation fadeOut = new AlphaAnimation(1, 0);
                    fadeOut.setDuration(200);
                    fadeOut.setFillAfter(true);
                    fadeOut.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The row is removed in a posted runnable, after the animation
                            // callback has returned, and the list is re-rendered from data that no
                            // longer holds this game.
                            game.getView().clearAnimation();
                            game.getView().post(new Runnable() {
                                @Override
                                public void run() {
                                    suggestionList.removeView(game.getView());
                                    renderSuggestions();
                                }
                            });
                            // Set again only after the fade so the listener accepts taps once
                            // more.
                            clickOk = true;
                        }
                    });
                    // Removed from the data before the fade, so any re-render from this point on
                    // leaves it out.
                    removeSuggestedGame(game);
                    Application.getAnalytics().log(Analytics.GAME_endofturn_nudge);
                    GameDataSource.nudge(game);
                    game.getView().startAnimation(fadeOut);
                }
            }

        };
    }

    private View.OnClickListener getPlayListener(final SuggestedGame game) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!buttonGuard()) {
                    Application.getAnalytics().log(Analytics.GAME_endofturn_playturn);
                    final Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
                    // Concatenating with "" makes the id extra a string.
                    gameIntent.add("game.id", "" + game.getId());
                    startActivity(gameIntent.toIntent());
                }
            }
        };
    }

    private View.OnClickListener getStartListener(final SuggestedUser user) {
        // Built once per row when the listener is created, using the activity at render time; each
        // tap shows a dialog from this same builder.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity())
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.new_game_title_create_game)
        .setMessage(Application.getContext().getString(R.string.new_game_confirm, user.getDisplayName()))
        .setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Dropped from the shared list before the request, so a later render no longer
                // offers this user, whatever the outcome.
                removeSuggestedUser(user);
                showSpinner();

                SuggestedUser.SuggestedUserType type = user.getType();
                // Stranger is the default context; Facebook and buddy suggestions map to their own
                // contexts, and any other type stays a stranger start.
                Enums.StartContext context = Enums.StartContext.AfterTurnOverlayStranger;
                if (type == SuggestedUser.SuggestedUserType.FACEBOOK) {
                    context = Enums.StartContext.AfterTurnOverlayFacebook;
                } else if (type == SuggestedUser.SuggestedUserType.BUDDY) {
                    context = Enums.StartContext.AfterTurnOverlayRematchList;
                }

                Application.getAnalytics().log(Analytics.GAME_endofturn_start, new Params().put("type", type.name()));

                // Uses the shared gameCreateListener, so waiting for an opponent also shows the
                // toast.
                CreateGameDataSource.createGame(user.getId(), true, gameCreateListener, context);
            }
        })
        .setNegativeButton(R.string.general_maybe_later, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                // Declining also drops the user, then re-renders the list without touching the
                // pairing.
                removeSuggestedUser(user);
                renderSuggestions();
            }
        });
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded taps show nothing, so a quick double tap opens a single dialog.
                if (!buttonGuard()) {
                    alertDialog.show();
                }
            }
        };
    }

    private GameDataSource.OnGetGamesListener getGamesListener = new GameDataSource.OnGetGamesListener() {
        @Override
        public void onGetGames(List<GenericGameSummary> games) {
            Preferences prefs = Preferences.getInstance();
            ArrayList<SuggestedGame> playGames = new ArrayList<SuggestedGame>();
            ArrayList<SuggestedGame> nudgeGames = new ArrayList<SuggestedGame>();

            for (GenericGameSummary game : games) {
                SuggestedGame suggestedGame;
                // Local games, tournament games and games against the opponent just played are
                // never suggested.
                if (!game.isLocal() && !game.isTournament() && activeOpponentUserId != game.getOpponentUserId(prefs.getUserId())) {
                    suggestedGame = new SuggestedGame();
                    suggestedGame.setDisplayName(game.getOpponentName(prefs.getUserId()));
                    suggestedGame.setId(game.getGameId());
                    suggestedGame.setLastActive(game.getLastMoveDate());
                    suggestedGame.setPictureUrlMedium(game.getOpponentPictureUrlMedium(prefs.getUserId()));
                    suggestedGame.setOpponentId(game.getOpponentUserId(prefs.getUserId()));

                    // A game where it is the user's turn becomes a play suggestion; one where it
                    // is the opponent's turn can become a nudge.
                    if (game.isReallyYourTurn(prefs.getUserId())) {
                        suggestedGame.setType(SuggestedGame.SuggestedGameType.PLAY);
                        playGames.add(suggestedGame);
                    } else if (game.isTheirTurn(prefs.getUserId())) {

                        long timeActive = 0;
                        // One day is 86,400,000 ms.
                        long oneDay = 1000 * 60 * 60 * 24;
                        long now = new Date().getTime();

                        if (game.getLastMoveDate() != null) {
                            // Positive while the last move is under a day old. Example: a move 30
                            // hours ago gives 24 h − 30 h = −6 h.
                            timeActive = oneDay - (now - game.getLastMoveDate().getTime());
                        }
                        // Once the move is over a day old, a recorded nudge restarts the day
                        // count. Example: a nudge 2 hours ago gives 22 h, so the game is not
                        // offered again.
                        if (game.getLastNudge() != null && timeActive < 0) {
                            timeActive = oneDay - (now - game.getLastNudge().getTime());
                        }
                        // With no last-move date, timeActive stays 0 and the nudge check above is
                        // skipped, so the game counts as nudgeable; otherwise it qualifies only
                        // when a full day has passed since the later of the two dates.
                        if (timeActive <= 0) {
                            suggestedGame.setType(SuggestedGame.SuggestedGameType.NUDGE);
                            nudgeGames.add(suggestedGame);
                        }
                    }
                }
            }
            // Stored before counting the completion, so the render that completes the pair sees
            // these lists.
            setSuggestedGames(nudgeGames, playGames);
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSuggestionList();
                    }
                });
            }
        }

        @Override
        public void onFailure() {
            // A failure still counts as the games half of the pair, with empty lists, so user
            // suggestions can still render.
            setSuggestedGames(new ArrayList<SuggestedGame>(), new ArrayList<SuggestedGame>());
            updateSuggestionList();
        }
    };

    private View.OnClickListener randomListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Creates a game against a random opponent through the shared listener, which hides
            // the spinner on every outcome.
            showSpinner();
            Application.getAnalytics().log(Analytics.GAME_endofturn_new_random);
            CreateGameDataSource.createRandomGame(gameCreateListener);
        }
    };

    private View.OnClickListener facebookFriendsListener = new View.OnClickListener() {
        public void onClick(View v) {
            Application.getAnalytics().log(Analytics.GAME_endofturn_new_facebook);
            final Intents.Builder contactList = new Intents.Builder("invite.VIEW");
            // Opens the invite view with RESULT_FIRST_USER as the return action, then applies the
            // slide-in transition to the activity.
            contactList.add("return.action", Activity.RESULT_FIRST_USER);
            startActivity(contactList.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    private View.OnClickListener rematchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Same flow as the Facebook friends button, but opens the rematch view.
            Application.getAnalytics().log(Analytics.GAME_endofturn_new_rematch);
            final Intents.Builder contactList = new Intents.Builder("rematch.VIEW");
            contactList.add("return.action", Activity.RESULT_FIRST_USER);
            startActivity(contactList.toIntent());
            getActivity().overridePendingTransition(R.animator.push_right_in, R.animator.push_left_out);
        }
    };

    private CreateGameDataSource.GameCreateListener gameCreateListener = new CreateGameDataSource.GameCreateListener() {

        @Override
        public void onUserNotFound() {
            // Every outcome hides the spinner shown by the caller.
            hideSpinner();
        }

        @Override
        public void onDuplicate() {
            hideSpinner();
        }

        @Override
        public void onGameCreated(String gameId) {
            hideSpinner();
            final Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
            // Concatenating with "" makes the id extra a string.
            gameIntent.add("game.id", gameId + "");
            startActivity(gameIntent.toIntent());
        }

        @Override
        public void onWaitingForOpponent() {
            hideSpinner();
            // A long toast tells the user that the game starts once an opponent is found.
            Toast.makeText(Application.getContext(), R.string.new_game_started_when_opponent_found, Toast.LENGTH_LONG).show();
        }
    };

}
