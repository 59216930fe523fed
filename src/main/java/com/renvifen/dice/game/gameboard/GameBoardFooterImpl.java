/*
 * Runs the footer under a dice game board: five dice buttons plus roll, play, incentivized-video
 * and tutorial buttons, whose clicks and die toggles go to a GameBoardFooterListener.
 * onFinishInflate has to run before anything else, because it binds every view and builds the
 * per-die pop animators that the other methods use. setListener must be called before the user can
 * touch a control, since every handler calls the listener without a null check. loadGame reads the
 * active player's state to decide lock or unlock, the dice faces and the move; setMove then picks
 * which controls show, and for moves 3 and 4 checkBonusRolls sets the roll button to bonus roll,
 * buy more or do-over. The game board set through setGameboard decides whether play can be
 * enabled, and a game id of "tutorial" turns on the roll-button bounce and suppresses some
 * dialogs.
 */
package com.renvifen.dice.game.gameboard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.cydero.fontain.views.FontButton;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.ftue.FtueManager;
import com.renvifen.core.ftue.api.models.ScreenTrigger;
import com.renvifen.core.game.controller.DialogType;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DiceState;
import com.renvifen.core.newGameMenu.api.v2.DoOverStatus;
import com.renvifen.core.purchasing.IAP;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentDto;
import com.renvifen.core.util.Media;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;
import com.renvifen.dice.game.gameboard.enums.FooterButton;
import com.renvifen.dice.game.gameboard.enums.TutorialButton;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooter;
import com.renvifen.dice.game.gameboard.interfaces.GameBoardFooterListener;
import com.renvifen.dice.game.gameboard.moments.FirstBonusRollDialog;
import com.renvifen.dice.game.gameboard.widgets.DiceButton;
import com.renvifen.dice.tutorial.TutorialStepsTurn;

public class GameBoardFooterImpl extends RelativeLayout implements GameBoardFooter {
    private View buttonContainer;
    private RollButton rollButton;
    private TextView playButton;
    /**
     * Filled in onFinishInflate in diceIds order, so index 0..4 here is the die index passed to
     * the listener and returned for DIE_1..DIE_5.
     */
    private DiceButton[] dice = new DiceButton[5];
    private LinearLayout diceContainer;
    private FontButton tutorialButton;
    private Button incentivizedButton;
    /**
     * Index-aligned with dice; one reusable pop animator per die, restarted by onDieCast.
     */
    private Animator[] rollAnimators = new Animator[5];
    private GameBoardFooterListener listener;
    /**
     * Null until loadGame; setVisibilityState and lock check for null, but checkBonusRolls, onEnd
     * and onBonusRollUsed assume it is set.
     */
    private DiceGame game;
    private Activity activity;
    /**
     * Stays null until the first startDieWiggleAnimation; stopDieWiggleAnimation does nothing
     * while it is null.
     */
    private Animator[] wiggleAnimator = null;
    private final int[] diceIds = {R.id.dice1, R.id.dice2, R.id.dice3, R.id.dice4, R.id.dice5};
    /**
     * While null, hasPendingSelection is false, so the play button stays disabled.
     */
    private GameBoard gameboard;


    public GameBoardFooterImpl(Context context) {
        super(context);
    }

    public GameBoardFooterImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoardFooterImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttonContainer = findViewById(R.id.buttonContainer);
        rollButton = (RollButton) findViewById(R.id.rollButton);
        playButton = (TextView) findViewById(R.id.playButton);
        tutorialButton = (FontButton) findViewById(R.id.tutorialButton);
        incentivizedButton = (Button) findViewById(R.id.incentivizedButton);
        // Set once at inflate time; the label embeds the bonus-roll icon (see
        // getIncentivizedText).
        incentivizedButton.setText(getIncentivizedText());
        diceContainer = (LinearLayout) findViewById(R.id.linearLayout2);
        for (int i = 0; i < diceIds.length; i++) {
            // Final copy of the loop index so each toggle listener keeps its own die index.
            final int dieIndex = i;
            DiceButton dice = (DiceButton) findViewById(diceIds[dieIndex]);
            dice.setToggleListener(new DiceButton.ToggleListener() {
                @Override
                public void onToggle(boolean toggledOn) {
                    // A die toggled on is held, so its rollDice flag becomes false and it is left
                    // out of the next roll; setDice uses the same mapping in reverse. The game
                    // model is only updated when a game with a state is loaded, but the listener
                    // is told either way.
                    if (game != null
                            && game.getActivePlayer().getState() != null) {
                        game.getActivePlayer().getState().getRollDice()[dieIndex] = !toggledOn;
                    }
                    listener.onDieToggled(dieIndex, toggledOn);
                }
            });
            this.dice[dieIndex] = dice;
            // Dice start hidden; setDice is what shows them.
            this.dice[dieIndex].hide();
        }
        // Built in a second pass so that all five dice are bound before their animators are
        // created.
        for (int i = 0; i < 5; i++) {
            rollAnimators[i] = generateRollAnimator(dice[i]);
        }
        // Argument order is container, dice, roll, play, incentivized, tutorial; everything starts
        // hidden until loadGame or a tutorial call.
        setVisibilityState(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        setUpListeners();
    }

    @Override
    public void refreshDice() {
        // Looks each die up again by id and re-applies its current value so it redraws; hidden
        // dice are skipped.
        for (int diceId : diceIds) {
            DiceButton dice = (DiceButton) findViewById(diceId);
            if (dice != null && dice.getVisibility() == View.VISIBLE) {
                dice.setValue(dice.getValue());
            }
        }
    }

    @Override
    public void showTutorialButton(TutorialButton button) {
        // Any TutorialButton other than ROLL or NEXT leaves the footer unchanged.
        if (button.equals(TutorialButton.ROLL)) {
            showTutorialButton(R.string.roll, R.drawable.selector_widget_button_primary_dark_background, R.color.selector_widget_button_text_primary);
        } else if (button.equals(TutorialButton.NEXT)) {
            showTutorialButton(R.string.next, R.drawable.selector_widget_button_primary_alt_background, R.color.selector_widget_button_text_primary);
        }
    }

    private void showTutorialButton(final int text, final int bg_res, final int txt_color_res) {
        // Shows the container and the tutorial button only, hiding dice, roll, play and
        // incentivized.
        setVisibilityState(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        tutorialButton.setText(text);
        tutorialButton.setBackgroundResource(bg_res);
        tutorialButton.setTextColor(Res.getColor(txt_color_res));
    }

    @Override
    public void hideTutorialButton() {
        // Brings back the container and roll button; dice and play stay hidden.
        setVisibilityState(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
    }

    public void startRollButtonBounce() {
        // Moves the button vertically between -7.5% and +7.5% of its parent's height, 350 ms each
        // way, reversing forever until clearAnimation is called.
        Animation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -.075f,
                TranslateAnimation.RELATIVE_TO_PARENT, .075f);
        animation.setDuration(350);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new LinearInterpolator());
        rollButton.startAnimation(animation);
    }

    public void stopRollButtonBounce() {
        // Also clears the tutorial button's animation, not just the roll button's.
        tutorialButton.clearAnimation();
        rollButton.clearAnimation();
    }

    @Override
    public void startTutorialButtonBounce() {
        Animation animation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -.075f,
                TranslateAnimation.RELATIVE_TO_PARENT, .075f);
        animation.setDuration(350);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        tutorialButton.startAnimation(animation);
    }

    @Override
    public void stopTutorialButtonBounce() {
        tutorialButton.clearAnimation();
    }

    @Override
    public void hideAllButtons() {
        setVisibilityState(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
    }

    @Override
    public void startDieWiggleAnimation(final int dieId) {
        // A held (checked) die is stopped instead of wiggled.
        if (dice[dieId].isChecked()) {
            stopDieWiggleAnimation(dieId);
        } else {
            // All five wiggle animators are created together on first use and reused after that.
            if (wiggleAnimator == null) {
                wiggleAnimator = new Animator[5];
                for (int i = 0; i < 5; i++) {
                    wiggleAnimator[i] = TutorialStepsTurn.generateWiggleAnimator(dice[i]);
                }
            }
            wiggleAnimator[dieId].start();
        }
    }

    @Override
    public void enableDie(final int dieId) {
        dice[dieId].setClickable(true);
    }

    @Override
    public void disableDie(final int dieId) {
        dice[dieId].setClickable(false);
    }

    @Override
    public void stopDieWiggleAnimation(final int dieId) {
        if (wiggleAnimator != null) {
            // end then cancel stops the wiggle; rotation is reset 100 ms later rather than
            // immediately.
            wiggleAnimator[dieId].end();
            wiggleAnimator[dieId].cancel();
            // Reset the rotation shortly after the wiggle has been stopped.
            dice[dieId].postDelayed(new Runnable() {
                @Override
                public void run() {
                    dice[dieId].setRotation(0.0f);
                }
            }, 100);
        }
    }

    private CharSequence getIncentivizedText() {
        // The "commodity" placeholder is replaced by a single space carrying a scaled bonus-roll
        // icon span, so the icon appears inline in the label.
        return Res.phrase(R.string.dialog_incentivized_video_button_x)
                .put("commodity", Res.spanString(" ",
                        new CharacterStyle[]{new ScalingImageSpan(getContext(), R.drawable.icon_bonus_roll_primary)}
                ))
                .format();
    }

    private void setUpListeners() {
        rollButton.setListener(new RollButton.RollButtonListener() {
            @Override
            public void onRoll() {
                // Locks the footer before notifying, so roll, play and dice cannot be pressed
                // again while the roll runs; the bonus-roll and buy-more paths do not lock.
                lock();
                listener.onRoll();
            }

            @Override
            public void onFreeBonusRoll() {
                // Free and paid bonus rolls both reach the same listener call; the free/paid
                // difference is handled in onBonusRollUsed.
                listener.onBonusRoll();
            }

            @Override
            public void onBonusRoll() {
                listener.onBonusRoll();
            }

            @Override
            public void onBuyMore() {
                listener.onBuyBonusRolls();
            }

            @Override
            public void onDoOver() {
                lock();
                listener.onDoOver();
            }
        });
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play also locks first, like roll and do-over.
                lock();
                listener.onPlay();
            }
        });
        incentivizedButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIncentivized();
            }
        });
        tutorialButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTutorial();
            }
        });
    }

    @Override
    public void init(Activity parent) {
        this.activity = parent;
    }

    private Animator generateRollAnimator(final View view) {
        final AnimatorSet animator = new AnimatorSet();
        // Both axes scale from 0 to 1 together over 500 ms with an overshoot, so each die pops
        // slightly past full size and settles.
        Animator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 1);
        Animator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 1);
        animator.playTogether(scaleX, scaleY);
        animator.setInterpolator(new OvershootInterpolator());
        animator.setDuration(500);
        animator.addListener(new EmptyAnimatorListener() {
            // A cancelled pop resets the scale to 1 so a die is never left shrunk; onDieCast
            // relies on this when it cancels before restarting.
            @Override
            public void onAnimationCancel(Animator animation) {
                view.setScaleX(1);
                view.setScaleY(1);
            }
        });
        return animator;
    }

    @Override
    public View getButton(final FooterButton button) {
        // DICE returns the whole dice row; any value not listed yields null.
        switch (button) {
            case ROLL:
                return rollButton;
            case PLAY:
                return playButton;
            case DIE_1:
                return dice[0];
            case DIE_2:
                return dice[1];
            case DIE_3:
                return dice[2];
            case DIE_4:
                return dice[3];
            case DIE_5:
                return dice[4];
            case TUTORIAL:
                return tutorialButton;
            case DICE:
                return diceContainer;
            default:
                return null;
        }
    }

    @Override
    public void loadGame(DiceGame game) {
        this.game = game;

        DiceState state = game.getActivePlayer().getState();

        // && binds tighter than ||, so this reads (local and not over) or really your turn. It
        // unlocks and prepares the turn for the current player in local games, otherwise for the
        // stored user id.
        if (game.isLocal() && !game.isGameOver() || game.isReallyYourTurn()) {
            unlock();
            state = game.prepareTurn(game.isLocal() ? game.getCurrentPlayerId() : Preferences.getInstance().getUserId());
            if (state != null) {
                setDice(state.getCurrentTurn(), state.getRollDice());
                setMove(state.getMove());
            } else {
                // No prepared state: five zero faces, all flagged to roll so none is held, and
                // move 0 shows only the roll button.
                setDice(new int[5], new boolean[]{true, true, true, true, true});
                setMove(0);
            }
        } else if (!game.isLocal() && !game.isGameOver() && state != null
                && state.isNeedsToPlay()
                && game.getCurrentPlayerId() == game.getActivePlayer().getUserId()) {
            setDice(state.getCurrentTurn(), state.getRollDice());
            setMove(state.getMove());
            lock();
        } else {
            // Any other case, such as a finished game: locked, zero dice, and move -1 hides every
            // control.
            lock();
            setDice(new int[5], new boolean[]{true, true, true, true, true});
            setMove(-1);
        }
    }

    private void setMove(int move) {
        // Move -1 hides everything, 0 shows only roll (dice stay hidden before the first roll), 1
        // and 2 show dice, roll and play; any other value keeps the current visibility. The roll
        // button is told the move in every case.
        switch (move) {
            case -1:
                setVisibilityState(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 0:
                setVisibilityState(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 1:
                setVisibilityState(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 2:
                setVisibilityState(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                rollButton.setState(RollButton.RollButtonState.roll);
                break;
            case 3:
            // Moves 3 and 4 set container, dice and play directly and leave the roll and
            // incentivized buttons to checkBonusRolls.
            case 4:
                buttonContainer.setVisibility(View.VISIBLE);
                diceContainer.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                playButton.setEnabled(hasPendingSelection());
                checkBonusRolls();
                break;
            default:
                break;
        }
        rollButton.setMove(move);
    }

    private void setVisibilityState(int buttonContainer, int diceContainer, int rollButton, int playButton, int incentivizedButton, int tutorialButton) {
        this.buttonContainer.setVisibility(buttonContainer);
        this.diceContainer.setVisibility(diceContainer);
        // Only in the "tutorial" game: bounce starts when roll is shown and play hidden, and stops
        // when roll is hidden.
        if(rollButton == View.VISIBLE && playButton == View.GONE
                && game != null && "tutorial".equals(game.getGameId()))
            startRollButtonBounce();
        else if(rollButton == View.GONE && game != null && "tutorial".equals(game.getGameId()))
            stopRollButtonBounce();
        this.rollButton.setVisibility(rollButton);
        this.playButton.setVisibility(playButton);
        // Play's enabled state is recomputed on every visibility change, even when play is hidden.
        this.playButton.setEnabled(hasPendingSelection());
        this.incentivizedButton.setVisibility(incentivizedButton);
        this.tutorialButton.setVisibility(tutorialButton);
    }

    // The play button is only usable once the game board has a pending selection
    private boolean hasPendingSelection() {
        return gameboard != null && gameboard.getPendingSelection() != null;
    }

    private void setDice(int[] dice, boolean[] checks) {
        // Loops over the given faces, so both arrays need at least as many entries as faces and at
        // most five. A checks entry of false (not rolling) shows the die as held, e.g. checks
        // {true,false,...} holds die 1.
        for (int i = 0; i < dice.length; i++) {
            this.dice[i].setValue(dice[i]);
            if (!checks[i]) {
                this.dice[i].setChecked(true);
            } else {
                this.dice[i].setChecked(false);
            }
            this.dice[i].show();
        }
    }


    @Override
    public void setListener(GameBoardFooterListener listener) {
        this.listener = listener;
    }

    @Override
    public void lock() {
        // Disables play, roll and all five dice; in the tutorial it also stops the roll bounce.
        playButton.setEnabled(false);
        rollButton.setEnabled(false);
        if(game != null && "tutorial".equals(game.getGameId()))
            stopRollButtonBounce();
        disableDice();
    }

    @Override
    public void unlock() {
        // Play is enabled only with a pending selection; roll and dice are always enabled.
        if (hasPendingSelection()) {
            playButton.setEnabled(true);
        }
        rollButton.setEnabled(true);
        enableDice();
    }

    @Override
    public void unlock(boolean roll, boolean play, boolean dice) {
        if (roll) {
            rollButton.setEnabled(true);
        }
        if (play) {
            playButton.setEnabled(true);
        }
        if (dice) {
            enableDice();
        }
    }

    @Override
    public void onAllSelected() {
        // Show all dice selected message
        rollButton.setEnabled(false);
        listener.showDialog(DialogType.ALL_DICE_SELECTED);
    }

    @Override
    public void onBonusRollUsed(boolean freeBonusRoll) {
        // Only a paid bonus roll removes one from inventory; a free one costs nothing.
        if(!freeBonusRoll) InventoryManager.adjust(CommodityKey.BonusRolls, null, -1);

        TournamentDto tournament = null;
        // The premium flag sent to analytics is true only when the tournament record is found and
        // its type is PREMIUM.
        if(game.isTournament())
            tournament = Tournaments.getDto(game.getTournamentId());
        Application.getAnalytics().log(new DiceEvents.BonusRollButton(freeBonusRoll,
                game.isTournament(),
                tournament != null && tournament.getType() == Enums.TournamentType.PREMIUM,
                game.isDms()));
    }

    @Override
    public boolean onDieCast(int index, int value, long offset, int oldValue) {
        DiceButton dice = this.dice[index];
        // A held die that already had a face keeps it and returns false; when oldValue is 0 even a
        // held die is cast. E.g. die 2 held on 4 is skipped.
        if(dice.isChecked() && oldValue != 0) return false;
        dice.setValue(value);
        // Scale is zeroed before the pop; any running pop is cancelled first, then restarted after
        // offset ms, so dice can pop in staggered.
        dice.setScaleX(0);
        dice.setScaleY(0);
        rollAnimators[index].cancel();
        rollAnimators[index].setStartDelay(offset);
        rollAnimators[index].start();
        return true;
    }

    @Override
    public void onStart() {
        // Puts the roll button back to its move-0 roll state, then locks until the turn is loaded
        // or a roll ends.
        reset();
        lock();
    }

    private void reset() {
        // Shows roll and play at move 0; play's enabled state follows the pending selection.
        rollButton.setState(RollButton.RollButtonState.roll);
        rollButton.setMove(0);
        rollButton.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setEnabled(hasPendingSelection());
    }

    @Override
    public void onEnd() {
        // Plays the roll sound. Below move 3 the footer unlocks after 100 ms; from move 3 on it
        // stays locked.
        Media.play(R.raw.dice_roll);
        if(game.getActivePlayer().getState().getMove() < 3)
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlock();
                }
            }, 100);
    }

    private void checkBonusRolls() {
        // Local games and the DMS tutorial get neither a roll button nor an incentivized button.
        if(game.isLocal() || (game.isDms() && "tutorial".equals(game.getGameId()))) {
            rollButton.setVisibility(View.GONE);
            incentivizedButton.setVisibility(View.GONE);
        } else if((0 < InventoryManager.getQuantity(CommodityKey.BonusRolls) || 0 < game.getActivePlayer().getGameBonusRollCount() )
                && !game.isUsedBonusRoll()) {

            rollButton.setVisibility(View.VISIBLE);
            incentivizedButton.setVisibility(View.GONE);
            // A nonzero per-game count takes priority and makes the roll free; otherwise an
            // inventory roll is used.
            if (game.getActivePlayer().getGameBonusRollCount() != 0) {
                rollButton.setState(RollButton.RollButtonState.freeBonusRoll);
            } else {
                rollButton.setState(RollButton.RollButtonState.bonusRoll);
            }
            enableDice();

            // The first-bonus-roll info dialog shows only on the player's first turn (turn count
            // 0) outside the tutorial.
            if(!"tutorial".equals(game.getGameId()) && game.getActivePlayer().getState().getTurnCount() == 0)
                FirstBonusRollDialog.showBonusRollInfoDialog(activity);
        } else if(!game.isUsedBonusRoll() && IAP.isEnabled()) {
            rollButton.setVisibility(View.VISIBLE);
            rollButton.setState(RollButton.RollButtonState.buyMore);
            incentivizedButton.setVisibility(IncentivizedVideoCapManager.canShowIncentivized(true)
                && !"tutorial".equals(game.getGameId()) ? View.VISIBLE : View.GONE);
            enableDice();
        } else {
            // Bonus roll already used, or none left and purchases disabled: the roll button is
            // hidden unless a do-over applies.
            if(!"tutorial".equals(game.getGameId()) && game.getActivePlayer().getState().getTurnCount() == 0)
                FirstBonusRollDialog.showBonusRollUsedDialog(activity);
            rollButton.setState(RollButton.RollButtonState.noAction);
            rollButton.setVisibility(View.GONE);
            incentivizedButton.setVisibility(View.GONE);
            DoOverStatus status = game.getDevicePlayer().getDoOverStatus();
            // A do-over is offered only when the status and both cost keys are present and both
            // the in-game remaining count and the available count are above zero.
            if(status != null && status.getCostCommodityCategoryKey() != null
                    && status.getCostCommodityKey() != null && 0 < status.getNumberRemainingInGame()
                    && 0 < status.getNumberAvailable()) {
                // Casts the activity from init to BaseActivity, so init must have been given one.
                FtueManager.getInstance().show(((BaseActivity)activity).getSupportFragmentManager(), ScreenTrigger.DO_OVER);
                rollButton.setVisibility(View.VISIBLE);
                // A free do-over, per-player or global, is shown at cost 0; otherwise the status
                // cost is shown.
                if (0 < status.getFreeNumberAvailable() || status.hasGlobalFreeDoOver()) {
                    rollButton.setDoOverCost(status.getCostCommodityKey(), 0);
                    rollButton.setState(RollButton.RollButtonState.doOver);
                } else {
                    rollButton.setDoOverCost(status.getCostCommodityKey(), status.getCost());
                    rollButton.setState(RollButton.RollButtonState.doOver);
                }
            }
        }
    }

    private void enableDice() {
        // Uses setEnabled, which is separate from the per-die clickable flag changed by enableDie
        // and disableDie.
        for(DiceButton die : dice) {
            die.setEnabled(true);
        }
    }

    private void disableDice() {
        for(DiceButton die : dice) {
            die.setEnabled(false);
        }
    }

    @Override
    public DiceButton[] getDice() {
        // Returns the footer's own array, so callers see and share the live dice buttons.
        return dice;
    }

    @Override
    public void setGameboard(GameBoard gameboard) {
        // Required before play can be enabled, since hasPendingSelection reads the pending
        // selection from this board.
        this.gameboard = gameboard;
    }
}
