/*
 * Shows a tower's challenge list and animates the player moving from an old position to a new one.
 * set installs an adapter, applies the skin and, 500 ms later, scrolls to the old position. If the
 * tier changed, that delayed step also posts a tier-unlock event, and it then hands off to
 * animateAdvance. animateAdvance schedules timed scrolls and event-bus posts that hide the player,
 * move the list, optionally glow a tier header, and show the player again.
 */
package com.renvifen.core.dicemaster.eogo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerDto;
import com.renvifen.core.dicemaster.api.models.TowerPositionDto;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.dicemaster.api.models.TowerStatus;
import com.renvifen.core.dicemaster.tower.adapters.TowerAdapter;
import com.renvifen.core.dicemaster.tower.views.ChallengeMasterView;
import com.renvifen.core.dicemaster.tower.views.ChallengeView;
import com.renvifen.core.dicemaster.tower.views.TierHeaderView;
import com.renvifen.core.dicemaster.util.TowerTuple;
import com.renvifen.dice.free.R;

public class DmsEogoView extends LinearLayout {

	/**
	 * Stays null until onFinishInflate runs, so set and applySkin must only be called after
	 * inflation.
	 */
	private ListView listView;

	public DmsEogoView(final Context context) {
		super(context);
	}

	public DmsEogoView(final Context context,
					   final AttributeSet attrs) {
		super(context,
				attrs);
	}

	public DmsEogoView(final Context context,
					   final AttributeSet attrs,
					   final int defStyleAttr) {

		super(context,
				attrs,
				defStyleAttr);
	}

	@TargetApi(21)
	public DmsEogoView(final Context context,
					   final AttributeSet attrs,
					   final int defStyleAttr,
					   final int defStyleRes) {

		super(context,
				attrs,
				defStyleAttr,
				defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		listView = (ListView) findViewById(R.id.listView);
	}

	public void set(final TowerDto towerDto,
					final TowerStatus status,
					final TowerPositionDto newStatus) {
		TowerStatus intermediateStatus = null;

		// On a tier change the list is built from the tower's pending status when the manager has
		// one; otherwise it falls back to the old status.
		if(status.getTierIndex() != newStatus.getTierIndex()) {
			intermediateStatus = DiceMasterManager.getInstance().getTower(towerDto.getId()).getPendingStatus();
		}
		if(intermediateStatus == null) {
			intermediateStatus = status;
		}

		listView.setAdapter(getAdapter(towerDto,
										intermediateStatus));

		applySkin(towerDto.getSkin());

		// The two parts of the delta measured from position (0,0) are summed into a single row
		// count; for example, a delta of (2,5) gives 7.
		Pair<Integer, Integer> delta = status.computeDelta(towerDto, TowerPositionDto.fromValues(0,0));
		final int currentPosition = delta.first + delta.second;

		// do the startup scroll
		listView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Position 0 is placed flush with the top; any other position sits half the list
				// height plus the fading edge below the top.
				final int yoffset = currentPosition == 0
						? 0
						: (int)(Res.getDimension(R.dimen.fragment_dms_listview_height) / 2.0f + listView.getVerticalFadingEdgeLength());

				// Rows are counted back from the end of the adapter, so a larger position selects
				// a row higher up the list.
				listView.setSelectionFromTop(listView.getAdapter().getCount() - currentPosition,
						yoffset);
				if(status.getTierIndex() != newStatus.getTierIndex()) {
					Application.getEventBus().post(new ChallengeMasterView.RequestDmsTierUnlockEvent(newStatus.getTierIndex()));
				}
				animateAdvance(towerDto, status, newStatus);
			}
		},
				500L);
	}

	private ListAdapter getAdapter(final TowerDto towerDto,
								   final TowerStatus status) {

		return new TowerAdapter(getContext(),
				new TowerTuple(towerDto, status),
				true);
	}

	/**
	 * offset is the absolute delay in ms from this call, because every postDelayed is measured
	 * from now rather than from the previous step.
	 */
	private void animateAdvance(final TowerDto towerDto,
								final TowerStatus status,
								final TowerPositionDto newStatus) {

		Pair<Integer, Integer> delta = status.computeDelta(towerDto, newStatus);
		final int tiersJumped = delta.first;
		final int challengesJumped = delta.second;

		// nothing to animate when already at the bottom and the position did not change
		if(status.isRockBottom() && tiersJumped == 0 && challengesJumped == 0) {
			return;
		}

		// The player is hidden 1500 ms after the call.
		int offset = 1500;

		// hide the player at the old position
		listView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// True only when the move goes forward in tiers or challenges; a zero or backward
				// delta passes false.
				boolean jumped = tiersJumped > 0 || challengesJumped > 0;


				Application.getEventBus().post(new ChallengeView.RequestAnimateHidePlayerEvent(status.getTierIndex(), status.getMasterChallengeIndex(), jumped));
			}
		}, offset);

		// These row heights turn the tier and challenge delta into scroll pixels.
		final int challengeHeight = (int)Res.getDimension(R.dimen.fragment_dms_challenge_height);
		final int tierHeight = (int)Res.getDimension(R.dimen.fragment_dms_tier_height);

		// A (-1,-1) delta runs a stepped sequence: scroll one tier up at 3500 ms over 500 ms, glow
		// the old tier's header at 4000, scroll one challenge up at 7500 over 1500, and show the
		// player at 9000.
		if(tiersJumped == -1 && challengesJumped == -1) {
			offset += 2000;
			// scroll up based on the jump
			listView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					listView.smoothScrollBy(-tierHeight,
							500);
				}
			}, offset);

			offset += 500;
			listView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Application.getEventBus().post(new TierHeaderView.RequestAnimateTierGlowEvent(towerDto.getTier(status.getTierIndex())));
				}
			}, offset);

			offset += 3500;
			listView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{

					listView.smoothScrollBy(-challengeHeight,
							1500);
				}
			}, offset);

			offset += 1500;
			listView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Application.getEventBus().post(new ChallengeView.RequestAnimateShowPlayerEvent(newStatus.getTierIndex(), newStatus.getMasterChallengeIndex()));
				}
			}, offset);
		} else {
			// Scroll duration grows by 1000 ms per challenge crossed; for example, 3 challenges
			// gives 3500 ms, and the scroll starts at 3000 ms.
			final int time = Math.abs(challengesJumped) * 1000 + 500;
			offset += 1500;

			// scroll up based on the jump
			listView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The distance is challenge height times challenges plus tier height times
					// tiers, so its sign follows the delta's sign.
					listView.smoothScrollBy((challengeHeight * challengesJumped) + (tierHeight * tiersJumped),
							time);
				}
			}, offset);

			// offset is reassigned here rather than added to; with 3 challenges the scroll runs
			// from 3000 to 6500 ms, and the player shows at 7000.
			offset = time + 500 + 3000;
			// show the player at the new position
			listView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Application.getEventBus().post(new ChallengeView.RequestAnimateShowPlayerEvent(newStatus.getTierIndex(), newStatus.getMasterChallengeIndex()));
				}
			}, offset);
		}
	}

	/**
	 * Only a non-null skin that reports itself valid changes the background; otherwise the current
	 * background is kept.
	 */
	public void applySkin(TowerSkin skin) {
		if(skin != null && skin.isValid()) {
			listView.setBackgroundColor(skin.getTowerBackgroundColor());
		}
	}
}
