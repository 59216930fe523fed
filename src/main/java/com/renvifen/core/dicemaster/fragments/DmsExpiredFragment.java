/*
 * Shown when a tower game has expired, letting the player pay to keep progress or accept the loss.
 * Both buttons call MasterGameManager.resetGame, with maintainPosition true or false, and this
 * fragment receives the result as the callback. init reads the tower from DiceMasterManager, sets
 * up the cost button, challenge preview and skin, and dismisses when the tower or its status is
 * missing. While resumed the fragment listens on the event bus and re-runs init when its tower
 * changes.
 */
package com.renvifen.core.dicemaster.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.tower.views.ChallengeView;
import com.renvifen.core.dicemaster.util.ChallengeTuple;
import com.renvifen.core.game.manager.impls.MasterGameManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.util.SafeToast;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.widgets.CostButton;
import com.renvifen.dice.free.R;

public class DmsExpiredFragment extends DialogFragment implements MasterGameManager.ResetGameCallback {

	public static final String TAG = DmsExpiredFragment.class.getName() + "TAG";

	private CostButton saveProgress;
	private Button loseProgress;
	/**
	 * Read from the "DMS_TOWER_ID" argument, so the dialog must be created with that argument set.
	 */
	private String towerId;
	/**
	 * Reassigned on each init; click listeners read this field at click time, so they act on the
	 * latest controller.
	 */
	private TowerController towerController;

	private ChallengeView challengeView;
	private View dmsExpiryConsequenceText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(0, R.style.Theme_Dialog_Bare_Full);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_dms_expiry, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The event-bus subscription spans only resume to pause, so refreshes happen only while
		// the dialog is in the foreground.
		Application.getEventBus().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Application.getEventBus().unregister(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		saveProgress = (CostButton) view.findViewById(R.id.saveProgress);
		loseProgress = (Button) view.findViewById(R.id.loseProgress);
		towerId = getArguments().getString("DMS_TOWER_ID");
		challengeView = (ChallengeView)view.findViewById(R.id.dms_challenge);
		dmsExpiryConsequenceText = view.findViewById(R.id.dms_expiry_consequence_text);

		init();
	}

	private void init() {
		DiceMasterManager dmm = DiceMasterManager.getInstance();
		towerController = dmm.getTower(towerId);
		if(towerController!=null && towerController.getTowerStatus()!=null) {
			// Cost and key are captured when init runs; a later init rebuilds the listener with
			// fresh values.
			final int saveProgressCost = towerController.getTowerStatus().getExpirationCost();
			final CommodityKey saveProgressCostKey = towerController.getTowerStatus().getExpirationCostKey();
			saveProgress.setCost(R.string.fragment_dms_expiry_save_progress, saveProgressCostKey, saveProgressCost, false);
			// At rock bottom the save button is hidden but keeps its space (INVISIBLE), and the
			// lose button shows OK instead.
			if(towerController.getTowerStatus().isRockBottom())
			{
				saveProgress.setVisibility(View.INVISIBLE);
				loseProgress.setText(Res.capsString(R.string.ok, 2));
			}

			challengeView.setPadding(0,
								 0,
								 0,
								 0);
			challengeView.setModel(new ChallengeTuple(towerController.getTowerDto(), towerController.getTowerStatus(), towerController.getCurrentTier(), towerController.getCurrentMasterChallenge(), true));

			if(towerController.getTowerSkin() != null && towerController.getTowerSkin().isValid())
			{
				challengeView.setBackgroundColor(towerController.getTowerSkin().getTowerBackgroundColor());
			}

			saveProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SpinnerHelper.showSpinner(getActivity());
					// If the commodity is available it is debited locally, then the game is reset
					// keeping position; if short, the base handler runs and the spinner is hidden.
					InventoryManager.spendCommodityIfAvailable(saveProgressCostKey, saveProgressCost, getActivity(), Enums.IapContext.DMS_EXPIRATION, new InventoryManager.SpendListener() {
						@Override
						public void onCommodityAvailable(CommodityKey commodityKey, int cost) {
							debitLocally(commodityKey, cost);
							MasterGameManager.resetGame(towerController.getTowerDto().getId(), towerController.getTowerStatus().getCurrentGameId(), true, DmsExpiredFragment.this);
						}
						@Override protected void onInsufficientCommodity(Activity activity, CommodityKey commodityKey, int shortBy, Enums.IapContext iapContext) {
							super.onInsufficientCommodity(activity, commodityKey, shortBy, iapContext);
							SpinnerHelper.hideSpinner();
						}
					});
				}
			});

			loseProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SpinnerHelper.showSpinner(getActivity());
					// Losing progress resets the game with maintainPosition false and spends
					// nothing.
					MasterGameManager.resetGame(towerController.getTowerDto().getId(), towerController.getTowerStatus().getCurrentGameId(), false, DmsExpiredFragment.this);
				}
			});

			// GONE, unlike INVISIBLE above, also removes the text's space from the layout.
			if(towerController.getTowerStatus().isRockBottom()) {
				dmsExpiryConsequenceText.setVisibility(View.GONE);
			}
		} else {
			// With no controller or status there is nothing to show, so the dialog closes.
			dismiss();
		}
	}

	@Override
	public void onSuccess() {
		// Only success closes the dialog; failure and error keep it open with a toast so the
		// player can choose again.
		SpinnerHelper.hideSpinner();
		dismiss();
	}

	@Override
	public void onFailure() {
		SpinnerHelper.hideSpinner();
		SafeToast.showLong(Res.getString(R.string.error_connection_unavailable));
	}

	@Override
	public void onError() {
		SpinnerHelper.hideSpinner();
		SafeToast.showLong(Res.getString(R.string.error_connection_unavailable));
	}

	/**
	 * Ignores events while the fragment is being removed and events for other towers; otherwise
	 * init re-reads the state and replaces both click listeners.
	 */
	public void onEventMainThread(DiceMasterManager.DMSChangedEvent event) {
		if (!this.isRemoving()) {
			if (event.getTowerId().equals(towerId)) {
				init();
			}
		}
	}
}
