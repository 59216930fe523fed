/*
 * Builds and runs the end-of-game overlay for a tower match between the signed-in player and a
 * master. `show` binds the game through `setGame`, which picks out the user and the master, finds
 * the tower's `TowerController` and fills the views in `setupViews`. `animateViews` then starts
 * the entry animation once the view has a width. The controller's current status and its pending
 * status decide what is shown: the rewards on a win (status 4), a rematch button on status 5, and
 * on other losses paid or ad-funded resurrection when it is available. On a win, `setupViews`
 * moves the current status into `oldStatus` and makes the pending status current. `towerBeaten`
 * and `advance` then compare against `oldStatus` to choose between the tier view and the tower
 * screen.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.cydero.fontain.enums.Weight;
import com.cydero.fontain.spans.WeightSpan;
import com.cydero.fontain.views.FontButton;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.AdPlacement;
import com.renvifen.core.ads.AdShowListener;
import com.renvifen.core.ads.IncentivizedAdViewHistory;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.util.StreakChestDrawable;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.incentivized.IncentiveCongratsDialog;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

import java.util.List;

/**
 * End-of-game overlay for tower matches, driven by a `TowerController` and the `DmsEogoAnimator`
 * built in the constructor.
 */
public class DmsEogoView extends AbsEogoView {

    private TextView score;
    private TextView dmsScore;
    private TextView dmsScoreTitle;
    private TextView dmsLostMessage;
    private TextView rewardsTitle;
    private TextView rewards;
    private View rewardsLayout;
    private TextView streakText;
    private FontButton incentivized;
    private CostButton dmsResurrectButton;

    protected ImageView streakCupImage;

    protected View animStarsLayout;
    protected View animStar1;
    protected View animStar2;
    protected View animStar3;
    protected View animStar4;
    protected View animStar5;
    protected View animStar6;
    protected View animStar7;
    protected View animStar8;
    /**
     * Controller of the game's tower, looked up again by tower id on each `setGame` that has a
     * game-over date.
     */
    protected TowerController towerController;
    /**
     * Status the tower had before a win was applied. It stays null until `setupViews` handles
     * status 4, so `towerBeaten` falls back to the live status until then.
     */
    protected TowerStatus oldStatus;
    /**
     * `user` is the signed-in player and `master` is the other player of the same game, both set
     * in `setGame`.
     */
    DicePlayer user;
    DicePlayer master;

    private DmsEogoAnimator dmsEogoAnimator;
    /**
     * Kept in a field because Picasso holds targets only weakly. Without this reference the
     * listener could be garbage-collected before the emoji loads.
     */
    private Target setEmojiTarget;

    public DmsEogoView(Context context) {
        super(context);
        dmsEogoAnimator = new DmsEogoAnimator(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_eogo_dms;
    }

    @Override
    public void show(DiceGame game, Fragment gameFragment) {
        // Phones hide the action bar while the overlay is up. Without a base activity there is
        // nothing to show into, so the call does nothing.
        if (!Config.isLargeTablet()) {
            if (getBaseActivity() == null) {
                return;
            }
            getBaseActivity().showActionBar(false);
        }
        // Guards against a second `show` while already visible or mid-animation, so `setGame` and
        // the entry animation run at most once per appearance.
        if (getVisibility() != VISIBLE && !animating) {
            animating = true;
            setGame(game);
            animateViews();
        }
    }

    @Override
    protected void initialize() {
        super.initialize();
        score = (TextView) findViewById(R.id.score);
        dmsScore = (TextView) findViewById(R.id.opponentScore);
        dmsScoreTitle = (TextView) findViewById(R.id.opponentScoreTitle);
        dmsLostMessage = (TextView) findViewById(R.id.dms_eogo_lost);
        rewardsTitle = (TextView) findViewById(R.id.dms_eogo_rewards_title);
        rewards = (TextView) findViewById(R.id.dms_rewards);
        rewardsLayout = findViewById(R.id.dms_rewards_layout);
        streakText = (TextView) findViewById(R.id.dms_eogo_streak_text);
        streakCupImage = (ImageView) findViewById(R.id.dms_eogo_streak_trophy);
        dmsResurrectButton = (CostButton) findViewById(R.id.dms_resurrect);
        incentivized = (FontButton) findViewById(R.id.dms_incentivized);
        animStarsLayout = findViewById(R.id.animation_stars_layout);
        animStar1 = findViewById(R.id.anim_star1);
        animStar2 = findViewById(R.id.anim_star2);
        animStar3 = findViewById(R.id.anim_star3);
        animStar4 = findViewById(R.id.anim_star4);
        animStar5 = findViewById(R.id.anim_star5);
        animStar6 = findViewById(R.id.anim_star6);
        animStar7 = findViewById(R.id.anim_star7);
        animStar8 = findViewById(R.id.anim_star8);

        // After a win, the tower's last challenge skips the interstitial and advances at once,
        // while any other win advances only after the ad finishes. After a loss, the pending
        // status is committed, because a loss never applied it in `setupViews`.
        continueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // status 4: the user won against the master
                if (game.getStatus() == 4) {
                    if (towerBeaten()) {
                        advance();
                    } else AdManager.showInterstitialAd(AdPlacement.DmsWon, new AdShowListener() {
                        @Override
                        public void onAdShowComplete() {
                            advance();
                        }
                    });
                } else {
                    TowerController towerController = DiceMasterManager.getInstance().getTower(game.getTowerId());
                    if (towerController != null) {
                        towerController.setStatus(towerController.getPendingStatus());
                    }
                    hide();
                    showTower();
                }
            }
        });

        // Returning true consumes every touch, so taps on the overlay's background never reach the
        // views beneath it.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        // Each time the overlay closes, a season refresh is requested from the manager.
        DiceMasterManager.getInstance().fetchSeasons();
    }

    private void advance() {
        // The tier view is shown when the win moved the player to another tier index (for example
        // 1 to 2) or when the tower is beaten. Any other win returns straight to the tower.
        if (towerController.getTowerStatus().getTierIndex() != oldStatus.getTierIndex() || towerBeaten()) {
            hide();
            DmsEogoTierView dmsEogoTierView = new DmsEogoTierView(getContext());
            dmsEogoTierView.setOldStatus(oldStatus);
            dmsEogoTierView.setGame(game);
            dmsEogoTierView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) getParent()).addView(dmsEogoTierView);
            dmsEogoTierView.show(game, null);
        } else {
            hide();
            showTower();
        }
    }

    @Override
    protected void setGame(DiceGame game) {
        super.setGame(game);
        // The user is whichever player has the stored user id, and the master is the other player.
        // If player1's id does not match, player2 is taken as the user without any check.
        user = game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2();
        master = game.getPlayer1() == user ? game.getPlayer2() : game.getPlayer1();
        sendToGoogleLeaderboard(user.getScore());

        // The views are filled only when the game has a game-over date. Otherwise only the names,
        // result and leaderboard score of `super.setGame` and the lines above are set.
        if (game.getGameOverDate() != null) {
            setResultText(game, user, master);
            towerController = DiceMasterManager.getInstance().getTower(game.getTowerId());
            continueButton.setVisibility(View.VISIBLE);
            // The win interstitial is preloaded here so it can be shown as soon as continue is
            // pressed.
            if (game.getStatus() == 4) AdManager.loadInterstitialAd(AdPlacement.DmsWon);
            setupViews();
        }
    }

    @Override
    protected void setResultText(DiceGame game, DicePlayer user, DicePlayer opponent) {
        // If the winner id matches neither player, for example when no winner is set, the game
        // counts as a tie.
        if (game.getWinningPlayerId() == user.getUserId()) {
            resultText.setText(R.string.eogo_you_won);
        } else if (game.getWinningPlayerId() == opponent.getUserId()) {
            resultText.setText(Res.phrase(R.string.eogo_won).put("user", opponent.getDisplayName()).format());
        } else {
            resultText.setText(R.string.eogo_you_tied);
        }
    }

    @Override
    protected void animateViews() {
        // Before the first layout the width is 0, so the animation waits for a layout pass with a
        // width. The listener is then removed so it fires once, with a 600 ms delay instead of 0.
        if (getWidth() > 0) {
            dmsEogoAnimator.animateIn(0);
        } else {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getWidth() > 0) {
                        Utils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                        dmsEogoAnimator.animateIn(600);
                    }
                }
            });
        }
    }

    protected void setupViews() {
        int status = game.getStatus();
        // At this point `getTowerStatus` is still the status from before this game, because a win
        // is applied only at the end of this method.
        final TowerStatus towerStatus = towerController.getTowerStatus();

        usernameView.setText(user.getDisplayName());
        opponentUsernameView.setText(master.getDisplayName());
        setEmoji();
        avatarView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true)
                .withPlayer(user).withLevelBadge(AchievementManager.getInstance().getLevel())
                .build());
        // The master's avatar is looked up from the tower definition using the tier and challenge
        // indexes of the current status.
        opponentAvatarView.setImageDrawable(new MasterAvatarDrawable.Builder(getContext()).withMaster(
                towerController.getTowerDto().getTier(towerStatus.getTierIndex()).getMasterChallenge(
                        towerStatus.getMasterChallengeIndex()).getMaster()).build());

        score.setText(String.valueOf(user.getScore()));
        dmsScore.setText(String.valueOf(master.getScore()));

        // If this win beats the tower, the streak shown is the current count plus one. For
        // example, a streak of 7 shows 8. Otherwise the pending status already holds the new
        // count.
        if (towerBeaten()) {
            streakText.setText(Res.phrase(R.string.dms_streak).put("streak", towerController.getStreakCount() + 1).format());
        } else
            streakText.setText(Res.phrase(R.string.dms_streak).put("streak", towerController.getPendingStatus().getStreakCount()).format());
        final TowerStatus towerPendingStatus = towerController.getPendingStatus();

        incentivized.setPadding(Utils.pixelsFromDp(15), 0, 0, 0);
        // The cup starts as the chest for the current streak. If the pending streak falls in
        // another chest tier, it is animated to the pending chest.
        streakCupImage.setImageResource(StreakChestDrawable.getStreakChestMedium(towerController.getStreakChestTier(towerStatus.getStreakCount())));

        if (towerController.getStreakChestTier(towerStatus.getStreakCount()).getValue() !=
                towerController.getStreakChestTier(towerPendingStatus.getStreakCount()).getValue()) {
            dmsEogoAnimator.animateCupChange(StreakChestDrawable.getStreakChestMedium(towerController.getStreakChestTier(towerPendingStatus.getStreakCount())));
        }

        if (status == 4) {
            dmsLostMessage.setVisibility(View.GONE);
            rewardsLayout.setVisibility(View.VISIBLE);
            rewardsTitle.setText(R.string.fragment_dms_eogo_won_result);

            // The prizes shown are those of the challenge just played, at the current status's
            // challenge index, within the controller's current tier.
            List<Prize> prizes = towerController.getCurrentTier().getMasterChallenge(towerStatus.getMasterChallengeIndex()).getRewards();
            rewards.setText(CommoditySequenceBuilder.getSharedInstance()
                    .withDefaultDrawableColor(Res.getColor(R.color.theme_text_primary))
                    .withCommodities(prizes)
                    .withSeparator(" + ")
                    .build());

            continueButton.setText(R.string.got_it);
            dmsResurrectButton.setVisibility(View.GONE);
            incentivized.setVisibility(View.GONE);
        } else {
            dmsLostMessage.setVisibility(View.VISIBLE);
            dmsLostMessage.setText(R.string.fragment_dms_eogo_lost_result);
            rewardsLayout.setVisibility(View.GONE);

            // Resurrection is offered only when the pending status allows it and the game is not
            // status 5. The ad button also needs the video cap to allow it and a resurrection cost
            // above 0.
            if (towerPendingStatus.resurrectionAvailable() && status != 5) {
                incentivized.setText(new TitleSubtitle(Res.getString(R.string.fresh_start),Res.getString(R.string.incentivize_watch_video))
                        .applySpan(null, new RelativeSizeSpan(0.75f))
                        .applySpan(null, new WeightSpan(Weight.BOOK))
                        .getText(TitleSubtitle.LINE_BREAK)
                );
                incentivized.setVisibility(IncentivizedVideoCapManager.canShowDmsResurrectIncentivized() && (towerPendingStatus.resurrectionCost() > 0) ? View.VISIBLE : View.GONE);
                incentivized.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the cup was animated to the pending chest, it is first animated
                        // back to the current chest, and the resurrection starts only when that
                        // animation ends.
                        if (towerController.getStreakChestTier(towerStatus.getStreakCount()).getValue() !=
                                towerController.getStreakChestTier(towerPendingStatus.getStreakCount()).getValue()) {
                            dmsEogoAnimator.animateCupChange(StreakChestDrawable.getStreakChestMedium(towerController.getStreakChestTier(towerStatus.getStreakCount())),
                                    new EmptyAnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            onIncentivized();
                                        }
                                    });
                        } else onIncentivized();
                    }
                });

                dmsResurrectButton.setVisibility(View.VISIBLE);
                continueButton.setText(com.cydero.ads.R.string.continue_str);
                // The button's subtitle shows the pending status's resurrection cost, in the
                // commodity named by its cost key.
                dmsResurrectButton.setCostAsSubtitle(R.string.fresh_start, towerPendingStatus.resurrectionCostKey(), towerPendingStatus.resurrectionCost());
                dmsResurrectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (towerController.getStreakChestTier(towerStatus.getStreakCount()).getValue() !=
                                towerController.getStreakChestTier(towerPendingStatus.getStreakCount()).getValue()) {
                            dmsEogoAnimator.animateCupChange(StreakChestDrawable.getStreakChestMedium(towerController.getStreakChestTier(towerStatus.getStreakCount())),
                                    new EmptyAnimatorListener() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            resurrect();
                                        }
                                    });
                        } else resurrect();
                    }
                });
            } else if (status == 5) {
                dmsLostMessage.setVisibility(View.GONE);
                incentivized.setVisibility(View.GONE);

                continueButton.setText(R.string.later);
                dmsResurrectButton.setVisibility(View.VISIBLE);
                dmsResurrectButton.setText(R.string.rematch);
                dmsResurrectButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A spinner covers the fetch. On success the game view opens with the game
                        // id the tower status now reports, not with the id of the finished game.
                        // On failure only the spinner is removed.
                        SpinnerHelper.showSpinner(getActivity());
                        MasterGameManager.fetchGame(towerController.getTowerDto().getId(), new ApiLoadGameListener() {
                            @Override
                            public void onGame(DiceGame game, List<Prize> incentives) {
                                SpinnerHelper.hideSpinner();

                                Intents.Builder b = new Intents.Builder("game.VIEW");
                                b.add("game.id", towerController.getTowerStatus().getCurrentGameId());
                                getActivity().startActivity(b.toIntent());
                            }

                            @Override
                            public void onFailure(FailureReason reason) {
                                SpinnerHelper.hideSpinner();
                            }
                        });
                    }
                });
            } else {
                // The remaining losses offer neither resurrection nor rematch, so continue is the
                // only action.
                dmsResurrectButton.setVisibility(View.GONE);
                incentivized.setVisibility(View.GONE);
            }

        }

        // This must run after the streak text above, because from here on `towerBeaten` and
        // `advance` read `oldStatus` while the controller already holds the advanced status.
        if (status == 4) {
            oldStatus = towerController.getTowerStatus();
            towerController.setStatus(towerPendingStatus);
        }
    }

    private void resurrect() {
        // The cost and its key come from the pending status. The listener runs only when enough of
        // the commodity is available, and then it closes the overlay, debits the local count and
        // asks the manager to resurrect the game.
        InventoryManager.spendCommodityIfAvailable(
                towerController.getPendingStatus().resurrectionCostKey(),
                towerController.getPendingStatus().resurrectionCost(),
                getActivity(),
                Enums.IapContext.DMS_REWIND,
                Enums.InsufficientCurrencyContext.DMS_RESURRECT,
                StoreFront.DMSResurrectStorefront,
                new InventoryManager.SpendListener() {
                    @Override
                    public void onCommodityAvailable(CommodityKey commodityKey, int count) {
                        hide();
                        debitLocally(commodityKey, count);
                        MasterGameManager.resurrectGame(game, false);
                    }
                });
    }

    private void setEmoji() {
        // The emoji is fetched only when the master has a non-empty image path. A single target is
        // created and reused on later calls.
        if (dmsScore != null) {
            String emojiImagePath = master.getEmojiImagePath();
            if (emojiImagePath != null && !emojiImagePath.isEmpty()) {
                if (setEmojiTarget == null) {
                    setEmojiTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The bitmap is drawn at 25 by 25 dp to the left of the master's
                            // score, with 3 dp of padding. A failed load leaves the score without
                            // an emoji.
                            Drawable emoji = new BitmapDrawable(Application.getRes(), bitmap);
                            emoji.setBounds(0, 0, Utils.pixelsFromDp(25), Utils.pixelsFromDp(25));
                            dmsScore.setCompoundDrawables(emoji, null, null, null);
                            dmsScore.setCompoundDrawablePadding(Utils.pixelsFromDp(3));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {}

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {}
                    };
                }
                Picasso.with(getActivity()).load(emojiImagePath).into(setEmojiTarget);
            }
        }
    }

    private void onIncentivized() {
        // All three buttons stay disabled until the ad completes, which blocks a second
        // resurrection or a continue while the ad is playing.
        toggleButtonsForAd(false);
        IncentiveCongratsDialog dialog = new IncentiveCongratsDialog();
        dialog.onIncentivized("dms_resurrection", new IncentiveCongratsDialog.IncentiveDialogListener() {
            @Override
            public void onAdShowComplete() {
                // The resurrection is marked as ad-funded, and the resurrect count behind the ad
                // cap is incremented.
                MasterGameManager.resurrectGame(game, true);
                IncentivizedAdViewHistory.getHistory().incrementDmsResurrectCount();
                toggleButtonsForAd(true);
                DmsEogoView.this.hide();
            }

            @Override
            public void onReward(boolean success) {
            }
        });
    }

    private boolean towerBeaten() {
        // The last indexes are the tier count minus one and the last tier's challenge count minus
        // one. For example, 3 tiers with 5 challenges in the last tier give tier 2, challenge 4.
        final int highestTierIndex = towerController.getTowerDto().getTiers().size() - 1;
        final int highestMasterChallengeIndex = towerController.getTowerDto().getTier(highestTierIndex).getMasterChallenges().size() - 1;
        TowerStatus currentStatus;
        // After a win has been applied, the live status has already advanced, so the status from
        // before the win is the one that shows which challenge was just played.
        if(oldStatus != null) {
            currentStatus = oldStatus;
        }
        else{
            currentStatus = towerController.getTowerStatus();
        }
        return (currentStatus.getTierIndex() == highestTierIndex) && (currentStatus.getMasterChallengeIndex() == highestMasterChallengeIndex) && game.getStatus() == 4;
    }

    private void toggleButtonsForAd(boolean canClick) {
        continueButton.setEnabled(canClick);
        dmsResurrectButton.setEnabled(canClick);
        incentivized.setEnabled(canClick);
    }

    protected void showTower() {
        Intents.Builder builder = new Intents.Builder("diceMasterTower.VIEW");
        builder.add("DMS_TOWER_ID", game.getTowerId());
        // CLEAR_TOP with SINGLE_TOP brings back a tower activity already in the back stack instead
        // of stacking a new one. On phones, the activity hosting the overlay is then finished.
        startActivity(builder.toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));

        if (!Config.isLargeTablet() && getActivity() != null) {
            getActivity().finish();
        }
    }
}
