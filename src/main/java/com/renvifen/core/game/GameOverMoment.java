/*
 * Shows a queue of game-over banners, one per game summary, over the current screen. Each
 * onDisplay reads the summary at the current index, wires the rematch and dismiss buttons, and
 * builds a title and subtitle from the device's game status and the scores. It then starts an
 * auto-dismiss timer and plays a slide-in animation. dismiss reports the game to GameManager and
 * slides the banner out. When that slide-out ends, the next summary is shown in the same view, or,
 * after the last one, the base moment is dismissed. enqueue appends to the same list while the
 * queue is playing.
 */
package com.renvifen.core.game;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.home.api.v2.DiceGameSummary;
import com.renvifen.core.home.gamelist.GameListEntryView;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.widgets.WinMoment;
import com.renvifen.dice.free.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class GameOverMoment extends WinMoment {
    /**
     * Converting milliseconds to milliseconds leaves 400 unchanged. Every slide, pop and fade
     * below uses this duration.
     */
    public static final long SLIDE_ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(400);

    /**
     * Set in show and cleared only when the slide-out after the last summary ends.
     */
    private boolean isVisible = false;
    /**
     * Stops repeat dismiss calls from restarting the slide-out. The slide-out's end callback
     * resets it.
     */
    private boolean isDismissing = false;
    /**
     * Index into diceGameSummaries. It only grows, one step per finished slide-out.
     */
    private int indexOfCurrentlyShowingDiceGameSummary = 0;
    private int screenWidth;

    /**
     * Bound to the looper of the constructing thread. Timer callbacks post here, so dismiss runs
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Shared with the caller and grown by enqueue. It must hold at least one summary before the
     * first display.
     */
    private final List<DiceGameSummary> diceGameSummaries;
    private DiceGameSummary diceGameSummary;
    private View background;
    private View rematchButton;
    private View rematchButtonContainer;
    private TextView gameOverMessage;
    private View dismissButton;
    private Timer dismissTimer;

    private Animator backgroundLeftIn;
    private Animator messageTextRightIn;
    private Animator rematchPopInX;
    private Animator rematchPopInY;
    private Animator dismissFadeIn;
    private Animator everythingLeftOut;
    /**
     * Built on the first display and reused for each later summary.
     */
    private AnimatorSet displayAnimationSet;

    private GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener;

    public GameOverMoment(Activity activity, List<DiceGameSummary> diceGameSummaries) {
        super(activity, R.layout.game_over_moment);
        this.diceGameSummaries = diceGameSummaries;

        // The full display width is the distance for the slide-in and slide-out.
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    @Override
    protected void onDisplay() {
        // Block touch to underlying elements
        moment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Reads the summary at the current index. An empty list throws here.
        diceGameSummary = diceGameSummaries.get(indexOfCurrentlyShowingDiceGameSummary);
        dismissButton = moment.findViewById(R.id.dismiss);
        rematchButton = moment.findViewById(R.id.rematch_button);
        rematchButtonContainer = moment.findViewById(R.id.rematch_button_container);
        gameOverMessage = (TextView) moment.findViewById(R.id.game_over_message);

        rematchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a rematch tap does nothing, and the banner is not
                // dismissed either.
                if (onGameListEntryActionListener != null) {
                    onGameListEntryActionListener.onRematch(null, diceGameSummary);
                    dismiss();
                }
            }
        });


        //Game Over title and subtitle
        String title = null;
        CharSequence subTitle = null;

        // Statuses that are not listed leave title null.
        switch(diceGameSummary.getDeviceGameStatus()) {
            case DEVICE_WON:
            case OPPONENT_RESIGNED:
                title = Res.getString(R.string.game_over_moment_you_won);
                break;
            case TIED:
                title = Res.getString(R.string.game_over_moment_you_tied);
                break;
            case DEVICE_LOST:
            case DEVICE_RESIGNED:
                title = Res.getString(R.string.game_over_moment_you_lost);
                break;
            case DEVICE_REJECTED:
            case OPPONENT_REJECTED:
                title = Res.getString(R.string.game_over_moment_game_rejected);
                break;
            default:
                break;
        }

        // Scores are in player order, first then second, not device then opponent.
        int firstScore = diceGameSummary.getPlayer1().getScore();
        int secondScore = diceGameSummary.getPlayer2().getScore();

        switch(diceGameSummary.getDeviceGameStatus()) {
            case DEVICE_WON:
                // The win line and the score line are joined through TitleSubtitle, and toString
                // turns the result into a plain string before it becomes the subtitle.
                subTitle = new TitleSubtitle(Res.phrase(R.string.game_over_moment_you_beat)
                        .put("name", getOpponentName())
                        .format(),
                        Res.phrase(R.string.game_over_moment_score)
                                .put("first", firstScore)
                                .put("second", secondScore)
                                .format())
                        .getText()
                        .toString();
                break;
            case OPPONENT_RESIGNED:
                subTitle = Res.phrase(R.string.gameovermoment_x_resigned)
                        .put("name", getOpponentName())
                        .format();
                break;
            case TIED:
                subTitle = new TitleSubtitle(Res.phrase(R.string.game_over_moment_you_tied)
                        .putOptional("name", getOpponentName())
                        .format(),
                        Res.phrase(R.string.game_over_moment_score)
                                .put("first", firstScore)
                                .put("second", secondScore)
                                .format())
                        .getText()
                        .toString();
                break;
            case DEVICE_LOST:
                subTitle = new TitleSubtitle(Res.phrase(R.string.game_over_moment_beat_you)
                        .put("name", getOpponentName())
                        .format(),
                        Res.phrase(R.string.game_over_moment_score)
                                .put("first", firstScore)
                                .put("second", secondScore)
                                .format())
                        .getText()
                        .toString();
                break;
            case DEVICE_RESIGNED:
                subTitle = Res.phrase(R.string.gameovermoment_you_resigned_to_x)
                        .put("name", getOpponentName())
                        .format();
                break;
            case DEVICE_REJECTED:
                subTitle = Res.phrase(R.string.gameovermoment_you_rejected_x)
                        .put("name", getOpponentName())
                        .format();
                break;
            case OPPONENT_REJECTED:
                subTitle = Res.phrase(R.string.gameovermoment_x_rejected)
                        .put("name", getOpponentName())
                        .format();
                break;
            default:
                break;
        }

        // The combined title and subtitle get a bold span and an 18-density-pixel size span before
        // being set on the message view.
        TitleSubtitle gameOverTitleSubtitle = new TitleSubtitle(title, subTitle);
        gameOverTitleSubtitle.applySpan(new StyleSpan(Typeface.BOLD), null);
        gameOverTitleSubtitle.applySpan(new AbsoluteSizeSpan(18, true), null);
        gameOverMessage.setText(gameOverTitleSubtitle.getText());

        background = moment.findViewById(R.id.game_over_moment_background);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A new Timer is made on each display. The task posts to handler because Timer callbacks
        // run on their own thread. autoDismissDelay comes from WinMoment.
        dismissTimer = new Timer();
        dismissTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            }
        }, autoDismissDelay);

        animateForDisplay();
    }

    @Override
    public void dismiss() {
        // This report runs on every dismiss call, even while a slide-out is already running,
        // because it comes before the guard.
        GameManager.onGameOverMomentShown(diceGameSummary.getGameId());
        if (!isDismissing) {
            isDismissing = true;
            // Stop the pending auto-dismiss so it can't hit the next summary
            if (dismissTimer != null) {
                dismissTimer.cancel();
            }
            // Relies on onDisplay having already run animateForDisplay, which creates this
            // animator.
            everythingLeftOut.start();
        }
    }

    @Override
    protected RelativeLayout.LayoutParams getLayoutParams() {
        // The banner wraps its content, is centred horizontally and is pinned to the top of its
        // parent with no margins.
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rl.setMargins(0, 0, 0, 0);
        return rl;
    }

    @Override
    protected void onViewCreated() {
    }

    private void animateForDisplay() {
        // Start positions are reset on every display because the same views are reused for each
        // summary and were left at their end values.
        background.setTranslationX(screenWidth * -1);
        gameOverMessage.setTranslationX(screenWidth);
        rematchButtonContainer.setScaleX(0);
        rematchButtonContainer.setScaleY(0);
        dismissButton.setAlpha(0);

        // The animators keep the views found on the first display. Later displays look up the same
        // views in the same moment, so the targets still match.
        if (displayAnimationSet == null) {
            backgroundLeftIn = ObjectAnimator.ofFloat(background, View.TRANSLATION_X, screenWidth * -1, 0);
            backgroundLeftIn.setDuration(SLIDE_ANIMATION_DURATION);
            backgroundLeftIn.setInterpolator(new LinearInterpolator());

            messageTextRightIn = ObjectAnimator.ofFloat(gameOverMessage, View.TRANSLATION_X, screenWidth, 0);
            messageTextRightIn.setDuration(SLIDE_ANIMATION_DURATION);
            messageTextRightIn.setInterpolator(new LinearInterpolator());

            rematchPopInX = ObjectAnimator.ofFloat(rematchButtonContainer, View.SCALE_X, 0, 1);
            rematchPopInX.setDuration(SLIDE_ANIMATION_DURATION);
            rematchPopInX.setInterpolator(new OvershootInterpolator());

            rematchPopInY = ObjectAnimator.ofFloat(rematchButtonContainer, View.SCALE_Y, 0, 1);
            rematchPopInY.setDuration(SLIDE_ANIMATION_DURATION);
            rematchPopInY.setInterpolator(new OvershootInterpolator());

            dismissFadeIn = ObjectAnimator.ofFloat(dismissButton, View.ALPHA, 0, 1);
            dismissFadeIn.setDuration(SLIDE_ANIMATION_DURATION);

            // Slides the whole moment left by one screen width, which ends it off screen at
            // -screenWidth.
            everythingLeftOut = ObjectAnimator.ofFloat(moment, View.TRANSLATION_X, 0, screenWidth * -1);
            everythingLeftOut.setDuration(SLIDE_ANIMATION_DURATION);
            everythingLeftOut.setInterpolator(new LinearInterpolator());
            everythingLeftOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isDismissing = false;
                    // With three summaries, indexes 0 and 1 advance to the next summary, and the
                    // slide-out at index 2 (size - 1) closes the moment.
                    if (indexOfCurrentlyShowingDiceGameSummary == diceGameSummaries.size() - 1) {
                        isVisible = false;
                        // Calls WinMoment's dismiss directly, which skips this class's override,
                        // so the game is not reported again.
                        GameOverMoment.super.dismiss();
                    } else {
                        indexOfCurrentlyShowingDiceGameSummary++;
                        // Moves the moment back from -screenWidth so the next summary's views
                        // slide in where they should.
                        moment.setTranslationX(0);
                        onDisplay();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            displayAnimationSet = new AnimatorSet();
            // Background and message slide in together, then the dismiss fade and the rematch pop
            // start. With the 500 ms delay, the whole sequence takes 500 + 400 + 400 = 1300 ms.
            displayAnimationSet.play(backgroundLeftIn).with(messageTextRightIn);
            displayAnimationSet.play(dismissFadeIn).after(messageTextRightIn);
            displayAnimationSet.play(rematchPopInX).after(messageTextRightIn);
            displayAnimationSet.play(rematchPopInY).after(messageTextRightIn);
            displayAnimationSet.setStartDelay(500);
        }

        displayAnimationSet.start();
    }

    @Override
    public void show() {
        // Marked visible before the base class shows the moment.
        isVisible = true;
        super.show();
    }

    public void setOnGameListEntryActionListener(GameListEntryView.OnGameListEntryActionListener onGameListEntryActionListener) {
        this.onGameListEntryActionListener = onGameListEntryActionListener;
    }

    private String getOpponentName() {
        // The opponent is worked out from the stored user id in Preferences.
        return diceGameSummary.getOpponentName(Preferences.getInstance().getUserId());
    }

    public void enqueue(DiceGameSummary diceGameSummary) {
        // Duplicates are skipped using DiceGameSummary's equals. New entries go after the one
        // showing, so they appear when the current slide-out ends.
        if (!diceGameSummaries.contains(diceGameSummary)) {
            diceGameSummaries.add(diceGameSummary);
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

}
