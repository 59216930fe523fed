/*
 * Shows a slide-up panel for a dice-master game that offers a paid rewind or a risk-it choice,
 * filled from the game's tower data. show stores the game and listener, slides the panel in on the
 * UI thread, and fills it right away if towers are loaded; otherwise it starts a fetch and relies
 * on a later DMSChangedEvent, received while attached to the window, to call updateView. Each
 * button logs an analytics event and then notifies the listener; the rewind button first charges
 * currency and asks for confirmation when the cost is positive. animationState lets hide reverse a
 * slide-in midway from its current offset.
 */
package com.renvifen.core.dicemaster.eogo.views;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.RewindLayoutListener;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.util.StreakChestDrawable;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.core.widgets.ShadowedLinearLayoutTop;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;

public class DmsRewindLayout extends ShadowedLinearLayoutTop {

    /**
     * slideIn skips only when Showing, and slideOut acts only from AnimatingIn or Showing, so
     * hiding while Hidden or AnimatingOut does nothing.
     */
    private enum AnimationState {Showing, Hidden, AnimatingIn, AnimatingOut}

    private CostButton rewindButton;
    private RewindLayoutListener rewindLayoutListener;
    /**
     * Changed only by slideIn, animateSlideOut and the end callbacks of the two animation
     * listeners.
     */
    private AnimationState animationState = AnimationState.Hidden;
    private View riskButton;
    private DiceGame game;
    private ImageView trophyView;
    private TextView riskText, streakText;

    public DmsRewindLayout(Context context) {
        super(context);
    }

    public DmsRewindLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DmsRewindLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up once after inflation; updateView uses all five without null checks, so the
        // inflated layout must contain each id.
        rewindButton = (CostButton) findViewById(R.id.rewindButton);
        riskButton = findViewById(R.id.riskButton);
        trophyView = (ImageView) findViewById(R.id.trophy);
        riskText = (TextView) findViewById(R.id.riskText);
        streakText = (TextView) findViewById(R.id.streak_text);
    }

    public void show(final DiceGame game, RewindLayoutListener rewindLayoutListener) {
        // Both fields are set even when no Activity is found, so a later DMSChangedEvent can still
        // fill the panel.
        this.game = game;
        this.rewindLayoutListener = rewindLayoutListener;
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            // Only the slide-in is posted to the UI thread; updateView below runs on the calling
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slideIn();
                }
            });
            if (DiceMasterManager.getInstance().hasFetchedTowers()) {
                updateView();
            }
            else {
                DiceMasterManager.getInstance().fetchTowers(false);
            }
        }
    }

    /**
     * Does nothing without a game and hides the panel when the tower id is unknown. Each call
     * replaces both click listeners, so they always capture the latest towerController.
     */
    private void updateView() {
        if (this.game != null) {
            DiceMasterManager dmm = DiceMasterManager.getInstance();
            final TowerController towerController = dmm.getTower(game.getTowerId());
            if (towerController == null) {
                hide();
            }
            else {
                rewindButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InventoryManager.spendCommodityIfAvailable(
                                game.getRewindCostKey(),
                                game.getRewindCost(),
                                getActivity(),
                                Enums.IapContext.DMS_REWIND,
                                Enums.InsufficientCurrencyContext.DMS_REWIND,
                                StoreFront.DMSRewindStorefront,
                                new InventoryManager.SpendListener() {
                                    @Override
                                    public void onCommodityAvailable(final CommodityKey commodityKey, final int cost) {
                                        // A positive cost needs confirmation, and the local debit
                                        // happens only on the positive button; a cost of 0 skips
                                        // the dialog and the debit and rewinds at once.
                                        if (cost > 0) {
                                            PopupDialogBuilder builder = new PopupDialogBuilder(getActivity());
                                            builder.withTitle(R.string.fragment_dms_rewind_you_are_losing);
                                            builder.withMessageLine1(Res.phrase(R.string.fragment_dms_rewind_confirm_message).put("cost", commodityKey.getQuantString(cost)).format());
                                            builder.withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    // The debit comes before onRewind, so the charge is
                                                    // recorded before the listener acts.
                                                    debitLocally(commodityKey, cost);
                                                    logRewindAnalytics(game, towerController.getTowerDto().getId(), towerController.getCurrentMaster().getId(), towerController.getTowerStatus(), true);
                                                    rewindLayoutListener.onRewind();
                                                }
                                            });
                                            builder.show();
                                        }
                                        else {
                                            // Free rewinds are still logged with didRewind true,
                                            // like confirmed paid ones.
                                            logRewindAnalytics(game, towerController.getTowerDto().getId(), towerController.getCurrentMaster().getId(), towerController.getTowerStatus(), true);
                                            rewindLayoutListener.onRewind();
                                        }
                                    }
                                }
                        );
                    }
                });
                // The chest image follows the tower's current streak chest tier.
                trophyView.setImageResource(StreakChestDrawable.getStreakChestMedium(towerController.getStreakChestTier()));
                streakText.setText(Res.phrase(R.string.dms_streak)
                        .put("streak", towerController.getStreakCount())
                        .format());
                // The button label shows the game's own rewind currency key and amount.
                rewindButton.setCost(R.string.fragment_dms_rewind_fresh_start_colon_x, game.getRewindCostKey(), game.getRewindCost(), false);
                riskButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Risking is logged with didRewind false before the listener is told.
                        logRewindAnalytics(game, towerController.getTowerDto().getId(), towerController.getCurrentMaster().getId(), towerController.getTowerStatus(), false);
                        rewindLayoutListener.onRiskIt();
                    }
                });
                // The explanatory body appears only when the streak count is above zero; at zero
                // it is set to GONE so it takes no space.
                if (towerController.getStreakCount() > 0) {
                    riskText.setText(Html.fromHtml(Res.getString(R.string.dms_rewind_body)));
                    riskText.setVisibility(VISIBLE);
                }
                else {
                    riskText.setVisibility(GONE);
                }
            }
        }
    }

    private void slideIn() {
        // A running slide-in or slide-out is restarted from the bottom; only a fully shown panel
        // is left alone.
        if (animationState != AnimationState.Showing) {
            animationState = AnimationState.AnimatingIn;
            // Moves from one full own height below its place (fromY 1 relative to self) up to 0,
            // so the panel rises from under its own bottom edge.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            // Keeps the end position once the 400 ms animation finishes.
            animation.setFillAfter(true);
            animation.setDuration(400);
            animation.setAnimationListener(slideInListener);
            startAnimation(animation);
            // Visibility is set 10 ms after the animation starts, so the panel first appears
            // already under the translation.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                }
            }, 10);
        }
    }

    /**
     * Marks the panel Showing only when the slide-in ends; slideOut reads this to choose between
     * reversing midway and sliding from rest.
     */
    Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            animationState = AnimationState.Showing;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Does nothing when the context is not an Activity; otherwise slideOut runs on the UI thread.
     */
    public void hide() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    slideOut();
                }
            });
        }
    }

    /**
     * Returns null for a null context or any context that is not an Activity, and callers then
     * skip their work.
     */
    private Activity getActivity() {
        Context context = getContext();
        if (context == null || !(context instanceof Activity))
            context = null;
        return (Activity) context;
    }

    private void slideOut() {
        Animation currentAnimation = getAnimation();
        // Here getAnimation is still the running slide-in, so its current offset can be sampled.
        if (animationState == AnimationState.AnimatingIn) {
            Transformation transformation = new Transformation();
            float[] matrix = new float[9];
            // Samples the slide-in at the current animation time to read how far it has moved.
            currentAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
            transformation.getMatrix().getValues(matrix);
            // current vertical translation of the running slide-in, in pixels
            float y = matrix[Matrix.MTRANS_Y];
            // Should cancel fire the slide-in listener's end callback and set Showing,
            // animateSlideOut runs afterwards and still leaves the state AnimatingOut.
            currentAnimation.cancel();
            // Starts the slide-out from where the slide-in is now; with a sampled y of 120 px it
            // begins at 120 px rather than jumping to 0.
            animateSlideOut(y);
        }
        else if (animationState == AnimationState.Showing) {
            // From rest the slide-out begins at offset 0.
            animateSlideOut(0);
        }
    }

    /**
     * offset is in absolute pixels while the end is one full own height down, so a partial
     * slide-in and a full one both end at the same place.
     */
    private void animateSlideOut(float offset) {
        animationState = AnimationState.AnimatingOut;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.ABSOLUTE, offset,
                Animation.RELATIVE_TO_SELF, 1);
        // No fill-after here; the listener sets GONE at the end, so the panel does not spring back
        // into view.
        animation.setAnimationListener(slideOutListener);
        animation.setDuration(400);
        startAnimation(animation);
    }

    Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // GONE then Hidden, so the next show runs a full slide-in again.
            setVisibility(GONE);
            animationState = AnimationState.Hidden;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Collects cost from the game, level and tier from the tower status, and both scores plus the
     * device player's turn count from the game; active is true for rewinds and false for risk-it.
     */
    private static void logRewindAnalytics(DiceGame game, String towerId, String opponentId, TowerStatus status, boolean active) {
        DiceEvents.DmsRewind event = new DiceEvents.DmsRewind();
        event.cost = game.getRewindCost();
        event.level = status.getMasterChallengeIndex();
        event.towerId = towerId;
        event.masterId = opponentId;
        event.tier = status.getTierIndex();
        event.masterScore = game.getOpponentPlayer().getScore();
        event.playerScore = game.getDevicePlayer().getScore();
        event.turn = game.getDevicePlayer().getState().getTurnCount();
        event.didRewind = active;
        Application.getAnalytics().log(event);
    }

    /**
     * Called on the main thread by the event bus for each DMSChangedEvent, refilling the panel
     * from the latest tower data.
     */
    public void onEventMainThread(DiceMasterManager.DMSChangedEvent event) {
        updateView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, paired with the unregister in onDetachedFromWindow, so a
        // detached panel gets no updates.
        Application.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Application.getEventBus().unregister(this);
    }
}
