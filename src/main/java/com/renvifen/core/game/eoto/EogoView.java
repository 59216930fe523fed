/*
 * Shows the end-of-game overlay for a finished dice game and animates it in over the game screen.
 * show() stores the game and fills the result text, names, scores and avatars. It then switches
 * the middle area between the normal layout, the tower (DMS) layout or its final-boss variant, and
 * the ranked reward and progress panels, and runs a staggered entry animation once the view has a
 * width. onTurnPosted() later plays the trophy streak animation for non-ranked games, which needs
 * halfWidth from layout. The rematch, dismiss, stats and resurrect buttons start activities,
 * create a new game or spend currency, and most of them call hide() to fade the overlay out.
 */
package com.renvifen.core.game.eoto;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.squareup.picasso.Picasso;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.biggestwinner.BiggestWinner;
import com.renvifen.core.biggestwinner.models.Prize;
import com.renvifen.core.biggestwinner.views.BiggestWinnerEOGOView;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.content.api.v4.ContentDto;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerPositionDto;
import com.renvifen.core.dicemaster.api.models.TowerReward;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.eogo.views.DmsEogoView;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.game.manager.interfaces.LoadGameListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.rankedplay.RankedPlayManager;
import com.renvifen.core.rankedplay.fragments.RankedPlayHubFragment;
import com.renvifen.core.rankedplay.models.Level;
import com.renvifen.core.rankedplay.models.Rank;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.store.fragments.StoreFragment;
import com.renvifen.core.util.CommodityIconHelper;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.core.widgets.TrophyCupView;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The overlay consumes every touch, and hide() leaves it GONE between shows; the view fields below
 * are bound once in onFinishInflate and reused for every game shown.
 */
public class EogoView extends LinearLayout {

	private TextView resultText;

	private ViewGroup playerContainer;
	private ViewGroup usernameContainer;
	private ViewGroup opponentContainer;
	private ViewGroup trophyView;

	private TextView usernameView;
	private TextView opponentUsernameView;
	private ImageView avatarView;
	private TextView scoreView;

	private ImageView opponentAvatarView;
	private TextView opponentScoreView;

	private ViewGroup trophyViewLeft;
	private TrophyCupView trophyCupView;
	private AnimatedBannerTextView trophyBadge;

	private ViewGroup diamondContainer;
	private ViewGroup diamondsViewLeft;
	private ViewGroup diamondsViewRight;
	private TextView rewardTextViewRight;
	private TextView rewardTextViewLeft;
	private View prizeInfoTextView;

	private ViewGroup rankedProgressContainer;
	private TextView progressView;
	private ProgressBar progressBar;
	private ImageView tierBadge;

	private View middleContainer;
	private View middleContainerDms;
	private View middleContainerDmsFinalBoss;
	
	private View divider;

	private Button statsButton;
	private Button rematchButton;
	private ImageButton dismissButton;
	/**
	 * Set by show() and cleared when the entry animation ends, so a second show() while the
	 * overlay is still animating in is ignored.
	 */
	boolean animating;

	private BiggestWinnerEOGOView biggestWinnerContainer;

	/**
	 * Half of the measured width in pixels, set from onSizeChanged or the layout listeners; it
	 * stays 0 until the view has a positive width, and it is the distance the trophy moves from
	 * one side to the other.
	 */
	private int halfWidth = 0;

	/**
	 * Starts as an empty set so onTurnPosted can call isRunning() before any trophy animation has
	 * been built; animateTrophy replaces it each time.
	 */
	private AnimatorSet trophyViewAnimator = new AnimatorSet();

	private DmsEogoView dmsView;
	private TextView dmsResultView;
	private TextView dmsConsequenceView;
	private CostButton dmsResurrectButton;

	/**
	 * The game last passed to show(); the click listeners and the trophy tests read it, so they
	 * rely on show() having run first.
	 */
	DiceGame game;

	private TextView opponentDmsNameView;
	private TextView dmsUserNameFinalBossView;
	private ImageView dmsAvatarFinalBoss;
	private ImageView dmsPlayerAvatarFainalBoss;
	private ImageView dmsVanityFrameUnlockedView;
	private ImageView dmsVanityDieUnlockedView;
	private View dmsFinalBossCongratsText;

	public EogoView(Context context) {
		super(context);
	}

	public EogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// Only a positive width updates halfWidth, so a zero width never overwrites an earlier
		// value; for example, a 1080-pixel-wide view gives 540.
		if (w > 0) halfWidth = w / 2;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		resultText = (TextView) findViewById(R.id.resultText);

		playerContainer = (ViewGroup) findViewById(R.id.playerContainer);
		usernameContainer = (ViewGroup) findViewById(R.id.usernameContainer);
		opponentContainer = (ViewGroup) findViewById(R.id.opponentContainer);
		diamondContainer = (ViewGroup) findViewById(R.id.diamond_container);
		trophyView = (ViewGroup) findViewById(R.id.trophyView);

		// Child views are looked up inside their containers, so each id is resolved within that
		// container's subtree.
		usernameView = (TextView) usernameContainer.findViewById(R.id.username);
		opponentUsernameView = (TextView) usernameContainer.findViewById(R.id.opponentUsername);
		avatarView = (ImageView) playerContainer.findViewById(R.id.avatar);
		scoreView = (TextView) playerContainer.findViewById(R.id.score);

		opponentAvatarView = (ImageView) opponentContainer.findViewById(R.id.opponentAvatar);
		opponentScoreView = (TextView) opponentContainer.findViewById(R.id.opponentScore);

		trophyViewLeft = (ViewGroup) trophyView.findViewById(R.id.trophyViewLeft);
		trophyCupView = (TrophyCupView) trophyView.findViewById(R.id.trophyCup);
		trophyBadge = (AnimatedBannerTextView) trophyView.findViewById(R.id.trophyBadge);

		rematchButton = (Button) findViewById(R.id.rematchButton);
		dismissButton = (ImageButton) findViewById(R.id.dismissButton);
		statsButton = (Button) findViewById(R.id.stats_button);

		divider = (View) findViewById(R.id.divider);
		biggestWinnerContainer = (BiggestWinnerEOGOView) findViewById(R.id.biggestWinnerContainer);
		middleContainer = findViewById(R.id.middle_container);
		middleContainerDms = findViewById(R.id.middle_container_dms);
		middleContainerDmsFinalBoss = findViewById(R.id.middle_container_dms_final_boss);
		dmsView = (DmsEogoView) findViewById(R.id.dms_view);
		dmsResultView = (TextView) findViewById(R.id.dms_result_text);
		dmsConsequenceView = (TextView) findViewById(R.id.dms_consequence_text);
		dmsResurrectButton = (CostButton) findViewById(R.id.dms_resurrect);

		diamondsViewLeft = (ViewGroup) diamondContainer.findViewById(R.id.diamond_view_left);
		diamondsViewRight = (ViewGroup) diamondContainer.findViewById(R.id.diamond_view_right);
		rewardTextViewLeft = (TextView) diamondsViewLeft.findViewById(R.id.rewards_left);
		rewardTextViewRight = (TextView) diamondsViewRight.findViewById(R.id.rewards_right);
		prizeInfoTextView = findViewById(R.id.eogPrizeInfo);

		rankedProgressContainer = (ViewGroup) findViewById(R.id.ranked_progress_container);
		progressView = (TextView) rankedProgressContainer.findViewById(R.id.progress_text);
		progressBar = (ProgressBar) rankedProgressContainer.findViewById(R.id.ranked_progress_bar);
		tierBadge = (ImageView) rankedProgressContainer.findViewById(R.id.tier_badge);
		// The ranked progress row starts hidden; setForRanked shows it only for ranked games with
		// an active season.
		rankedProgressContainer.setVisibility(GONE);

		opponentDmsNameView = (TextView) middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_opponent_name);
		dmsUserNameFinalBossView = (TextView) middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_user_text);
		dmsAvatarFinalBoss = (ImageView) middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_opponent_avatar);
		dmsPlayerAvatarFainalBoss = (ImageView) middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_user_avatar);
		dmsVanityFrameUnlockedView = (ImageView) middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_unlocked_vanity_frame);
		dmsVanityDieUnlockedView = (ImageView) middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_unlocked_vanity_die);
		dmsFinalBossCongratsText = middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_unlocked_text);

		// Listeners are skipped in the layout editor preview, where isInEditMode() is true and
		// there is no game to act on.
		if (!isInEditMode()) {
			rematchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For a tower (DMS) game this button reads continue, set in setForDms, and
					// goes back to the tower screen instead of starting a new game.
					if (game.isDms()) {
						hide();
						if (game.getStatus() != 4) {
							// not won: apply the pending tower status before leaving
							DiceMasterManager dmm = DiceMasterManager.getInstance();
							dmm.getTower(game.getTowerId()).setStatus(dmm.getTower(game.getTowerId()).getPendingStatus());
						}
						// CLEAR_TOP together with SINGLE_TOP brings an existing tower activity
						// back to the front and clears what sits above it, rather than stacking a
						// new copy.
						startActivity(new Intents.Builder("diceMasterTower.VIEW")
								.add("DMS_TOWER_ID", game.getTowerId())
								.toIntent()
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
						// On phones the hosting activity is also finished; on large tablets it
						// stays open, in line with show() and hide(), which only toggle the action
						// bar on phones.
						if (!Config.isLargeTablet()) {
							getActivity().finish();
						}

					} else {
						rematch(game.getOpponentUserId());
					}
				}
			});

			dismissButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					hide();
				}
			});

			// Consuming every touch keeps taps from reaching the game screen underneath while the
			// overlay is showing.
			setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return true;
				}
			});
		}
	}

	/**
	 * Returns the view's context when it is an Activity, otherwise null; callers such as
	 * startActivity and showSpinner skip their work on null.
	 */
	private Activity getActivity() {
		Context context = getContext();
		return (Activity) (context != null && context instanceof Activity ? context : null);
	}

	/**
	 * Same check narrowed to BaseActivity, which provides the action bar toggling used by show()
	 * and hide().
	 */
	BaseActivity getBaseActivity() {
		Activity activity = getActivity();
		return (BaseActivity) (activity != null && activity instanceof BaseActivity ? activity : null);
	}

	/**
	 * The entry animation needs a laid-out view. If the width is still 0, a one-shot global layout
	 * listener waits for the first positive width, records halfWidth and removes itself before
	 * animating, so the animation starts only once. The 600 ms is the start delay for the whole
	 * set.
	 */
	private void animateViews() {
		if (getWidth() > 0) {
			animateIn(600);
		} else {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (getWidth() > 0) {
						halfWidth = getWidth() / 2;
						Utils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
						animateIn(600);
					}
				}
			});
		}
	}

	/**
	 * Ignored while a previous show is still animating in. setGame fills every view first. The
	 * view is then made INVISIBLE, so it takes part in layout and gets a width without being
	 * drawn, and animateIn makes it VISIBLE when its animator set starts.
	 */
	public void show(final DiceGame game) {
		if (!animating) {
			animating = true;
			setGame(game);
			// The biggest winner panel is filled 600 ms later, the same delay animateViews gives
			// the entry animation.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					biggestWinnerContainer.set(BiggestWinner.getCurrentSeason(), game);
				}
			}, 600);
			setVisibility(INVISIBLE);
			animateViews();
			if (!Config.isLargeTablet()) {
				// On phones without a BaseActivity host the method returns here, so
				// InventoryManager.update() is not reached in that case.
				if (getBaseActivity() == null) return;
				getBaseActivity().showActionBar(false);
			}
			InventoryManager.update();
		}
	}

	/**
	 * Fades the overlay out over the animator's default duration. Only at the end is it set GONE
	 * and its alpha put back to 1, so the next show() starts opaque. Calling it while already GONE
	 * does nothing.
	 */
	public void hide() {
		if (getVisibility() != View.GONE) {
			Animator animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
			animator.addListener(new EmptyAnimatorListener() {
				@Override
				public void onAnimationEnd(Animator animation) {
					setVisibility(GONE);
					setAlpha(1f);
					if (!Config.isLargeTablet() && getBaseActivity() != null) {
						getBaseActivity().showActionBar(true);
					}
				}
			});
			animator.start();
		}
	}

	/**
	 * me is player 1 when player 1's user id matches the stored user id, otherwise player 2;
	 * opponent is whichever player object is not me, compared by reference.
	 */
	private void setGame(DiceGame game) {
		this.game = game;
		DicePlayer me = game.getPlayer1().getUserId() == Preferences.getInstance().getUserId() ? game.getPlayer1() : game.getPlayer2();
		DicePlayer opponent = game.getPlayer1() == me ? game.getPlayer2() : game.getPlayer1();

		// The score goes to the leaderboard even when the game has no game-over date; the views
		// below are filled only when it has one.
		sendToGoogleLeaderboard(me.getScore());

		if (game.getGameOverDate() != null) {
			setResultText(game, me, opponent);

			usernameView.setText(me.getDisplayName());
			opponentUsernameView.setText(opponent.getDisplayName());
			scoreView.setText(me.getScore() + "");
			opponentScoreView.setText(opponent.getScore() + "");
			avatarView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).withPlayer(me).build());
			opponentAvatarView.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).withPlayer(opponent).build());

			// setResultText runs first so setForDms can replace the rematch label with continue
			// for tower games. setForRanked runs last so its trophy hiding takes effect for ranked
			// games.
			setForDms(game);

			setForRanked(game);
		}
	}

	/**
	 * Swaps the middle section for tower games. Both DMS containers are made visible here, and the
	 * setup method chosen below hides the one that does not apply. For other games the trophy view
	 * keeps whatever visibility it already had.
	 */
	private void setForDms(DiceGame game) {
        if(game.isDms()) {
            rematchButton.setText(com.cydero.ads.R.string.continue_str);
	        rematchButton.setBackgroundResource(R.drawable.selector_widget_button_roll);
        }

		middleContainer.setVisibility(game.isDms() ? View.GONE : View.VISIBLE);
		middleContainerDms.setVisibility(game.isDms() ? View.VISIBLE : View.GONE);
		middleContainerDmsFinalBoss.setVisibility(game.isDms() ? View.VISIBLE : View.GONE);
		trophyView.setVisibility(game.isDms() ? View.GONE : trophyView.getVisibility());

		DiceMasterManager dmm = DiceMasterManager.getInstance();
		if(game.isDms() && dmm.hasFetchedTowers()) {
			//check to see if they beat the final boss
			int highestPossibleTierIndex = dmm.getTower(game.getTowerId()).getTowerDto().getTiers().size() - 1;
			int highestPossibleMasterChallengeIndex = dmm.getTower(game.getTowerId()).getTowerDto().getTier(highestPossibleTierIndex).getMasterChallenges().size() - 1;
			TowerStatus towerStatus = dmm.getTower(game.getTowerId()).getTowerStatus();
			if (towerStatus.getTierIndex() == highestPossibleTierIndex
					&& towerStatus.getMasterChallengeIndex() == highestPossibleMasterChallengeIndex
					&& game.getStatus() == 4) {
				//beat the final boss
				setupDmsMiddleFinalBossBeaten(dmm);
			} else {
				//Didn't beat the final boss
				setupDmsMiddle(dmm);
			}
		}
	}

	/**
	 * Fills the regular tower result: the tower graphic, the result line, and either the
	 * next-entry consequence text or the resurrect offer.
	 */
	private void setupDmsMiddle(DiceMasterManager dmm) {
		middleContainerDmsFinalBoss.setVisibility(View.GONE);

		TowerPositionDto positionDto;
		if (game.getWinningPlayerId() == Preferences.getInstance().getUserId()) {
			positionDto = game.getWinPosition();
		} else {
			positionDto = game.getLossPosition();
		}
		// dmsView gets the tower status as it stood before this method applies the pending status
		// for a won game. It also gets the position this result leads to, chosen by whether the
		// device user is the winner.
		dmsView.set(dmm.getTower(game.getTowerId()).getTowerDto(), dmm.getTower(game.getTowerId()).getTowerStatus(), positionDto);

		int status = game.getStatus();
		// Declared final so the resurrect click listener below can read it when tapped.
		final TowerStatus towerPendingStatus = dmm.getTower(game.getTowerId()).getPendingStatus();
		// a won game applies the pending tower status right away
		if (status == 4) {
			dmm.getTower(game.getTowerId()).setStatus(towerPendingStatus);
		}

		// With no entry start time the consequence text is left as it was; otherwise the formatted
		// time is put into each phrase's time placeholder in bold.
		if (towerPendingStatus.getEntryStartTime() != null) {
			CharSequence timeSequence = DateUtils.formatDateTime(com.renvifen.core.Application.getContext(),
					towerPendingStatus.getEntryStartTime().getTime(),
					DateUtils.FORMAT_SHOW_TIME);
			// An entry time on a later calendar day than today counts as tomorrow, for example
			// entry on the 15th and today the 14th.
			boolean isTomorrow = !DateUtils.isToday(towerPendingStatus.getEntryStartTime().getTime())
					&& towerPendingStatus.getEntryStartTime().getTime() > System.currentTimeMillis();
			CharSequence consequence;
			// Status 4 picks the won phrases, 9 the lost phrase, and any other status the tied
			// phrase; only the won case has a separate tomorrow wording.
			if (status == 4) {
				consequence = Res.phrase(isTomorrow ? R.string.fragment_dms_eogo_won_consequence_tomorrow : R.string.fragment_dms_eogo_won_consequence)
						.putOptional("time", Res.spanString(timeSequence, new StyleSpan(Typeface.BOLD)))
						.format();
			} else if (status == 9) {
				consequence = Res.phrase(R.string.fragment_dms_eogo_lost_consequence)
						.putOptional("time", Res.spanString(timeSequence, new StyleSpan(Typeface.BOLD)))
						.format();
			} else {
				consequence = Res.phrase(R.string.fragment_dms_eogo_tied_consequence)
						.putOptional("time", Res.spanString(timeSequence, new StyleSpan(Typeface.BOLD)))
						.format();
			}
			dmsConsequenceView.setText(consequence);
		}

		// When the pending status offers a resurrection, the result line asks to resurrect, the
		// consequence text is hidden, and the rematch button gets the lose-progress label, so the
		// player chooses between paying and moving on.
		if (towerPendingStatus.resurrectionAvailable()) {
			dmsResultView.setText(R.string.fragment_dms_eogo_resurrect_result);
			dmsConsequenceView.setVisibility(View.GONE);
			dmsResurrectButton.setVisibility(View.VISIBLE);
			rematchButton.setText(R.string.fragment_dms_expiry_lose_progress);

			dmsResurrectButton.setCost(R.string.fragment_dms_rewind_fresh_start_colon_x,
					towerPendingStatus.resurrectionCostKey(),
					towerPendingStatus.resurrectionCost(), false);

			// Tapping tries to spend the resurrection cost. navigateToStore, when called, opens
			// the store's tab at pageIndex 1 with its action bar hidden. onCommodityAvailable
			// hides the overlay, debits the cost locally, and asks the game manager to resurrect
			// this game.
			dmsResurrectButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InventoryManager.spendCommodityIfAvailable(towerPendingStatus.resurrectionCostKey(), towerPendingStatus.resurrectionCost(),
							getActivity(), Enums.IapContext.DMS_REWIND, new InventoryManager.SpendListener() {
						@Override
						protected void navigateToStore(Activity activity) {
							EogoView.this.startActivity(new Intents.Builder("store.tabbed.VIEW")
									.add(StoreFragment.HIDE_ACTION_BAR, true)
									.toIntent()
									.putExtra("pageIndex", 1));
						}

						@Override
						public void onCommodityAvailable(CommodityKey commodityKey, int cost) {
							hide();
							debitLocally(commodityKey, cost);
							MasterGameManager.resurrectGame(game);
						}
					});
				}
			});
		} else {
			// Without a resurrection, the result line uses the same status mapping as the
			// consequence text: 4 won, 9 lost, otherwise tied.
			int resultStringId;
			if (status == 4) {
				resultStringId = R.string.fragment_dms_eogo_won_result;
			} else if (status == 9) {
				resultStringId = R.string.fragment_dms_eogo_lost_result;
			} else {
				resultStringId = R.string.fragment_dms_eogo_tied_result;
			}
			dmsResultView.setText(resultStringId);
			dmsResurrectButton.setVisibility(View.GONE);
			dmsConsequenceView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fills the final-boss layout with the master's name and tier avatar, the player's avatar, and
	 * thumbnails of any vanity frame or die that this completion unlocks.
	 */
	private void setupDmsMiddleFinalBossBeaten(DiceMasterManager dmm) {
		middleContainerDms.setVisibility(View.GONE);
		trophyView.setVisibility(View.GONE);

		int status = game.getStatus();
		final TowerStatus towerPendingStatus = dmm.getTower(game.getTowerId()).getPendingStatus();
		// a won game applies the pending tower status right away
		if (status == 4) {
			dmm.getTower(game.getTowerId()).setStatus(towerPendingStatus);
		}

		opponentDmsNameView.setText(dmm.getTower(game.getTowerId()).getCurrentMaster().getName());
		dmsUserNameFinalBossView.setText(game.getDevicePlayer().getName());
		dmsAvatarFinalBoss.setImageDrawable(new MasterAvatarDrawable.Builder(getContext())
				.withTier(dmm.getTower(game.getTowerId()).getCurrentTier(), dmm.getTower(game.getTowerId()).getLevelForCurrentMaster())
				.largeTierBanner()
				.withMaster(dmm.getTower(game.getTowerId()).getCurrentMaster())
				.build());

		VanityItem frameItem = VanityItemManager.getInstance().getEquippedVanityItem(VanityDomain.VanityFrames);
		if (frameItem == null) {
			frameItem = VanityItem.DEFAULT_FRAME;
		}
		dmsPlayerAvatarFainalBoss.setImageDrawable(new AvatarDrawable.Builder(getContext(), true).withGame(game).build());

		// The spacer between the two thumbnails is shown only when one of frame and die becomes
		// visible while the other already is.
		View space =  middleContainerDmsFinalBoss.findViewById(R.id.dms_final_boss_vanity_items_space);

		// Only tower rewards whose completion count equals the tower's current completion count
		// are shown; for example, with a count of 1, the reward listed for count 1 supplies the
		// frame.
		for (TowerReward towerReward : dmm.getTower(game.getTowerId()).getTowerDto().getTowerRewards()) {
			if (towerReward.getCompletionCount() == dmm.getTower(game.getTowerId()).getTowerStatus().getTowerCompletionCount()) {
				for (Prize prize : towerReward.getRewards()) {
					if (prize.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityFrames)) {
						if (dmsVanityDieUnlockedView.getVisibility() == View.VISIBLE) {
							space.setVisibility(View.VISIBLE);
						}
						dmsVanityFrameUnlockedView.setVisibility(View.VISIBLE);
						//Vanity frame reward
						ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, prize.getCommodityKey());
						if (contentDto != null) {
							// Loads the largest available thumbnail: large, else medium, else
							// small.
							String url;
							if (contentDto.getThumbnailLargeUrl() != null) {
								url = contentDto.getThumbnailLargeUrl();
							} else if (contentDto.getThumbnailMediumUrl() != null) {
								url = contentDto.getThumbnailMediumUrl();
							} else {
								url = contentDto.getThumbnailSmallUrl();
							}
							Picasso.with(getContext()).load(url).into(dmsVanityFrameUnlockedView);
						}
					}
				}
			}
		}

		// Die rewards come from the current tier's rewards rather than the tower rewards, and
		// their content is looked up by getCommodityKeyNoHack.
		for (Prize tierReward : dmm.getTower(game.getTowerId()).getCurrentTier().getRewards()) {
			if (tierReward.getCommodityCategoryKey().equals(CommodityCategoryKey.VanityDice)) {
				if (dmsVanityFrameUnlockedView.getVisibility() == View.VISIBLE) {
					space.setVisibility(View.VISIBLE);
				}
				dmsVanityDieUnlockedView.setVisibility(View.VISIBLE);
				ContentDto contentDto = Content.getContentDto(ContentType.VanityItems, tierReward.getCommodityKeyNoHack());
				if (contentDto != null) {
					String url;
					if (contentDto.getThumbnailLargeUrl() != null) {
						url = contentDto.getThumbnailLargeUrl();
					} else if (contentDto.getThumbnailMediumUrl() != null) {
						url = contentDto.getThumbnailMediumUrl();
					} else {
						url = contentDto.getThumbnailSmallUrl();
					}
					Picasso.with(getContext()).load(url).into(dmsVanityDieUnlockedView);
				}
			}
		}
		// If neither a frame nor a die was shown, the congratulations text is hidden as well, so
		// it never appears without an item.
		if (dmsVanityFrameUnlockedView.getVisibility() == View.GONE
				&& dmsVanityDieUnlockedView.getVisibility() == View.GONE) {
			dmsFinalBossCongratsText.setVisibility(View.GONE);
		}
	}

	/**
	 * Ranked games replace the trophy with the reward panels and show season progress. Other games
	 * hide the reward panel and keep the progress row INVISIBLE.
	 */
	private void setForRanked(DiceGame game) {
		if (game.isRanked()) {
			trophyView.setVisibility(View.GONE);
			diamondContainer.setVisibility(View.VISIBLE);
			// Both reward sides start INVISIBLE, keeping their layout space, and setRankedTied or
			// setRankedPlayerWinner reveals one or both.
			diamondsViewLeft.setVisibility(INVISIBLE);
			diamondsViewRight.setVisibility(INVISIBLE);

			Prize winRewardPrize = null;

			// The prize is the first win reward of the winning side's ante rewards: the creator's
			// when player 1 won, player 2's otherwise. It stays null if those rewards are absent.
			if (game.getPlayer1Id() == game.getWinningPlayerId()) {
				if (game.getPlayerCreatedRankedPlayAnteRewards() != null) {
					winRewardPrize = game.getPlayerCreatedRankedPlayAnteRewards().getWinRewards().get(0);
				}
			} else {
				if (game.getPlayer2RankedPlayAnteRewards() != null) {
					winRewardPrize = game.getPlayer2RankedPlayAnteRewards().getWinRewards().get(0);
				}
			}

			// Status 5 is handled as a tie and shows both antes; any other status credits the
			// winner. The boolean passed on is true when the device user is the winner.
			if (game.getStatus() == 5) {
				setRankedTied();
			} else {
				setRankedPlayerWinner(game.getWinningPlayerId() == game.getDevicePlayer().getUserId(), winRewardPrize);
			}
			final SeasonWrapper season = RankedPlayManager.getInstance().getActiveSeason();
			if (season != null && season.getSeason() != null) {
				rankedProgressContainer.setVisibility(VISIBLE);
				final Rank rank = season.getPlayer().getRank();
				final int wins = rank.getWins();
				final int[] tierAndLevel = season.getSeason().getTierAndLevel(rank);
				final int[] nextTierAndLevel = season.getSeason().getNextTierAndLevel(rank);
				final Level currentLevel = season.getSeason().getLevel(tierAndLevel);
				final Level nextLevel = season.getSeason().getLevel(nextTierAndLevel);
				// Wins earned inside the current level: for example, 14 total wins with the
				// current level's threshold at 10 gives 4.
				final int currentLevelWins = wins - (currentLevel.getThresholdRewards().getThreshold().getWins());

				// At the last level there is no next level to progress toward, so the bar is shown
				// full (1 of 1) with no text and the current tier's badge.
				if (null == nextTierAndLevel ||
						nextLevel == null) {
					progressView.setText("");
					progressBar.setMax(1);
					progressBar.setProgress(1);
					tierBadge.setImageResource(Season.getIconResId(tierAndLevel[0],
							tierAndLevel[1]));

				} else {
					// Wins needed to go from this level to the next: with thresholds 10 and 25
					// that is 15, so 14 wins shows 4/15, a bar with max 15 and progress 4, and the
					// next level's badge.
					final int nextLevelWins = nextLevel.getThresholdRewards()
							.getThreshold().getWins() -
							currentLevel.getThresholdRewards().getThreshold()
									.getWins();
					progressView.setText(String.format("%d/%d",
							currentLevelWins, nextLevelWins));
					progressBar.setMax(nextLevelWins);
					progressBar.setProgress(currentLevelWins);
					tierBadge.setImageResource(Season.getIconResId(nextTierAndLevel[0], nextTierAndLevel[1]));
				}

				progressView.setTextColor(Res.getColor(R.color.theme_white));
			}
		} else {
			diamondContainer.setVisibility(View.GONE);
			rankedProgressContainer.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Shows each side's ante. The left side gets the device player's ante, which is the creator's
	 * when the device user is player 1 and player 2's otherwise, and the right side gets the other
	 * one.
	 */
	private void setRankedTied() {
		diamondsViewLeft.setVisibility(View.VISIBLE);
		diamondsViewRight.setVisibility(View.VISIBLE);
		rewardTextViewLeft.setText(CommodityIconHelper.getCommoditySequence(game.getPlayer1Id()
				== game.getDevicePlayer().getUserId() ? game.getPlayerCreatedRankedPlayAnteRewards().getAnteCost() : game.getPlayer2RankedPlayAnteRewards().getAnteCost()));
		rewardTextViewRight.setText(CommodityIconHelper.getCommoditySequence(game.getPlayer1Id()
				!= game.getDevicePlayer().getUserId() ? game.getPlayerCreatedRankedPlayAnteRewards().getAnteCost() : game.getPlayer2RankedPlayAnteRewards().getAnteCost()));
	}

	/**
	 * setForRanked fills isPlayer1 with whether the device user won. True puts the plus-reward
	 * text on the left, false puts it on the right, and the other side stays INVISIBLE. A null
	 * prize leaves just the plus sign.
	 */
	private void setRankedPlayerWinner(boolean isPlayer1, Prize rewardPrize) {

		diamondsViewLeft.setVisibility(isPlayer1 ? View.VISIBLE : INVISIBLE);
		diamondsViewRight.setVisibility(isPlayer1 ? INVISIBLE : View.VISIBLE);
		SpannableStringBuilder spannableBuilder = new SpannableStringBuilder("+ ");
		if (rewardPrize != null) {
			spannableBuilder.append(CommodityIconHelper.getCommoditySequence(rewardPrize));
		}

		rewardTextViewLeft.setVisibility(isPlayer1 ? View.VISIBLE : INVISIBLE);
		rewardTextViewRight.setVisibility(isPlayer1 ? INVISIBLE : View.VISIBLE);

		if (isPlayer1) {
			rewardTextViewLeft.setText(spannableBuilder);
		} else {
			rewardTextViewRight.setText(spannableBuilder);
		}

		prizeInfoTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Picks the headline: win, forfeit when the opponent won and a resigning player is set, loss,
	 * or, with neither player winning, a decline message or a tie. declined is true when the game
	 * was never accepted and the device player is player 2; an unaccepted game where the device
	 * user is player 1 instead shows that the opponent declined.
	 */
	private void setResultText(DiceGame game, DicePlayer me, DicePlayer opponent) {

		boolean declined = !game.isGameAccepted() && me == game.getPlayer2();
		if (game.getWinningPlayerId() == me.getUserId()) {
			resultText.setText(R.string.eogo_you_won);
		} else if (game.getWinningPlayerId() == opponent.getUserId()) {
			// Any resigning player id other than -1 counts as a forfeit here.
			if (game.getResigningPlayerId() != -1) {
				resultText.setText(R.string.eogo_you_forfeited);
			} else {
				resultText.setText(R.string.eogo_you_lost);
			}

		} else {
			if (!game.isGameAccepted()) {
				if (declined) {
					resultText.setText(Res.phrase(R.string.eogo_you_declined).put("name", opponent.getDisplayName()).format());
				} else {
					resultText.setText(Res.phrase(R.string.eogo_x_declined).put("name", opponent.getDisplayName()).format());
				}
			} else {
				resultText.setText(R.string.eogo_you_tied);
			}
		}

		// Ranked games get a stats button and a two-part rematch label. Other games hide stats and
		// restore the plain label, so a reused view does not keep an earlier game's state.
		if (game.isRanked()) {
			statsButton.setVisibility(View.VISIBLE);
			statsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					// The hub is opened with the active season's key when there is one; CLEAR_TOP
					// reuses an existing hub activity in the back stack rather than stacking
					// another.
					Intents.Builder builder = new Intents.Builder("rankedPlayHub.VIEW");
					SeasonWrapper seasonWrapper = RankedPlayManager.getInstance().getActiveSeason();
					if (seasonWrapper != null) {
						builder.add(RankedPlayHubFragment.KEY, seasonWrapper.getSeason().getSeasonKey());
					}
					Intent intent = builder.toIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});

			TextAppearanceSpan appearanceSpan = new TextAppearanceSpan(getActivity(),
					R.style.RematchButtonAppearance);

			// The style runs from the first line break of the label to its end, so only the text
			// after the break is restyled.
			final String rematchString = Res.getString(R.string.rematch_non_dice_duel);
			final SpannableString rematchText = new SpannableString(rematchString);
			final int startSpanPos = rematchString.indexOf('\n');
			rematchText.setSpan(appearanceSpan, startSpanPos, rematchText.length(), 0x11);

			rematchButton.setText(rematchText);
		} else {
			statsButton.setVisibility(View.GONE);
			rematchButton.setText(R.string.rematch);
		}
	}

	/**
	 * Same wait-for-width pattern as animateViews: the trophy transfer moves by halfWidth, so that
	 * value must be known before the animators are built.
	 */
	private void waitForUiAndAnimate(final PVPStatsGetResponse pvpStatistics, final int delay) {
		if (getWidth() > 0) {
			animateTrophy(pvpStatistics, delay);
		} else {
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (getWidth() > 0) {
						halfWidth = getWidth() / 2;
						Utils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
						animateTrophy(pvpStatistics, delay);
					}
				}
			});
		}
	}

	/**
	 * Cup and badge are hidden first so the appear sequence can fade the cup in and slide the
	 * badge in. The delay set here replaces the 750 that getTrophyAppearAnimator set as the set's
	 * own start delay.
	 */
	private void animateTrophy(PVPStatsGetResponse pvpStatistics, int delay) {
		trophyCupView.setAlpha(0.0f);
		trophyBadge.setVisibility(View.INVISIBLE);

		trophyViewAnimator = getTrophyAppearAnimator(pvpStatistics, 750);
		trophyViewAnimator.setStartDelay(delay);
		trophyViewAnimator.start();
	}

	/**
	 * Called with the streak stats after a turn is posted. Ranked games, null stats and a trophy
	 * animation that is already running are ignored, so repeat calls do not restart it.
	 */
	public void onTurnPosted(PVPStatsGetResponse pvpStatistics, int delay) {
		if (!game.isRanked() && pvpStatistics != null && !trophyViewAnimator.isRunning()) {
			trophyView.setVisibility(View.VISIBLE);
			waitForUiAndAnimate(pvpStatistics, delay);
		}
	}

	/**
	 * Staggers the pieces in 100 ms steps after the set's own delay. With delay 600, the avatars
	 * start at 700 ms, names at 800, scores at 900, the result at 1000, and the buttons and ranked
	 * panels at 1100, each running 500 ms, so everything settles by 1600 ms; the divider has no
	 * child delay and grows from 600 ms.
	 */
	private void animateIn(int delay) {
		int delay1 = 100;
		int delay2 = delay1 + 100;
		int delay3 = delay2 + 100;
		int delay4 = delay3 + 100;
		int delay5 = delay4 + 100;

		// Players slide in from opposite sides: the device player's views start 200dp to the right
		// and the opponent's 200dp to the left. The buttons and result text are also pre-offset
		// but animate from a 50-pixel offset.
		int translation = Utils.pixelsFromDp(200.0f);

		divider.setScaleY(0f);

		avatarView.setTranslationX(translation);
		usernameView.setTranslationX(translation);
		scoreView.setTranslationX(translation);

		opponentAvatarView.setTranslationX(-translation);
		opponentUsernameView.setTranslationX(-translation);

		usernameView.setAlpha(0.0f);
		opponentUsernameView.setAlpha(0.0f);
		opponentScoreView.setTranslationX(-translation);

		rematchButton.setTranslationY(translation);
		statsButton.setTranslationY(translation);

		resultText.setTranslationY(-translation);
		resultText.setAlpha(0.0f);

		// Ranked panels only fade in; for non-ranked games they are GONE or INVISIBLE, so their
		// alpha change is not seen.
		diamondContainer.setAlpha(0.0f);
		rankedProgressContainer.setAlpha(0.0f);

		Animator dividerAnimator = ObjectAnimator.ofFloat(divider, View.SCALE_Y, 0f, 1f);

		Animator avatarAnimator = ObjectAnimator.ofFloat(avatarView, View.TRANSLATION_X, translation, 0f);
		Animator opponentAvatarAnimator = ObjectAnimator.ofFloat(opponentAvatarView, View.TRANSLATION_X, -translation, 0f);

		Animator usernameAnimator = ObjectAnimator.ofFloat(usernameView, View.TRANSLATION_X, translation, 0f);
		Animator usernameAlphaAnimator = ObjectAnimator.ofFloat(usernameView, View.ALPHA, 0.0f, 1.0f);
		Animator opponentUsernameAnimator = ObjectAnimator.ofFloat(opponentUsernameView, View.TRANSLATION_X, -translation, 0f);
		Animator opponentUsernameAlphaAnimator = ObjectAnimator.ofFloat(opponentUsernameView, View.ALPHA, 0.0f, 1.0f);

		Animator scoreAnimator = ObjectAnimator.ofFloat(scoreView, View.TRANSLATION_X, translation, 0f);
		Animator opponentScoreAnimator = ObjectAnimator.ofFloat(opponentScoreView, View.TRANSLATION_X, -translation, 0f);

		Animator rankedRewardAnimator = ObjectAnimator.ofFloat(diamondContainer, View.ALPHA, 0.0f, 1.0f);
		Animator rankedProgressAnimator = ObjectAnimator.ofFloat(rankedProgressContainer, View.ALPHA, 0.0f, 1.0f);

		Animator rematchTranslation = ObjectAnimator.ofFloat(rematchButton, View.TRANSLATION_Y, 50.0f, 0.0f);
		Animator rematchAlpha = ObjectAnimator.ofFloat(rematchButton, View.ALPHA, 0.0f, 1.0f);
		rematchTranslation.setInterpolator(new BounceInterpolator());
		AnimatorSet rematchAnimator = new AnimatorSet();
		rematchAnimator.playTogether(rematchTranslation, rematchAlpha);

		Animator statsTranslation = ObjectAnimator.ofFloat(statsButton, View.TRANSLATION_Y, 50.0f, 0.0f);
		Animator statsAlpha = ObjectAnimator.ofFloat(statsButton, View.ALPHA, 0.0f, 1.0f);
		statsTranslation.setInterpolator(new BounceInterpolator());
		AnimatorSet statsAnimator = new AnimatorSet();
		statsAnimator.playTogether(statsTranslation, statsAlpha);

		Animator resultTranslation = ObjectAnimator.ofFloat(resultText, View.TRANSLATION_Y, -50.0f, 0.0f);
		Animator resultAlpha = ObjectAnimator.ofFloat(resultText, View.ALPHA, 0.0f, 1.0f);
		resultTranslation.setInterpolator(new BounceInterpolator());
		AnimatorSet resultAnimator = new AnimatorSet();
		resultAnimator.playTogether(resultTranslation, resultAlpha);

		avatarAnimator.setInterpolator(new DecelerateInterpolator());
		opponentAvatarAnimator.setInterpolator(new DecelerateInterpolator());
		usernameAnimator.setInterpolator(new DecelerateInterpolator());
		usernameAlphaAnimator.setInterpolator(new DecelerateInterpolator());
		opponentUsernameAnimator.setInterpolator(new DecelerateInterpolator());
		opponentUsernameAlphaAnimator.setInterpolator(new DecelerateInterpolator());
		scoreAnimator.setInterpolator(new DecelerateInterpolator());
		opponentScoreAnimator.setInterpolator(new DecelerateInterpolator());
		rankedRewardAnimator.setInterpolator(new DecelerateInterpolator());
		rankedProgressAnimator.setInterpolator(new DecelerateInterpolator());
		dividerAnimator.setDuration(500);
		avatarAnimator.setDuration(500);
		opponentAvatarAnimator.setDuration(500);
		usernameAnimator.setDuration(500);
		usernameAlphaAnimator.setDuration(500);
		opponentUsernameAnimator.setDuration(500);
		opponentUsernameAlphaAnimator.setDuration(500);
		scoreAnimator.setDuration(500);
		opponentScoreAnimator.setDuration(500);
		rematchAnimator.setDuration(500);
		statsAnimator.setDuration(500);
		resultAnimator.setDuration(500);
		rankedRewardAnimator.setDuration(500);
		rankedProgressAnimator.setDuration(500);

		avatarAnimator.setStartDelay(delay1);
		opponentAvatarAnimator.setStartDelay(delay1);

		usernameAnimator.setStartDelay(delay2);
		usernameAlphaAnimator.setStartDelay(delay2);
		opponentUsernameAnimator.setStartDelay(delay2);
		opponentUsernameAlphaAnimator.setStartDelay(delay2);
		scoreAnimator.setStartDelay(delay3);
		opponentScoreAnimator.setStartDelay(delay3);
		resultAnimator.setStartDelay(delay4);
		rematchAnimator.setStartDelay(delay5);
		statsAnimator.setStartDelay(delay5);
		rankedRewardAnimator.setStartDelay(delay5);
		rankedProgressAnimator.setStartDelay(delay5);

		AnimatorSet animatorSet = new AnimatorSet();
		List<Animator> animators = new ArrayList<Animator>();
		animators.add(dividerAnimator);
		animators.add(avatarAnimator);
		animators.add(opponentAvatarAnimator);
		animators.add(usernameAnimator);
		animators.add(usernameAlphaAnimator);
		animators.add(opponentUsernameAnimator);
		animators.add(opponentUsernameAlphaAnimator);
		animators.add(scoreAnimator);
		animators.add(opponentScoreAnimator);
		animators.add(resultAnimator);
		animators.add(rematchAnimator);
		animators.add(statsAnimator);
		animators.add(rankedRewardAnimator);
		animators.add(rankedProgressAnimator);
		animatorSet.playTogether(animators);
		// The view stays INVISIBLE until the set starts, so the starting offsets are never drawn;
		// animating is cleared at the end so show() accepts the next game.
		animatorSet.addListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				setVisibility(VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}
		});
		animatorSet.setStartDelay(delay);
		animatorSet.start();
	}

	/**
	 * Creates a new game against userId and opens it by its id. The spinner is hidden on both
	 * success and failure, and a long toast reports a failed load.
	 */
	private void rematch(long userId) {
		showSpinner();
		GameManager.createGame(userId, Enums.StartContext.PostGameRematch,
				new LoadGameListener() {
					@Override
					public void onGame(String gameId) {
						SpinnerHelper.hideSpinner();

						Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
						gameIntent.add("game.id", gameId);
						startActivity(gameIntent.toIntent());
					}

					@Override
					public void onFailure(FailureReason failureReason) {
						SpinnerHelper.hideSpinner();
						SafeToast.show(R.string.error_game_load, Toast.LENGTH_LONG);
					}
				});
	}

	/**
	 * Starts the intent from the hosting activity; without one the call does nothing.
	 */
	private void startActivity(Intent intent) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.startActivity(intent);
		}
	}

	private void showSpinner() {
		Activity activity = getActivity();
		if (activity != null) {
			SpinnerHelper.showSpinner(activity);
		}
	}

	/**
	 * Only a BaseActivity host can submit the score; other hosts skip it.
	 */
	private void sendToGoogleLeaderboard(int score) {
		Activity activity = getActivity();
		if (activity != null && activity instanceof BaseActivity) {
			((BaseActivity) activity).sendToGoogleLeaderboard(score);
		}
	}

	/**
	 * Builds the sequence: cup fade-in (500 ms), badge slide-in, an optional upgrade, then an
	 * optional transfer. With null stats or an unaccepted game it returns an empty set. A positive
	 * streak places the trophy on the left (offset 0), otherwise on the right (offset halfWidth).
	 */
	private AnimatorSet getTrophyAppearAnimator(final PVPStatsGetResponse pvpStatistics, int delay) {
		AnimatorSet trophyViewStartAnimator = new AnimatorSet();
		if (pvpStatistics != null && game.isGameAccepted()) {
			final boolean leftToRight = pvpStatistics.getWinLossStreak() > 0;

			if (leftToRight) {
				trophyViewLeft.setTranslationX(0.0f);
			} else {
				trophyViewLeft.setTranslationX(halfWidth);
			}

			Animator trophyCupAlpha = ObjectAnimator.ofFloat(trophyCupView, View.ALPHA, 0.0f, 1.0f);
			trophyCupAlpha.setDuration(500);
			trophyCupAlpha.addListener(new EmptyAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					trophyCupView.setTrophy(pvpStatistics.getWinLossStreak());
					trophyViewLeft.setVisibility(View.VISIBLE);
				}
			});

			// An alpha animator from 1 to 1 changes nothing visible; its start callback triggers
			// the badge slide-in at its place in the sequence.
			Animator trophyBadgeTranslator = ObjectAnimator.ofFloat(trophyBadge, View.ALPHA, 1.0f, 1.0f);
			trophyBadgeTranslator.addListener(new EmptyAnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					trophyBadge.animateSlideIn(500);
				}
			});

			List<Animator> startUpgradeTransferAnimation = new ArrayList<Animator>();
			startUpgradeTransferAnimation.add(trophyCupAlpha);
			startUpgradeTransferAnimation.add(trophyBadgeTranslator);

			if (isTrophyUpgrade(pvpStatistics)) {
				startUpgradeTransferAnimation.add(getTrophyUpgradeAnimators(pvpStatistics));
			}

			if (isTrophyTransfer(pvpStatistics)) {
				startUpgradeTransferAnimation.add(getTrophyTransferAnimators(leftToRight));
			}

			trophyViewStartAnimator.playSequentially(startUpgradeTransferAnimation);
			trophyViewStartAnimator.setStartDelay(delay);
		}

		return trophyViewStartAnimator;
	}

	/**
	 * Shrinks the cup to half size in 250 ms, swaps the trophy level at the smallest size, then
	 * grows it back in 250 ms, both with a strong overshoot. For example, a streak of -3 becomes
	 * trophy 4.
	 */
	private AnimatorSet getTrophyUpgradeAnimators(final PVPStatsGetResponse pvpStatistics) {
		AnimatorSet upgradeAnimator = new AnimatorSet();

		Animator trophyUpgradeAnimatorX1 = ObjectAnimator.ofFloat(trophyCupView, View.SCALE_X, 1.0f, 0.5f);
		Animator trophyUpgradeAnimatorY1 = ObjectAnimator.ofFloat(trophyCupView, View.SCALE_Y, 1.0f, 0.5f);
		trophyUpgradeAnimatorX1.setInterpolator(new OvershootInterpolator(3.0f));
		trophyUpgradeAnimatorX1.setDuration(250);
		trophyUpgradeAnimatorY1.setInterpolator(new OvershootInterpolator(3.0f));
		trophyUpgradeAnimatorY1.setDuration(250);

		AnimatorSet trophyUpgradeScaleDownAnimator = new AnimatorSet();
		trophyUpgradeScaleDownAnimator.playTogether(trophyUpgradeAnimatorX1, trophyUpgradeAnimatorY1);
		trophyUpgradeScaleDownAnimator.addListener(new EmptyAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (isTrophyTransfer(pvpStatistics)) {
					trophyCupView.setTrophy(1);
				} else {
					trophyCupView.setTrophy(Math.abs(pvpStatistics.getWinLossStreak()) + 1);
				}
			}
		});

		Animator trophyUpgradeAnimatorX2 = ObjectAnimator.ofFloat(trophyCupView, View.SCALE_X, 0.5f, 1.0f);
		Animator trophyUpgradeAnimatorY2 = ObjectAnimator.ofFloat(trophyCupView, View.SCALE_Y, 0.5f, 1.0f);
		trophyUpgradeAnimatorX2.setInterpolator(new OvershootInterpolator(3.0f));
		trophyUpgradeAnimatorX2.setDuration(250);
		trophyUpgradeAnimatorY2.setInterpolator(new OvershootInterpolator(3.0f));
		trophyUpgradeAnimatorY2.setDuration(250);

		AnimatorSet trophyUpgradeScaleUpAnimator = new AnimatorSet();
		trophyUpgradeScaleUpAnimator.playTogether(trophyUpgradeAnimatorX2, trophyUpgradeAnimatorY2);

		upgradeAnimator.playSequentially(trophyUpgradeScaleDownAnimator, trophyUpgradeScaleUpAnimator);

		return upgradeAnimator;
	}

	/**
	 * Flattens the trophy, slides it by half the view width toward the other side, then restores
	 * it. With a 1080-pixel view and leftToRight it moves from 0 to 540, otherwise from 540 back
	 * to 0. The start offset is read when these animators are built, after getTrophyAppearAnimator
	 * has set it.
	 */
	private AnimatorSet getTrophyTransferAnimators(final boolean leftToRight) {
		int translation;
		if (leftToRight) {
			translation = halfWidth;
		} else {
			translation = -halfWidth;
		}

		Animator trophyScaleYDown = ObjectAnimator.ofFloat(trophyViewLeft, View.SCALE_Y, 1.0f, 0.2f);
		trophyScaleYDown.setDuration(250);
		Animator trophyTranslationX = ObjectAnimator.ofFloat(trophyViewLeft, View.TRANSLATION_X, trophyViewLeft.getTranslationX(), trophyViewLeft.getTranslationX() + translation);
		trophyTranslationX.setInterpolator(new OvershootInterpolator(1.0f));
		trophyTranslationX.setDuration(500);
		Animator trophyScaleYUp = ObjectAnimator.ofFloat(trophyViewLeft, View.SCALE_Y, 0.2f, 1.0f);
		trophyScaleYUp.setDuration(250);

		AnimatorSet transferAnimations = new AnimatorSet();
		transferAnimations.playSequentially(trophyScaleYDown, trophyTranslationX, trophyScaleYUp);

		return transferAnimations;
	}

	/**
	 * An upgrade means the winner extends the streak: the opponent wins while the streak is
	 * negative, or the device user wins while it is positive. For example, a streak of 2 and a
	 * device win is an upgrade.
	 */
	private boolean isTrophyUpgrade(PVPStatsGetResponse pvpStatistics) {
        return pvpStatistics != null &&
                game.isGameAccepted() &&
                ((game.getWinningPlayerId() == game.getOpponentUserId() &&
							pvpStatistics.getWinLossStreak() < 0) || (game.getWinningPlayerId() == game.getDevicePlayer().getUserId() && pvpStatistics.getWinLossStreak() > 0));
	}

	/**
	 * A transfer means the streak's sign is against the winner: the opponent wins with a positive
	 * streak, or the device user wins with a negative one. For example, a streak of 2 and an
	 * opponent win moves the trophy.
	 */
	private boolean isTrophyTransfer(PVPStatsGetResponse pvpStatistics) {
        return pvpStatistics != null &&
                ((game.getWinningPlayerId() == game.getOpponentUserId() && pvpStatistics.getWinLossStreak() > 0) || (game.getWinningPlayerId() == game.getDevicePlayer().getUserId() && pvpStatistics.getWinLossStreak() < 0));
	}
}
