/*
 * Scratch card view with six prize slots in a 3x2 grid. After setActivity, setScratcher clears the
 * card and creates a ScratcherController that determines the award. onAwardDetermined unlocks the
 * card, shuffles the contents into the slots and marks the slots that match the award as winning
 * zones. Each scratched point moves the gold flakes there. When the card counts as scratched, it
 * locks, pulses the winning titles and asks the controller to redeem, with a spinner and an error
 * dialog around the result.
 */
package com.renvifen.core.scratchers.views;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.dialog.AlertDialogBuilder;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.scratchers.ScratcherController;
import com.renvifen.core.scratchers.interfaces.ScratcherDelegate;
import com.renvifen.core.util.SpinnerHelper;
import com.renvifen.core.util.analytics.events.OtherEvents;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class ScratcherImpl extends ScratcherLayout implements ScratcherDelegate, ScratcherView.OnScratchedListener {

    public static String TAG = ScratcherImpl.class.getCanonicalName();
    /**
     * layouts, pulseAnimations and layoutIds share indices 0 to 5. Slot i maps to zone row i / 2,
     * column i % 2.
     */
    public Holder[] layouts = new Holder[6];
    public ValueAnimator pulseAnimations[] = new ValueAnimator[6];
    private int[] layoutIds = new int[] { R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout6};
    private Activity activity;
    private OnConsumedListener onConsumedListener;
    private ScratcherController scratcherController;
    private StoreCommodity award;
    private int[] winners;
    private ScratcherGoldFlakesParticleSurfaceView particleSurfaceView;

    public ScratcherImpl(Context context) {
        super(context);
    }

    public ScratcherImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScratcherImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // The card starts disabled and locked and stays so until onAwardDetermined.
        setEnabled(false);
        super.onFinishInflate();
        setLocked(true);
        int textColorIdle = Res.getColor(R.color.scratcher_title_text);
        // Opaque red. Each cycle goes idle, red, idle over 1200 ms and repeats until setScratcher
        // ends it.
        int textColorPulse = 0xFFFF0000;

        for (int i = 0; i < layouts.length; i++) {
            layouts[i] = new Holder((RelativeLayout) findViewById(layoutIds[i]));
            ValueAnimator va = ObjectAnimator.ofInt(layouts[i].title, "textColor", textColorIdle, textColorPulse, textColorIdle);
            va.setDuration(1200);
            va.setEvaluator(new ArgbEvaluator());
            va.setRepeatCount(ValueAnimator.INFINITE);
            pulseAnimations[i] = va;
        }

        // Cast to the gold flakes view, so the inflated layout must provide that type under
        // goldParticles.
        particleSurfaceView = (ScratcherGoldFlakesParticleSurfaceView) findViewById(R.id.goldParticles);

        // scratcherView is created in super.onFinishInflate, so these calls must come after it.
        // The scratch area stays hidden until setScratcher.
        scratcherView.setZonesGrid(3, 2);
        scratcherView.setVisibility(View.GONE);
    }

    public void setScratcher(InventoryLineItem scratcher) {
        resetScratchArea();
        scratcherView.setVisibility(View.VISIBLE);

        for (ValueAnimator va : pulseAnimations) {
            va.end();
        }

        for (Holder holder : layouts) {
            holder.title.setText("");
            holder.subtitle.setText("");
        }

        // Uses the activity from setActivity, or null if that was never called.
        this.scratcherController = new ScratcherController(this.activity, scratcher, this);
        this.scratcherController.determineAwards();

        setOnScratchedListener(this);
    }

    private void setText(List<StoreCommodity> list) {
        // A match in slot 4, for example, sets winners[0] = 4 and marks zone row 2, column 0.
        boolean[][] winningZones = new boolean[3][2];
        winners = new int[3];
        int j = 0;
        for (int i = 0; i < 6 && i < list.size(); i++) {
            StoreCommodity item = list.get(i);
            // A slot wins when its denomination commodity key equals the award's. With no award,
            // no slot wins.
            if (award != null && award.getDenominationCommodityKey().equals(item.getDenominationCommodityKey())) {
                winners[j] = i;
                winningZones[i / 2][i % 2] = true;
                j++;
            }
            layouts[i].title.setText(item.getQuantityText().getTitleAsString());
            layouts[i].subtitle.setText(item.getQuantityText().getSubtitleAsString());
        }

        // With no match, the grid is set without any winning zones.
        if (j > 0) {
            scratcherView.setZonesGrid(3, 2, winningZones);
        } else {
            scratcherView.setZonesGrid(3, 2);
        }
    }

    @Override
	public void onInventoryError() {

	}

	@Override
	public void onAwardDetermined(StoreCommodity award) {
        this.award = award;
		setEnabled(true);
		setLocked(false);

        List<StoreCommodity> commodities = this.scratcherController.getScratcherContents();

        // Shuffles the list returned by the controller in place, so slot positions vary between
        // cards.
        Collections.shuffle(commodities);

        setText(commodities);
	}

	@Override
	public void onRedeemInitiated(List<StoreCommodity> creditedItems) {
		// The spinner shows only when something was credited. The consumed listener is notified
		// either way, possibly with null or an empty list.
		if (creditedItems != null && ! creditedItems.isEmpty()) {
			SpinnerHelper.showSpinner(Application.getInstance().getCurrentActivity(),
					Res.getString(R.string.redeeming));
		}
		if (onConsumedListener != null) {
			onConsumedListener.onConsumed(creditedItems);
		}
	}

	@Override
	public void onRedeemSuccess(List<StoreCommodity> creditedItems) {
		SpinnerHelper.hideSpinner();

        Application.getAnalytics().log(new OtherEvents.ScratcherRedeem(creditedItems));
	}

	@Override
	public void onRedeemFailure() {
		SpinnerHelper.hideSpinner();
		new AlertDialogBuilder(getContext())
		.setTitle(R.string.scratchers)
		.setMessage(R.string.error_scratcher_redeem)
		.setPositiveButton(R.string.ok, null)
		.show();
	}

    @Override
    public void onScratched() {
        // Locks the card before pulsing and redeeming, then hands off to the controller, which
        // reports back through the redeem callbacks.
        setLocked(true);
        pulseWinners();
        this.scratcherController.redeem();
    }

    @Override
    public void onPointScratched(float x, float y) {
        // Passes this layout's width and height, because the particle view centres its coordinates
        // on the view.
        particleSurfaceView.setStartingCoordinate(x, y, getWidth(), getHeight());
        particleSurfaceView.play();
    }

    private void pulseWinners() {
        // Without an award no slot pulses.
        if (award != null) {
            for (int i : this.winners) {
                pulseAnimations[i].start();
            }
        }
    }

    public void setActivity(Activity value) {
        this.activity = value;
    }

	public void setOnConsumedListener(OnConsumedListener value) {
		onConsumedListener = value;
	}

	private static class Holder {

        private TextView title;
        private TextView subtitle;
        private RelativeLayout container;

        private Holder(RelativeLayout container) {
            this.container = container;
            title = (TextView) container.findViewById(R.id.title);
            subtitle = (TextView) container.findViewById(R.id.subtitle);
        }

    }

	public interface OnConsumedListener {
		void onConsumed(List<StoreCommodity> creditedItems);
	}
}
