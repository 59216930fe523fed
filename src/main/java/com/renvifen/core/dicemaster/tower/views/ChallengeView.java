/*
 * Renders one master challenge of a tower as a list cell. setModel decides whether the challenge
 * is completed, current or still open by comparing its tier and challenge position with the
 * player's tower status. It then fills in the name, rewards and avatar, configures the challenge
 * button and applies the tower skin. Only the current challenge gets a visible button, a countdown
 * while its entry time is still in the future, and a click handler. That handler reports an
 * expired tower, offers a paid skip of the wait, or fetches the game and opens the game screen.
 * Skin images and fonts load asynchronously, and the repeating shimmer and the countdown are torn
 * down when the view detaches.
 */
package com.renvifen.core.dicemaster.tower.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.cydero.adapper.animation.EmptyAnimatorListener;
import com.cydero.adapper.interfaces.Populatable;
import com.cydero.sparticlus.views.SparticlusSurface;
import com.cydero.utils.network.ContentDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.avatar.MasterAvatarDrawable;
import com.renvifen.core.dialog.PopupDialogBuilder;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.Master;
import com.renvifen.core.dicemaster.api.models.MasterChallenge;
import com.renvifen.core.dicemaster.api.models.Tier;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerPositionDto;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.util.ChallengeStatus;
import com.renvifen.core.dicemaster.util.ChallengeTuple;
import com.renvifen.core.dicemaster.views.SkipWaitTimeDialog;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.game.manager.interfaces.ApiLoadGameListener;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.models.Prize;
import com.renvifen.core.newGameMenu.api.v2.DiceGame;
import com.renvifen.core.purchasing.api.TitleSubtitle;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.NinePatchBuilder;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.Utils;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChallengeView extends FrameLayout implements Populatable<ChallengeTuple> {

	/**
	 * Row background whose height changes with the state. Its layout params are cast to
	 * AbsListView.LayoutParams, so the cell has to sit inside a list or the cast throws.
	 */
	private View challengeViewBg;

	ImageView dmsAvatarView;
	ImageView dmsAvatarViewLocked;
	private TextView dmsName;
	private TextView dmsRewards;
	private TextView dmsTimer;
	private View cellInfoLayout;
	private View checkDefeated;
	private Button challengeButton;
	private View challengeLayout;
	private View shimmer;
	private ImageView shadeChallengeView;
	private SparticlusSurface surface;

	/**
	 * Rebuilt on every setModel. The header-image callback reads its state only when the bitmap
	 * arrives, so it has to be set before applySkin starts any load.
	 */
	private ChallengeStatus challengeStatus;

	/**
	 * Counts down to the entry start time of the current challenge. It is cancelled before each
	 * rebind and on detach, so ticks from an earlier model never write into a recycled cell.
	 */
	private CountDownTimer challengeAvailableInTimer;
	/**
	 * Targets are kept in fields and created once, so the same callback objects stay referenced
	 * while Picasso loads and are reused on later binds.
	 */
	private Target setHeaderBackgroundTarget;
	private Target setBackgroundTarget;
	/**
	 * Set true when a shimmer pass is scheduled or running, and false after each pass ends and on
	 * detach.
	 */
	private boolean isShimmering = false;
	/**
	 * Non-null while a shimmer loop exists. setModel and onAttachedToWindow start a loop only when
	 * this is null, which keeps at most one loop per cell.
	 */
	private ObjectAnimator shimmerAnimator;

	/**
	 * Last bound model. onAttachedToWindow treats it as proof that the cell has content before
	 * restarting the shimmer, and applySkin reads the tier from it.
	 */
	private ChallengeTuple challengeTuple;

	public ChallengeView(Context context) {
		super(context);
	}

	public ChallengeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChallengeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ChallengeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views are looked up once after inflation. Every binding method assumes these ids
		// exist in the inflated layout; a missing id leaves a null field and fails at its first
		// use.
		challengeViewBg = findViewById(R.id.challenge_view_bg);
		dmsAvatarView = (ImageView) findViewById(R.id.dms_avatar);
		dmsAvatarViewLocked = (ImageView) findViewById(R.id.dms_avatar_locked);
		dmsName = (TextView) findViewById(R.id.master_name);
		dmsRewards = (TextView) findViewById(R.id.master_reward);
		dmsTimer = (TextView) findViewById(R.id.master_timer);
		cellInfoLayout = findViewById(R.id.master_info_cell_layout);
		checkDefeated = findViewById(R.id.master_beaten_check);
		challengeButton = (Button) findViewById(R.id.challenge);
		challengeLayout = findViewById(R.id.challenge_layout);
		shimmer = findViewById(R.id.shimmer);
		surface  = (SparticlusSurface) findViewById(R.id.surface);
		shadeChallengeView = (ImageView) findViewById(R.id.shade_challenge);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detach sets the animator to null, so a cell that was bound, detached and attached again
		// restarts its shimmer here. A cell that was never bound stays still.
		if (challengeTuple != null && shimmerAnimator == null) {
			startShimmerAnim();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the countdown so onTick and onFinish do not run on a detached view.
		if (challengeAvailableInTimer != null) {
			challengeAvailableInTimer.cancel();
		}
		shimmer.clearAnimation();
		// Listeners are removed before cancel because cancelling an Animator also calls
		// onAnimationEnd. The listener there would schedule the next pass and keep the loop going.
		if (shimmerAnimator != null) {
			shimmerAnimator.removeAllListeners();
			shimmerAnimator.cancel();
			shimmerAnimator = null;
		}
		isShimmering = false;
	}

	@Override
	public void setModel(ChallengeTuple challengeTuple) {
		this.challengeTuple = challengeTuple;
		MasterChallenge challenge = challengeTuple.challenge;
		Master boss = challenge.getMaster();

		dmsName.setText(boss.getName());
		dmsRewards.setText(CommoditySequenceBuilder.getSharedInstance().withCommodities(
				challenge.getRewards()).withSeparator(" + ").build());

		// The state is derived in two levels. Tiers are compared first, and only inside the
		// player's own tier is the challenge index compared.
		challengeStatus = new ChallengeStatus(challengeTuple.forEogo);
		int indexInTower = challengeTuple.towerDto.getIndex(challengeTuple.tier);

		TowerStatus status = challengeTuple.status;
		// Example: with the status at tier 2, challenge 1, any challenge in tier 3 is OPEN and any
		// in tier 1 is COMPLETED. Within tier 2, index 0 is COMPLETED, 1 is CURRENT and 2 is OPEN.
		if (indexInTower > status.getTierIndex()) {
			challengeStatus.setChallengeState(ChallengeStatus.State.OPEN);
		} else if (indexInTower < status.getTierIndex()) {
			challengeStatus.setChallengeState(ChallengeStatus.State.COMPLETED);
		} else {
			indexInTower = challengeTuple.tier.getIndex(challengeTuple.challenge);
			if (indexInTower > status.getMasterChallengeIndex()) {
				challengeStatus.setChallengeState(ChallengeStatus.State.OPEN);
			} else if (indexInTower < status.getMasterChallengeIndex()) {
				challengeStatus.setChallengeState(ChallengeStatus.State.COMPLETED);
			} else {
				challengeStatus.setChallengeState(ChallengeStatus.State.CURRENT);
			}
		}
		challengeStatus.setStreakCount(challengeTuple.status.getStreakCount());
		challengeStatus.setSkin(challengeTuple.towerDto.getSkin());

		// The normal avatar is always set. For open masters the locked avatar below is drawn on
		// top of it.
		dmsAvatarView.setImageDrawable(new MasterAvatarDrawable.Builder(getContext())
				.withTier(challengeTuple.tier,
						challengeTuple.tier.getMasterLevel(challengeTuple.challenge))
				.largeTierBanner().withMaster(boss, false, false).build()
				.showBackground(false));
		// Completed and current masters hide the locked overlay. Only open masters show it, with a
		// per-row alpha.
		if (challengeStatus.getState() == ChallengeStatus.State.COMPLETED) {
			dmsAvatarViewLocked.setVisibility(View.GONE);
		} else if(challengeStatus.getState() == ChallengeStatus.State.CURRENT){
			dmsAvatarViewLocked.setVisibility(View.GONE);
		} else {
			dmsAvatarViewLocked.setVisibility(View.VISIBLE);
			dmsAvatarViewLocked.setImageDrawable(new MasterAvatarDrawable.Builder(getContext())
					.withTier(challengeTuple.tier,
							challengeTuple.tier.getMasterLevel(challengeTuple.challenge))
					.largeTierBanner().withMaster(boss, true, false).build()
					.showBackground(false));
			// Distance from the player's current position to this challenge, taken from the second
			// value of computeDelta. The increment keeps the nearest open master from getting an
			// alpha of zero.
			int currentPositionDelta = (int)
					TowerPositionDto.fromValues(challengeTuple.towerDto.getIndex(challengeTuple.tier),
						challengeTuple.tier.getIndex(challengeTuple.challenge))
					.computeDelta(challengeTuple.towerDto,
						TowerPositionDto.fromValues(challengeTuple.status.getTierIndex(),
								challengeTuple.status.getMasterChallengeIndex())).second;
			currentPositionDelta++;
			// The maximum distance is measured to the position one past the last challenge of the
			// last tier. It serves as the denominator, so the farthest master gets the highest
			// alpha.
			int maximumTiers = challengeTuple.towerDto.getTiers().size();
			Tier currentTier = challengeTuple.towerDto.getTiers().get(maximumTiers - 1);
			int maximumChallenges = currentTier.getMasterChallenges().size();
			int maximumPositionDelta = (int)
					TowerPositionDto.fromValues(maximumTiers-1, maximumChallenges)
					.computeDelta(challengeTuple.towerDto,
							TowerPositionDto.fromValues(challengeTuple.status.getTierIndex(),
									challengeTuple.status.getMasterChallengeIndex())).second;
			// Locked masters fade in the further they are from the current position
			float deltaProporiton = (float)currentPositionDelta/(float)maximumPositionDelta;
			// Example: a distance of 2 becomes 3 after the increment; with a maximum of 10 the
			// overlay alpha is 0.3. If the maximum were 0, float division would give infinity or
			// NaN rather than throw.
			dmsAvatarViewLocked.setAlpha(deltaProporiton);
		}

		setChallengeButtonState(challengeTuple);
		applySkin(challengeTuple.towerDto.getSkin());

		// A rebind of a cell that is already shimmering keeps its running loop instead of stacking
		// a second one.
		if (shimmerAnimator == null) {
			startShimmerAnim();
		}
	}

	private void startShimmerAnim(){
		isShimmering = true;
		// Each pass slides the shimmer 500 px to the right in 500 ms. The first pass starts after
		// 1 s, and every later pass starts 7.5 s after the previous one ends, so there is one
		// sweep about every 8 s.
		final ObjectAnimator shimmerAnim = ObjectAnimator.ofFloat(shimmer, View.TRANSLATION_X, 0, 500);
		shimmerAnimator = shimmerAnim;
		shimmerAnim.setDuration(500);
		shimmerAnim.addListener(new EmptyAnimatorListener(){
			@Override
			public void onAnimationStart(final Animator animation){
				isShimmering = true;
				shimmer.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(final Animator animation){
				isShimmering = false;
				shimmer.setVisibility(View.GONE);
				// The same animator is restarted from its own end callback, which is what makes
				// the loop. It stops only when onDetachedFromWindow removes this listener and
				// cancels.
				shimmerAnim.setStartDelay(7500);
				shimmerAnim.start();
			}
		});
		shimmerAnim.setStartDelay(1000);
		shimmerAnim.start();
	}

	private void setChallengeViewHeight(final int height){
		AbsListView.LayoutParams challengeViewBgLayoutParams = (AbsListView.LayoutParams) challengeViewBg.getLayoutParams();
		// Replaces only the height, keeping the width and the other params the list already
		// assigned.
		challengeViewBgLayoutParams.height = height;
		challengeViewBg.setLayoutParams(challengeViewBgLayoutParams);
	}

	private void setChallengeButtonState(final ChallengeTuple challengeTuple) {

		// Every bind resets timer, shade, enabled state and height first, so values from an earlier
		// setModel call do not carry over.
		dmsTimer.setVisibility(View.GONE);
		shadeChallengeView.setVisibility(View.GONE);
		setEnabled(true);
		setChallengeViewHeight((int) Res.getDimension(R.dimen.fragment_dms_challenge_height));

		// Completed rows show the check and the shade, drop the rewards line and shrink to 70% of
		// the normal height. For example, a 200 px dimension gives 140 px.
		if (challengeStatus.getState() == ChallengeStatus.State.COMPLETED) {
			checkDefeated.setVisibility(View.VISIBLE);
			shadeChallengeView.setVisibility(View.VISIBLE);
			dmsRewards.setVisibility(View.GONE);
			setChallengeViewHeight((int) (Res.getDimension(R.dimen.fragment_dms_challenge_height)*0.7));
		} else {
			checkDefeated.setVisibility(View.GONE);
			dmsRewards.setVisibility(View.VISIBLE);
		}


		// Rows other than the current one never show the challenge button. Any countdown left from
		// an earlier bind is stopped.
		if (challengeStatus.getState() != ChallengeStatus.State.CURRENT) {
			if (challengeAvailableInTimer != null) {
				challengeAvailableInTimer.cancel();
			}
			challengeLayout.setVisibility(GONE);
		} else {
			if (challengeAvailableInTimer != null) {
				challengeAvailableInTimer.cancel();
			}
			final TowerStatus status = challengeTuple.status;
			// If the manager does not know this tower, the button stays hidden and no click
			// handler is attached.
			final TowerController towerController = DiceMasterManager.getInstance().getTower(challengeTuple.towerDto.getId());
			if (towerController == null) {
				challengeLayout.setVisibility(GONE);
			} else {
				final DiceGame game = towerController.getCurrentGame();
				// Server-adjusted now: the local clock plus the offset from DiceMasterManager. All
				// entry-time comparisons in this method and in the click handler use this value.
				Date serverDate = new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset());
				final boolean payAheadAvailable = status.getPayAheadCost() > 0;
				boolean hasStarted = status.getEntryStartTime() != null;
				// The button is enabled when there is no entry time, when the entry time has
				// passed, or when it is still ahead but a pay-ahead cost exists. At exactly the
				// entry time, neither after nor before holds, so without a pay-ahead cost the
				// button is disabled.
				challengeButton.setEnabled(!hasStarted ||
						serverDate.after(status.getEntryStartTime()) ||
						(serverDate.before(status.getEntryStartTime()) && payAheadAvailable));
				// Resets the button to the plain title with no subtitle, replacing any cost text
				// from an earlier bind.
				updateChallengeButtonText(null);
				// The countdown runs only when the tower has a current game and its entry time is
				// still ahead.
				if (game != null && status.getEntryStartTime() != null) {
					if (serverDate.before(status.getEntryStartTime())) {
						if (challengeAvailableInTimer != null) {
							challengeAvailableInTimer.cancel();
						}
						final Date startTime = status.getEntryStartTime();
						// This disables the whole cell, not just the button, for the duration of
						// the wait. onFinish re-enables it.
						setEnabled(false);
						challengeAvailableInTimer = createAvailableInTimer(startTime, status);
						challengeAvailableInTimer.start();
					}
				}
				challengeLayout.setVisibility(View.VISIBLE);
				challengeButton.setVisibility(View.VISIBLE);
				challengeButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Time is taken again at click time, because the cell can stay on screen
						// long after it was bound.
						final Date serverDate = new Date(System.currentTimeMillis() + DiceMasterManager.getServerTimeOffset());

						Application.getEventBus().post(new DiceMasterManager.ChallengeButtonClickEvent());
						// Tower has expired: tell the user and leave
						if (towerController.getTowerDto().getEndDate() != null && serverDate.after(towerController.getTowerDto().getEndDate())) {
							// The dialog's positive button backs out of the hosting activity.
							// getActivity returns the context only when it is an Activity.
							new PopupDialogBuilder(getContext())
									.withTitle(R.string.fragment_dms_expiry_expired)
									.withMessageLine1(R.string.tower_has_expired)
									.withPositiveButtonClickListener(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											getActivity().onBackPressed();
										}
									})
									.show();

						} else if (status.getEntryStartTime() != null && serverDate.before(status.getEntryStartTime()) && payAheadAvailable) {
							// Game has not started yet: spend the pay ahead cost to skip the wait
							InventoryManager.spendCommodityIfAvailable(status.getPayAheadCostKey(),
									status.getPayAheadCost(), (Activity) getContext(),
									Enums.IapContext.DMS_PAY_AHEAD, Enums.InsufficientCurrencyContext.DMS_PAY_AHEAD,
									StoreFront.DMSPayAheadStorefront, new InventoryManager.SpendListener() {
										@Override
										public void onCommodityAvailable(final CommodityKey commodityKey, final int cost) {
											// Launch SkipWaitTimeDialog
											Bundle args = new Bundle();
											// SkipWaitTimeDialog receives the tuple and the game
											// id captured at bind time under these bundle keys.
											// The call above casts the context to Activity, so
											// this path needs an Activity context.
											args.putSerializable("KEY_CHALLEGE_TUPLE", challengeTuple);
											args.putString("KEY_GAME_ID", game.getGameId());
											BaseFragment.showDialogFragmentIfNotShowing(((BaseActivity) getActivity()).getSupportFragmentManager(),
													SkipWaitTimeDialog.class, SkipWaitTimeDialog.TAG, args);
										}
									});
						} else {
							// The spinner is hidden in both outcomes. On failure nothing else
							// happens, and the user can tap again.
							SpinnerHelper.showSpinner(getActivity());
							// Fetch the game, then launch the game screen
							MasterGameManager.fetchGame(towerController.getTowerDto().getId(), new ApiLoadGameListener() {
								@Override
								public void onGame(DiceGame game, List<Prize> incentives) {
									SpinnerHelper.hideSpinner();
									final Intents.Builder gameIntent = new Intents.Builder("game.VIEW");
									// The intent carries the current game id from the status
									// captured at bind time, not the id of the game passed to
									// onGame.
									gameIntent.add("game.id", status.getCurrentGameId());
									getActivity().startActivity(gameIntent.toIntent());
								}
								@Override
								public void onFailure(FailureReason reason) {
									SpinnerHelper.hideSpinner();
								}
							});
						}
					}
				});
			}
		}
	}

	private Activity getActivity(){
		// Returns null when the view's context is not an Activity, for example when it is a
		// wrapping Context.
		Context context = this.getContext();
		Activity activity = null;
		if (context instanceof Activity){
			activity = (Activity) context;
		}
		return activity;
	}

	private CountDownTimer createAvailableInTimer(final Date date, final TowerStatus status) {
		long startTime = date.getTime();
		Date newDate = new Date();
		long currentTime = newDate.getTime() + DiceMasterManager.getServerTimeOffset();
		// The countdown length is the absolute gap between server-adjusted now and the start. For
		// example, a start 90 s ahead gives 90000 ms, with a tick every 1000 ms.
		long time = Math.abs(startTime - currentTime);

		// The timer text is shown at creation time, before the first tick sets its content.
		dmsTimer.setVisibility(View.VISIBLE);
		return new CountDownTimer(time, 1000) {
			@Override
			public void onTick(final long millisUntilFinished) {
				// Three spaces: the icon span replaces the middle one, at index 1 to 2, leaving a
				// space on each side before the text.
				SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
				final Drawable drawable = Res.getDrawable(R.drawable.tournament_icon_timer);
				// The icon is tinted to the timer's current text colour, which applySkin may have
				// set, so icon and text match.
				drawable.setColorFilter(new PorterDuffColorFilter(dmsTimer.getCurrentTextColor(),
						PorterDuff.Mode.SRC_IN));

				ssb.setSpan(new ScalingImageSpan(drawable), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				final CharSequence formattedDate;
				// Calendar days between now and the start decide the label. The same day shows
				// today's clock time, the next day uses the "tomorrow" phrase, and later days show
				// the elapsed-time format in seconds.
				final int dayDelta = calendarDaysBetween(
						new Date(date.getTime() - millisUntilFinished), date);
				// The current moment is rebuilt as start minus the time remaining. For example, a
				// start tomorrow at 09:00 ticking at 22:00 today gives a dayDelta of 1.
				if (dayDelta < 1) {
					formattedDate = Utils.formatDateInHourAndMinute(date);
				} else if (dayDelta == 1) {
					// The tomorrow phrase is filled with the start date shifted back one day,
					// formatted as hour and minute.
					formattedDate = Res.phrase(R.string.fragment_dms_tower_date_tomorrow)
							.put("date", Utils.formatDateInHourAndMinute(Utils.addDaysToDate(date, -1))).format();
				} else {
					// Two or more calendar days away, the remaining milliseconds are converted to
					// whole seconds for the elapsed-time format.
					formattedDate = Utils.formatElapsedTime(millisUntilFinished/1000);
				}

				ssb.append(formattedDate);

				dmsTimer.setText(Res.phrase(R.string.fragment_dms_tower_next_match_in_x_or)
						.put("time", ssb).format());

				// The cost is written into the button on every tick, only when a pay-ahead cost
				// exists. challengeButton has to be a CostButton for this cast.
				if (status.getPayAheadCost() > 0){
					((CostButton) challengeButton).setCost(R.string.fragment_dms_tower_challenge_cost,
							status.getPayAheadCostKey(),
							status.getPayAheadCost(),
							false);
				}
			}

			@Override
			public void onFinish() {
				// Asks the manager to fetch the towers again with true, then hides the timer,
				// re-enables the cell and clears the button subtitle.
				DiceMasterManager.getInstance().fetchTowers(true);
				dmsTimer.setVisibility(GONE);
				setEnabled(true);
				updateChallengeButtonText(null);
			}
		};
	}

	/**
	 * Counts calendar-day boundaries from one date to the next by stepping day by day. The result
	 * is capped at 2, because callers only distinguish same day, next day and later.
	 */
	private static int calendarDaysBetween(final Date from, final Date to) {
		final Calendar start = Calendar.getInstance();
		start.setTime(from);
		final Calendar end = Calendar.getInstance();
		end.setTime(to);
		int days = 0;
		// Example: Dec 31 23:00 to Jan 1 01:00 returns 1 through the year check. Jan 1 to Jan 5
		// stops at 2. A 'from' date equal to or after 'to' returns 0.
		while (days < 2 && (start.get(Calendar.YEAR) < end.get(Calendar.YEAR)
				|| (start.get(Calendar.YEAR) == end.get(Calendar.YEAR)
				&& start.get(Calendar.DAY_OF_YEAR) < end.get(Calendar.DAY_OF_YEAR)))) {
			start.add(Calendar.DAY_OF_YEAR, 1);
			days++;
		}
		return days;
	}

	private void updateChallengeButtonText(final CharSequence text) {
		// The title is the localized challenge string at 1.6x size and the optional subtitle at
		// 0.8x. A null subtitle leaves only the title.
		TitleSubtitle ts = new TitleSubtitle(Res.getString(R.string.challenge), text);
		ts.applySpan(new RelativeSizeSpan(1.6f),
				new RelativeSizeSpan(0.8f));
		challengeButton.setText(ts.getText());
	}

	/**
	 * Returns the container layout around the button, not the Button itself.
	 */
	public View getChallengeButton() {
		return challengeLayout;
	}

	public View getChallengeInfoLayout() {
		return cellInfoLayout;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels,
												 boolean requestedTopLeft,
												 boolean requestedTopRight,
												 boolean requestedBottomLeft,
												 boolean requestedBottomRight) {
		// Builds an opaque mask of rounded and square corners on a transparent bitmap of the same
		// size, then paints the source through that mask.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final int x = bitmap.getWidth();
		final int y = bitmap.getHeight();

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// Only the mask's alpha matters under SRC_IN later, so the grey paint colour never shows
		// in the output.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// Square off the corners that should not be rounded
		if (!requestedTopLeft) {
			// Each rectangle fills one quadrant, which covers that corner's rounding. Example: for
			// a 200x100 bitmap, the top-left quadrant spans 0 to 100 by 0 to 50.
			canvas.drawRect(0, 0, x/2, y/2, paint);
		}

		if (!requestedBottomLeft) {
			canvas.drawRect(0, y/2, x/2, y, paint);
		}

		if (!requestedBottomRight) {
			canvas.drawRect(x/2, y/2, x, y, paint);
		}

		if (!requestedTopRight) {
			canvas.drawRect(x/2, 0, x, y/2, paint);
		}

		// SRC_IN keeps the bitmap's pixels only where the mask is opaque, so the rounded corners
		// come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);

		return output;
	}

	public void applySkin(final TowerSkin skin) {
		// With a null or invalid skin, only challengeViewBg gets the default drawable.
		// Backgrounds, colours and fonts set by an earlier valid skin stay as they were.
		if (skin != null && skin.isValid()) {

			if (setBackgroundTarget == null) {
				setBackgroundTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							// A valid skin sets the loaded image on this view itself, not on
							// challengeViewBg.
							setBackground(new BitmapDrawable(Application.getRes(), bitmap));
						} else {
							setBackgroundDrawable(new BitmapDrawable(Application.getRes(), bitmap));
						}
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {}
				};
			}

			// Loads the tier's large background rather than an image from the skin. On error the
			// default hub drawable is delivered to the target.
			Picasso.with(getContext())
					.load(challengeTuple.tier.getBackgroundPathLarge())
					.error(R.drawable.dms_hub_bg_default)
					.into(setBackgroundTarget);

			if (setHeaderBackgroundTarget == null) {
				setHeaderBackgroundTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						BitmapDrawable roundedDrawable;
						// Completed rows round the top-left and bottom-left corners; all other
						// rows round only the top-left, with a 5 dp radius.
						if (challengeStatus.getState() == ChallengeStatus.State.COMPLETED) {
							roundedDrawable = new BitmapDrawable(Application.getRes(), getRoundedCornerBitmap(bitmap, Utils.pixelsFromDp(5), true, false, true, false));
						} else {
							roundedDrawable = new BitmapDrawable(Application.getRes(), getRoundedCornerBitmap(bitmap, Utils.pixelsFromDp(5), true, false, false, false));
						}
						((ImageView) findViewById(R.id.master_name_bg)).setScaleType(ImageView.ScaleType.FIT_XY);
						((ImageView) findViewById(R.id.master_name_bg)).setImageDrawable(roundedDrawable);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {}
				};
			}

			Picasso
					.with(getContext())
					.load(skin.getCellTitleBackgroundUrl())
					.into(setHeaderBackgroundTarget);

			// Only the current row's button is visible, so only that row downloads and applies the
			// button skin and text colour.
			if (challengeStatus.getState() == ChallengeStatus.State.CURRENT) {
				getButtonSkin(skin.getChallangeButtonBackgroundImage());
				challengeButton.setTextColor(skin.getChallengeButtonTextColor());
			}

			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(skin.getCellInfoBackgroundColor());
			// Byte.MAX_VALUE is 127, which gives an alpha of 127 out of 255, about half opacity.
			gradientDrawable.setAlpha((int)((float)Byte.MAX_VALUE));
			gradientDrawable.setStroke(Utils.pixelsFromDp(1), challengeTuple.tier.getCellInfoStrokeColor());
			// Radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
			// corners. Only the two left corners are rounded, by 5 dp.
			float[] floats = new float[8];
			floats[0] = Utils.pixelsFromDp(5);
			floats[1] = Utils.pixelsFromDp(5);
			floats[2] = 0;
			floats[3] = 0;
			floats[4] = 0;
			floats[5] = 0;
			floats[6] = Utils.pixelsFromDp(5);
			floats[7] = Utils.pixelsFromDp(5);
			gradientDrawable.setCornerRadii(floats);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				cellInfoLayout.setBackground(gradientDrawable);
			} else {
				cellInfoLayout.setBackgroundDrawable(gradientDrawable);
			}
			dmsName.setTextColor(skin.getCellInfoTitleTextColor());
			// The shadow has a 10 px radius and no offset, so it draws a glow around the name in
			// the skin's stroke colour.
			dmsName.setShadowLayer(10f, 0f, 0f, skin.getCellInfoTitleStrokeColor());
			applySkinFont(skin.getCellTitleFontUrl(), dmsName);
			dmsRewards.setTextColor(skin.getPrimaryTextColor());
			dmsTimer.setTextColor(skin.getCellInfoTimerColor());

		} else {
			challengeViewBg.setBackgroundResource(R.drawable.dms_hub_bg_default);
		}
	}

	private void getButtonSkin(String url) {
		// A null or empty URL leaves the button's current background unchanged.
		if (url != null && !url.isEmpty()) {
			final ContentDownloader contentDownloader = ContentDownloaderFactory.contentDownloader(url);

			// An already downloaded file is applied at once. Otherwise the file is downloaded and
			// applied when received, and a failed download leaves the background unchanged.
			final File downloadedFile = contentDownloader.get();

			if (downloadedFile != null && downloadedFile.exists()) {
				applyButtonBg(downloadedFile);
			} else {
				contentDownloader.acquire(new ContentDownloader.ContentDownloadListener() {

					@Override
					public void onDownloading() {}

					@Override
					public void onReceived(File file) {
						if (file != null && file.exists()) {
							applyButtonBg(file);
						}
					}

					@Override
					public void onFailure() {}
				});
			}
		}
	}

	private void applyButtonBg(final File file) {
		// Decoding and building the nine-patch run on a new thread. The result is posted to the UI
		// thread, because Android views can only be changed on the main thread.
		Thread applyButtonBg = new Thread(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				final NinePatchBuilder ninRes = new NinePatchBuilder(ChallengeView.this.getResources(), BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath()));
				final NinePatchDrawable backgroundDrawable = ninRes
						.addXCenteredRegion(2)
						.addYCenteredRegion(2)
						.build();

				// Without an Activity context there is no UI thread to post to, and the built
				// drawable is dropped.
				if(getActivity() != null) {

					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								challengeButton.setBackground(backgroundDrawable);
							} else {
								challengeButton.setBackgroundDrawable(backgroundDrawable);
							}
						}
					});
				}
			}
		});
		applyButtonBg.start();
	}

	private void applySkinFont(String url, final TextView textView) {
		// Same pattern as the button skin: an already downloaded font applies at once, otherwise
		// it applies after download. An empty or null URL, or a failed download, keeps the current
		// typeface.
		if (url != null && !url.isEmpty()) {
			final ContentDownloader contentDownloader = ContentDownloaderFactory.contentDownloader(url);
			final File downloadedFile = contentDownloader.get();

			if (downloadedFile != null && downloadedFile.exists()) {
				applyFont(downloadedFile, textView);
			} else {
				contentDownloader.acquire(new ContentDownloader.ContentDownloadListener() {

					@Override
					public void onDownloading() {
					}

					@Override
					public void onReceived(File file) {
						if (file != null && file.exists()) {
							applyFont(file, textView);
						}
					}

					@Override
					public void onFailure() {
					}
				});
			}
		}
	}

	private void applyFont(final File file, final TextView textView) {
		// Any RuntimeException from loading the font file is caught, and the text view keeps its
		// current typeface.
		try {
			Typeface typeface = Typeface.createFromFile(file);
			if (textView != null) {
				textView.setTypeface(typeface);
			}
		} catch (RuntimeException re) {
		}
	}

}
