/*
 * A RelativeLayout that assembles the scoreboard, header, footer and an overlay into one game
 * screen, and turns their listener events into game actions: rolling, picking a score row and
 * playing it. onFinishInflate finds the child views and init must then be called with an Activity;
 * only after that is each loadGame pushed to every child. A single dropdown slot, the dropDown
 * field, is shared by every show and hide method, so at most one dropdown is attached at a time.
 * Tutorial helpers show messages, arrows and a mock opponent tray. Play, dialog, incentive and
 * do-over events go out to a host through the Callbacks interface.
 */
package com.renvifen.dice.game.gameboard;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.game.controller.DialogType;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.LastRoll;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.monetization.Monetization;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.purchasing.vendor.cydero.CyderoPurchasingManager;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.vanity.vanitydice.MockVanityDiceContent;
import com.renvifen.core.widgets.AnimationListener;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.ScoreCalculator;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooter;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooterListener;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeader;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardHeaderListener;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoard;
import com.renvifen.dice.game.gameboard.interfaces.ScoreBoardListener;
import com.renvifen.dice.game.gameboard.moments.FiveOfAKind;
import com.renvifen.dice.game.gameboard.moments.MultipleFiveOfAKind;
import com.renvifen.dice.game.gameboard.overlay.GameboardOverlay;
import com.renvifen.dice.game.gameboard.overlay.GameboardOverlayImpl;
import com.renvifen.dice.game.gameboard.widgets.OpponentDiceTray;

import java.util.concurrent.TimeUnit;

public class GameBoard extends RelativeLayout implements GameBoardFooterListener, GameBoardHeaderListener, ScoreBoardListener {

    /**
     * How long the turns-left dropdown stays up after its slide-in ends before it is hidden: 2
     * seconds, so 2000 ms.
     */
    public static final long TURNS_REMAINING_DROPDOWN_DISPLAY_TIME = TimeUnit.SECONDS.toMillis(2);

    /**
     * The dropdown now attached to this board, or null. It is set only by showDropDown(View,
     * Animation) and cleared only in hideDropDown's posted runnable, so it decides whether a new
     * dropdown may be added.
     */
    private View dropDown;
    /**
     * The game from the last loadGame call. onPlay, onAvatarClicked and the tutorial tray method
     * use it without a null check, so they need loadGame to have run first.
     */
    private DiceGame game;
    private ScoreBoard scoreBoard;
    private GameBoardHeader header;
    private GameBoardFooter footer;
    private GameboardOverlay overlay;
    private Callbacks callbacks;
    private GenericPurchasingManager purchasingManager;
    private CyderoPurchasingManager cyderoManager;
    private Activity activity;
    /**
     * The score row the user tapped but has not played yet. It is cleared by every loadGame and
     * after onPlay passes it to the callbacks.
     */
    private DiceGame.ScoreTypes pendingSelection;

    public GameBoard(Context context) {
        super(context);
    }

    public GameBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The children are cast to interface types, so the layout must supply views that implement
     * them. The overlay is added with no index, so it is appended after the inflated children and
     * draws above them.
     */
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        scoreBoard = (ScoreBoard)findViewById(R.id.scoreboard);
        header = (GameBoardHeader)findViewById(R.id.header);
        footer = (GameBoardFooter)findViewById(R.id.footer);
        footer.setGameboard(this);

        GameboardOverlayImpl overlay = new GameboardOverlayImpl(getContext());
        overlay.setGameboard(this);
        addView(overlay);
        this.overlay = overlay;
    }

    /**
     * Must run after inflation, because header, footer and scoreBoard are set in onFinishInflate,
     * and before any user input. It registers this board as listener and stores the Activity that
     * roll, onBuyBonusRolls and onAvatarClicked use.
     */
    public void init(Activity activity) {
        this.activity = activity;
        purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
        this.cyderoManager = new CyderoPurchasingManager();
        header.setListener(this);
        footer.setListener(this);
        scoreBoard.setScoreBoardListener(this);
        footer.init(activity);
    }

    /**
     * The incoming game is compared with the previous one before the field is replaced. A first
     * load or a different id counts as a new game; the same id with a changed opponent state
     * version counts as an opponent move. For example, the same id with the version going from 4
     * to 5 shows the dropdown, while the same id and the same version shows nothing extra.
     */
    public void loadGame(DiceGame game) {
        if (this.game == null || !this.game.getGameId().equals(game.getGameId())) {
            onNewGameLoaded(game);
        } else if (game.getOpponentPlayer().getStateVersion() != this.game.getOpponentPlayer().getStateVersion()) {
            onOpponentPlayedTurn(game);
        }

        this.game = game;
        // Any reload clears the pending row, including the reloads that onPlay and roll do.
        this.pendingSelection = null;

        scoreBoard.loadGame(game);
        header.loadGame(game);
        footer.loadGame(game);
    }

    private void onOpponentPlayedTurn(DiceGame game) {
        showTurnsLeftDropDown(game);
    }

    private void onNewGameLoaded(DiceGame game) {
        scoreBoard.onNewGameLoaded();
        showTurnsLeftDropDown(game);
    }

    public void showTurnsLeftDropDown(DiceGame game) {
        showTurnsLeftDropDown(game, null);
    }

    /**
     * Returns at once for local, tournament and sit-and-go games, and while it is the opponent's
     * turn. The labels are updated in every other case, but the dropdown is shown and the listener
     * reached only when the opponent has a last roll.
     */
    public void showTurnsLeftDropDown(final DiceGame game, final AnimationListener listener) {

        if (game.isLocal() || game.isTournament() || game.isTheirTurn() || game.isSitAndGoGame() ) { return; }

        // Reuses the attached dropdown if there is one. In that case the edits below change the
        // visible view in place, and showDropDown refuses the view but calls the listener's start
        // and end at once.
        View dropdown = this.dropDown != null ? this.dropDown : LayoutInflater.from(getContext()).inflate(R.layout.gameboard_turns_left_dropdown, this, false);

        // If it's a dms game or our tutorial then show we're waiting for the master to play
        if(game.isDms() || "tutorial".equals(game.getGameId())) {
            // The row is not hidden here. It runs push_right_out with fill-after, so it keeps the
            // animation's last frame.
            slideRightOut(dropdown.findViewById(R.id.dms_master_playing));
        } else {
            dropdown.findViewById(R.id.dms_master_playing).setVisibility(View.GONE);
        }

        // If it's our tutorial then show "you have {x} turns left"
        if("tutorial".equals(game.getGameId())) {
            dropdown.findViewById(R.id.turns_left).setVisibility(View.VISIBLE);
        }

        // Finds the local user's side by comparing player 1's id with the stored user id; any
        // mismatch selects player 2.
        final DicePlayer player = game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2();
        TextView turnsLeftLabel = (TextView)dropdown.findViewById(R.id.turns_left);
        turnsLeftLabel.setText(getTurnsLeftText(player));
        // Every step from here on, including showing the dropdown, depends on the opponent having
        // a last roll.
        final LastRoll lastRoll = game.getOpponentPlayer().getLastRoll();
        if ( lastRoll != null ) {
            CharSequence previousMoveText = Res.phrase(R.string.fragment_gameboard_dropdown_x_played_x_on_x)
                                                  .put("name", game.getOpponentName())
                                                  .put("score", lastRoll.getPoints())
                                                  .put("row", lastRoll.getScoreType().toPrettyString()).format();
            TextView previousMoveLabel = (TextView)dropdown.findViewById(R.id.previous_move);
            previousMoveLabel.setText(previousMoveText);
            dropdown.findViewById(R.id.previous_move).setVisibility(View.VISIBLE);
            slideLeftIn(dropdown.findViewById(R.id.turns_left));
            slideLeftIn(dropdown.findViewById(R.id.previous_move));
            final OpponentDiceTray tray = (OpponentDiceTray)dropdown.findViewById(R.id.opponent_tray);
            tray.setVisibility(View.VISIBLE);
            showDropDown(dropdown, new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    // The dice are read when the slide-in starts, and a roll with no dice hides
                    // the tray. The tutorial animates with mock vanity content instead of the
                    // opponent's equipped dice.
                    final int[] rollDice = lastRoll.getDice();
                    if (rollDice == null) {
                        tray.setVisibility(View.GONE);
                    } else {
                        if("tutorial".equals(game.getGameId())) {
                            tray.animateRollIn(rollDice, new MockVanityDiceContent(null));
                        } else {
                            tray.animateRollIn(rollDice, game.getOpponentEquippedDice());
                        }
                    }
                }

                @Override public void onAnimationEnd(final Animation animation) {
                    // After the slide-in ends, waits the display time, then starts the
                    // slide_up_out hide. The caller's listener gets its end event as the hide
                    // begins, not when it finishes.
                    getHandler().postDelayed(new Runnable() {
                        @Override public void run() {
                            hideDropDown(null);
                            if(listener != null) { listener.onAnimationEnd(animation); }
                        }
                    }, TURNS_REMAINING_DROPDOWN_DISPLAY_TIME);
                }

                @Override public void onAnimationRepeat(Animation animation) {}
            });
        }
    }

    /**
     * Attaches push_right_out for 750 ms with fill-after. An animation loaded with the default
     * start time begins when the view is next drawn.
     */
    private void slideRightOut(View view) {
        Animation push_out_right = AnimationUtils.loadAnimation(Application.getContext(), R.anim.push_right_out);
        push_out_right.setDuration(750);
        push_out_right.setFillAfter(true);
        view.setAnimation(push_out_right);
        view.animate();
    }

    /**
     * Same as slideRightOut but with push_left_in, so the view ends in its slid-in position.
     */
    private void slideLeftIn(View view) {
        Animation push_in_left = AnimationUtils.loadAnimation(Application.getContext(), R.anim.push_left_in);
        push_in_left.setDuration(750);
        push_in_left.setFillAfter(true);
        view.setAnimation(push_in_left);
        view.animate();
    }

    public View getDropDownView() {
        return dropDown;
    }

    /**
     * Shows the dropdown only when the game's tower exists, it has a current master and the game
     * is DMS. The turns-left and previous-move rows are hidden and the avatar is built from the
     * master, tier and level. The tray is INVISIBLE, not GONE, so it keeps its space. No hide is
     * scheduled here.
     */
    private void showMasterPlayingDropDown(final DiceGame game) {
        TowerController dms = DiceMasterManager.getInstance().getTower(game.getTowerId());
        if (dms != null) {
            final Master master = dms.getCurrentMaster();
            if (master != null && game.isDms()) {
                View dropdown = this.dropDown != null ? this.dropDown : LayoutInflater.from(getContext()).inflate(R.layout.gameboard_turns_left_dropdown, this, false);
                dropdown.findViewById(R.id.turns_left).setVisibility(View.GONE);
                dropdown.findViewById(R.id.previous_move).setVisibility(View.GONE);
                TextView masterText = (TextView)dropdown.findViewById(R.id.dms_master_playing_text);
                masterText.setText(Res.phrase(R.string.fragment_dms_gameboard_master_is_playing).put("master", master.getName()).format());
                ImageView imageView = (ImageView) dropdown.findViewById(R.id.avatar);
                MasterAvatarDrawable.Builder b = new MasterAvatarDrawable.Builder(getContext()).withMaster(master).withTier(dms.getCurrentTier(), dms.getLevelForCurrentMaster());
                MasterAvatarDrawable mad = b.build();
                imageView.setImageDrawable(mad);
                final OpponentDiceTray tray = (OpponentDiceTray)dropdown.findViewById(R.id.opponent_tray);
                tray.setVisibility(View.INVISIBLE);
                showDropDown(dropdown, new AnimationListener());
            }
        }
    }

    /**
     * Tutorial version of the master dropdown: it takes a name and a drawable resource instead of
     * looking up a tower. The caller's listener is passed through, so it still gets start and end
     * if a dropdown is already attached.
     */
    public void showTutorialMasterPlayingDropDown(String masterName, int resId, final AnimationListener listener) {
        View dropdown = this.dropDown != null ? this.dropDown : LayoutInflater.from(getContext()).inflate(R.layout.gameboard_turns_left_dropdown, this, false);
        dropdown.findViewById(R.id.turns_left).setVisibility(View.GONE);
        dropdown.findViewById(R.id.previous_move).setVisibility(View.GONE);
        TextView masterText = (TextView)dropdown.findViewById(R.id.dms_master_playing_text);
        masterText.setText(Res.phrase(R.string.fragment_dms_gameboard_master_is_playing).put("master", masterName).format());
        ImageView imageView = (ImageView) dropdown.findViewById(R.id.avatar);

        imageView.setImageDrawable(Res.getDrawable(resId));
        final OpponentDiceTray tray = (OpponentDiceTray)dropdown.findViewById(R.id.opponent_tray);
        tray.setVisibility(View.INVISIBLE);
        showDropDown(dropdown, listener);
    }

    /**
     * Reads the opponent's last roll from the loaded game and does nothing when there is none. The
     * dice animate with mock content, and the tutorial box inside the dropdown is shown with both
     * arrow groups hidden. No hide is scheduled.
     */
    public void showTutorialMessageWithOpponentTray(CharSequence message) {
        View dropdown = this.dropDown != null ? this.dropDown : LayoutInflater.from(getContext()).inflate(R.layout.gameboard_turns_left_dropdown, this, false);
        slideRightOut(dropdown.findViewById(R.id.dms_master_playing));
        final LastRoll lastRoll = game.getOpponentPlayer().getLastRoll();
        if ( lastRoll != null ) {
            final OpponentDiceTray tray = (OpponentDiceTray)dropdown.findViewById(R.id.opponent_tray);
            tray.setVisibility(View.VISIBLE);
            showDropDown(dropdown, new Animation.AnimationListener() {

                @Override public void onAnimationStart(Animation animation) {
                    final int[] rollDice = lastRoll.getDice();
                    if (rollDice == null) {
                        tray.setVisibility(View.GONE);
                    } else {
                        tray.animateRollIn(rollDice, new MockVanityDiceContent(null));
                    }
                }

                @Override public void onAnimationEnd(Animation animation) {
                }

                @Override public void onAnimationRepeat(Animation animation) {
                }
            });
            dropdown.findViewById(R.id.tutorial_container_dropdown).setVisibility(View.VISIBLE);
            TextView messageField = (TextView)dropdown.findViewById(R.id.tutorial_container_dropdown).findViewById(R.id.tutorial_message);
            messageField.setText(message);
            dropdown.findViewById(R.id.tutorial_container_dropdown).findViewById(R.id.arrow_container).setVisibility(View.GONE);
            dropdown.findViewById(R.id.tutorial_container_dropdown).findViewById(R.id.arrow_down_container).setVisibility(View.GONE);
        }
    }

    public void showTutorialMessage(CharSequence messageText) {
        showTutorialMessage(messageText, false, false);
    }

    public void showTutorialMessage(CharSequence messageText, boolean animate) {
        showTutorialMessage(messageText, false, false, animate);
    }

    public void showTutorialMessage(CharSequence messageText, boolean showUpArrows, boolean showDownArrows) {
        showTutorialMessage(messageText, showUpArrows, showDownArrows, false);
    }

    /**
     * Every shorter overload ends here, with false for each flag it leaves out. It works on the
     * board's own tutorial_container, not the one inside the dropdown.
     */
    public void showTutorialMessage(CharSequence messageText,
                                    boolean showUpArrows,
                                    boolean showDownArrows,
                                    boolean animate)
    {
        View container = findViewById(R.id.tutorial_container);
        if (showUpArrows) {
            container.findViewById(R.id.arrow_container).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.arrow_container).setVisibility(View.GONE);
        }

        if (showDownArrows) {
            container.findViewById(R.id.arrow_down_container).setVisibility(View.VISIBLE);
        } else {
            container.findViewById(R.id.arrow_down_container).setVisibility(View.GONE);
        }

        TextView messageField = (TextView)container.findViewById(R.id.tutorial_message);
        messageField.setText(messageText);
        if(animate) {
            expand(container);
        } else {
            container.setVisibility(VISIBLE);
        }
    }

    /**
     * Grows the view from a height of 1 to its measured height over 500 ms. For example, with a
     * target of 200, an interpolated time of 0.25 gives a height of 50. At exactly 1 the height
     * switches to WRAP_CONTENT, so the final size follows the content rather than the value
     * measured at the start.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(500);
        v.startAnimation(a);
    }

    /**
     * Shows the roll hint and points a pair of arrows at the ROLL button after clearing the old
     * ones. After 2000 ms it runs the caller's runnable on this view's queue so the caller can
     * restore its state.
     */
    public void showTutorialHintRollMessage(Runnable revertToPreviousStateRunnable) {
        showTutorialMessage(Res.getString(R.string.tutorial_hintRoll));
        this.getGameboardOverlay().clearAllArrows();
        this.getGameboardOverlay().pointPairArrowsAt(FooterButton.ROLL, true);
        postDelayed(revertToPreviousStateRunnable, 2000);
    }

    /**
     * Same timing as the roll hint, but with no arrow changes.
     */
    public void showTutorialHintHoldMessage(Runnable revertToPreviousStateRunnable) {
        showTutorialMessage(Res.getString(R.string.tutorial_hintHoldDice));
        postDelayed(revertToPreviousStateRunnable, 2000);
    }

    /**
     * Hides only the board's container. A tutorial box shown inside the dropdown is not affected.
     */
    public void hideTutorialMessage() {
        findViewById(R.id.tutorial_container).setVisibility(View.GONE);
    }

    public DiceGame.ScoreTypes getPendingSelection() {
        return pendingSelection;
    }

    @Override public void onPlay() {
        // With no row picked, the play goes ahead only if the active player's state says it needs
        // to play; then the callbacks get a null row. Otherwise the no-score dialog is shown and
        // nothing is sent.
        if (pendingSelection == null && (game.getActivePlayer().getState() == null || !game.getActivePlayer().getState().isNeedsToPlay())) {
            showDialog(DialogType.NO_SCORE_SELECTED);
        } else {
            if (callbacks != null) {
                callbacks.onPlay(game, pendingSelection);
            }
            pendingSelection = null;
            if(game.isDms()) {
                showMasterPlayingDropDown(game);
            }
        }
        // Always reloads, in both branches, which clears any selection and refreshes the header,
        // footer and scoreboard.
        loadGame(game);
    }

    @Override public void onRoll() {
        roll(false);
    }

    @Override public void onBonusRoll() {
        roll(true);
    }

    @Override public void onTutorial() {
    }

    /**
     * With no game loaded, shows an error and closes the activity unless the device is a large
     * tablet. Otherwise it rolls five dice through the footer, saves, checks for the
     * five-of-a-kind moment and reloads.
     */
    public void roll(boolean isBonusRoll) {
        if (game == null) {
            Toast.makeText(activity, R.string.error_game_load, Toast.LENGTH_SHORT).show();
            if (!Config.isLargeTablet()) {
                activity.finish();
            }
        } else {
            try {
                game.roll(footer, 5, game.getActivePlayer(), isBonusRoll);
                GameManager.save(game);
                show5OKMomentIfShould();
                loadGame(game);
            } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
                SafeToast.show(R.string.error_roll, Toast.LENGTH_LONG);
                logToCrashlytics(game);
                Application.getAnalytics().log(e);
                if (game.isLocal()) {
                    game.resetTurn();
                    loadGame(game);
                } else {
                    GameManager.clearCachedGame(game.getGameId());
                }
            }
        }
    }

    private void logToCrashlytics(DiceGame game) {
    }

    /**
     * Runs only when the current dice score 50 in the KIND5 row and the stored KIND5 score is not
     * 0. Unfilled rows are negative, as onScoreClicked shows, so an unfilled row gives the single
     * moment, a row already at 50 gives the multiple moment, and a row scratched to 0 gives
     * nothing. The hold flags are cleared for all five dice, and the moment is shown after 500 ms.
     */
    public void show5OKMomentIfShould() {
        final DicePlayer user = game.getActivePlayer();
        if (ScoreCalculator.calculate(DiceGame.ScoreTypes.KIND5, user.getState().getCurrentTurn(), false) == 50 && user.getState().getScore(DiceGame.ScoreTypes.KIND5) != 0) {
            game.getActivePlayer().getState().setRollDice(new boolean[]{false, false, false, false, false});
            final WinMoment shownMoment;
            if(user.getState() != null && user.getState().getScore(DiceGame.ScoreTypes.KIND5) == 50) {
                shownMoment = new MultipleFiveOfAKind(activity);
            } else {
                shownMoment = new FiveOfAKind(activity, getGameboardOverlay());
            }
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    shownMoment.show();
                }
            }, 500);
        }
    }
    
    /**
     * First tries an in-game prompt for one bonus-roll commodity. If none is shown, it opens page
     * 0 of the tabbed store with a slide transition.
     */
    @Override public void onBuyBonusRolls() {
        boolean showingPrompt = Monetization.showPromptIfAvailable(1, CommodityKey.BonusRolls, StoreFront.GameboardStorefront, activity, Enums.IapContext.IN_GAME);
        if (!showingPrompt) {
            activity.startActivity(new Intents.Builder("store.tabbed.VIEW").toIntent().putExtra("pageIndex", 0));
            activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        }
    }

    @Override public void onDieToggled(int dieIndex, boolean selected) {
    }

    //*** other activity notifications
    @Override public void showDialog(DialogType dialog) {
        callbacks.showDialog(dialog);
    }

    @Override public void onIncentivized() {
        callbacks.onIncentivized();
    }

    @Override public void onDoOver() {
        callbacks.onDoOver();
    }

    //***
    //** scoreboard
    //***

    @Override public void onScoreClicked(DiceGame.ScoreTypes type) {
        // A tap is accepted only when a game is loaded, it is really the user's turn, the active
        // state exists with a move count above 0, and the tapped row is still unfilled (negative).
        // Tapping another row replaces the selection, enables PLAY and shows a preview score.
        if (game != null && game.isReallyYourTurn() && game.getActivePlayer().getState() != null && game.getActivePlayer().getState().getMove() > 0 && game.getActivePlayer().getState().getScore(type) < 0) {
            Media.play(R.raw.button_click);
            pendingSelection = type;
            footer.getButton(FooterButton.PLAY).setEnabled(true);
            scoreBoard.setPendingScore(type, calculatePendingScore(type));
        }
    }

    /**
     * Scores the current turn's dice for the row. The calculator also gets whether the active
     * player has already played five of a kind.
     */
    private int calculatePendingScore(DiceGame.ScoreTypes type) {
        return ScoreCalculator.calculate(type, game.getCurrentTurn(), game.hasPlayedFiveOfKind(game.getActivePlayer()));
    }


    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Uses the manager set in init, so init must have run first.
     */
    public void destroy() {
        purchasingManager.destroy();
    }

    //*** header
    @Override public void onAvatarClicked(long userId) {
        // Taps on the DMS opponent's avatar are ignored. Otherwise the stats screen opens. Only
        // games that are not local, tournament or sit-and-go get the opponent id, plus page 1 when
        // the tapped avatar is not the local user's.
        if(!(game.isDms() && userId == game.getOpponentUserId())) {
            Intents.Builder builder = new Intents.Builder("statsAndHeadToHead.VIEW");
            if(!game.isLocal() && !game.isTournament() && !game.isSitAndGoGame()) {
                builder.add("key.opponent_id", Long.valueOf(game.getOpponentId()));
                if (userId != Preferences.getInstance().getUserId()) {
                    builder.add("pageIndex", 1);
                }
            }
            activity.startActivity(builder.toIntent());
        }
    }

    /**
     * Methods to manipulate the dropdown. No 'remove' equivalent since its essentially managed
     * by the GameBoard with animations
     */

    public void showDropDown(View dropDownView, Animation animation) {
        // Already have dropdown, can't add a new one
        if(dropDown != null) {
            return;
        }

        dropDown = dropDownView;
        indexOfChild((View) scoreBoard);
        // Use the passed in LP or provide a default
        RelativeLayout.LayoutParams lp = dropDownView.getLayoutParams() != null
            ? new RelativeLayout.LayoutParams(dropDownView.getLayoutParams())
            : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Ensure proper rules are set
        lp.addRule(RelativeLayout.BELOW, R.id.header);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Set the LP and add the view
        dropDownView.setLayoutParams(lp);
        addView(dropDownView, 1);
        // Start whatever animation was passed in
        dropDownView.startAnimation(animation);
    }

    /**
     * The listener is attached before the check. If a dropdown is already attached and a listener
     * is given, the new view is dropped and the listener's start and end run at once with the
     * unstarted animation. With no listener, the call falls through to the two-argument overload,
     * which ignores the view.
     */
    public void showDropDown(View dropDownView, int animResId, Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(Application.getContext(), animResId);
        if(anim != null) {
            anim.setAnimationListener(listener);
        }

        if(dropDown != null && listener != null) {
            // If there is already a dropdown, we don't show the new one
            // mimic start/end though - as if a previous dropdown was displayed/animated and
            // swapped right out in its place since the listener could be performing operations
            // they don't want to miss
            // For that reason we tell you this would have started/ended via the anim passed in
            listener.onAnimationStart(anim);
            listener.onAnimationEnd(anim);
        } else {
            showDropDown(dropDownView, anim);
        }
    }

    public void showDropDown(View dropDownView, Animation.AnimationListener listener) {
        // Default entry animation for callers that give only a listener.
        showDropDown(dropDownView, R.anim.slide_down_in, listener);
    }

    /**
     * The animation must be non-null while a dropdown is attached. The caller's listener is
     * wrapped: at the end, the view is set to GONE at once, and its removal is posted so the view
     * tree is not changed inside the animation callback. The field is cleared before the caller's
     * end runs, so that code may show a new dropdown. With no dropdown attached, only the
     * listener's end is called, and its start is skipped.
     */
    public void hideDropDown(final Animation animation, final Animation.AnimationListener listener) {
        if(dropDown != null) {
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {
                    if(listener != null) { listener.onAnimationStart(animation); }
                }

                @Override public void onAnimationEnd(final Animation animation) {
                    if(dropDown != null) {
                        // GB can no longer contain the drop down, hide it
                        dropDown.setVisibility(View.GONE);
                        // Post an operation to remove it and any other listener operations
                        post(new Runnable() {
                            @Override public void run() {
                                removeView(dropDown);
                                dropDown = null;

                                if(listener != null) { listener.onAnimationEnd(animation); }
                            }
                        });
                    }
                }

                @Override public void onAnimationRepeat(Animation animation) {
                    if(listener != null) { listener.onAnimationRepeat(animation); }
                }
            });

            dropDown.startAnimation(animation);
        } else if(listener != null) {
            listener.onAnimationEnd(animation);
        }
    }

    public void hideDropDown(int animResId, Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(Application.getContext(), animResId);
        hideDropDown(anim, listener);
    }

    /**
     * Default exit animation, used by the turns-left auto-hide.
     */
    public void hideDropDown(Animation.AnimationListener listener) { hideDropDown(R.anim.slide_up_out, listener); }

    public DiceGame getGame() {
        return game;
    }

    public GameboardOverlay getGameboardOverlay() {
        return overlay;
    }

    public ScoreBoard getScoreBoard() {
        return scoreBoard;
    }

    public GameBoardHeader getHeader() {
        return header;
    }

    public GameBoardFooter getFooter() {
        return footer;
    }

    /**
     * A player starts with 13 turns, less the number already played, or all 13 when the state is
     * null. For example, 4 turns played gives 9, and the plural form is chosen from that count.
     */
    private String getTurnsLeftText(DicePlayer player) {
        int turnsLeft = 13;
        if (player.getState() != null) {
            turnsLeft -= player.getState().getTurnCount();
        }
        return Res.pluralPhrase(R.plurals.x_turns_left, turnsLeft).format().toString();
    }

    /**
     * Implemented by the board's host. onPlay can get a null score type when the player's state
     * says a play is needed without a chosen row.
     */
    public static interface Callbacks {
        void onPlay(DiceGame game, DiceGame.ScoreTypes scoreType);
        void showDialog(DialogType dialog);
        void onIncentivized();
        void onDoOver();
    }
}
