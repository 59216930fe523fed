/*
 * Shows a full-screen congratulation dialog in one of four variants picked by the fragment tag:
 * bonus roll or scratcher, each with or without a button offering a rewarded video. onCreateView
 * stores the tag, sets up the view and wires the buttons, and the video button calls
 * onIncentivized, which dismisses the dialog and plays the ad through AdManager. When a video is
 * watched, the matching InventoryManager reward is granted and an IncentiveCongratsEvent is posted
 * on the application event bus, with a no-incentive tag once IncentivizedVideoCapManager reports
 * no more videos.
 */
package com.renvifen.core.incentivized;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.ads.logging.IncentivizedVideoCapManager;
import com.renvifen.core.Application;
import com.renvifen.core.ads.AdManager;
import com.renvifen.core.ads.IncentivizedAdShowListener;
import com.renvifen.core.ads.IncentivizedAdViewHistory;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.dice.free.R;

/**
 * Dialog shown to the user to congratulate them, optionally offering an incentivized video
 *
 */
public class IncentiveCongratsDialog extends DialogFragment {

    public static final String TAG_BONUSROLL = IncentiveCongratsDialog.class.getName() + "-tagbonusroll";
    public static final String TAG_BONUSROLL_NOINCENTIVE = IncentiveCongratsDialog.class.getName() + "-tagbonusrollnoincentive";
    public static final String TAG_SCRATCHER = IncentiveCongratsDialog.class.getName() + "-tagscratcher";
    public static final String TAG_SCRATCHER__NOINCENTIVE = IncentiveCongratsDialog.class.getName() + "-tagscratchernoincentive";

    private IncentiveCongratsView incentiveCongratsView;
    private boolean isShowing = false;
    /**
     * Static, so every instance shares it: when getTag() returns null, the last non-null tag seen
     * by any instance is reused.
     */
    private static String currentTag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Dialog_Bare_Full);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        incentiveCongratsView  = (IncentiveCongratsView) inflater.inflate(R.layout.fragment_incentivized_congratulations, null);

        if(getTag() != null) {
            currentTag = getTag();
        }

        // Worked example: TAG_SCRATCHER gives isForBonusRolls false and hasIncentive true, while
        // TAG_SCRATCHER__NOINCENTIVE gives both false, so no video listener is set below. A null
        // or unknown tag also gives both false.
        boolean isForBonusRolls = TAG_BONUSROLL.equals(currentTag) || TAG_BONUSROLL_NOINCENTIVE.equals(currentTag);
        boolean hasIncentive = TAG_BONUSROLL.equals(currentTag) || TAG_SCRATCHER.equals(currentTag);

        incentiveCongratsView.setupView(isForBonusRolls, hasIncentive);

        if(hasIncentive) {
            incentiveCongratsView.setButtonIncentivizedOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onIncentivized(currentTag);
                }
            });
        }

        incentiveCongratsView.setButtonCloseOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        isShowing = true;

        return incentiveCongratsView;
    }

    /**
     *  Callback for the case where the user has agreed to watch a video in exchange for a reward
     */
    public void onIncentivized(final String tag) {


        // dismissAllowingStateLoss does not throw if the activity has already saved its state.
        if(isShowing){
            isShowing = false;
            dismissAllowingStateLoss();
        }

        AdManager.showIncentivizedAd(new IncentivizedAdShowListener() {
            @Override
             public void onReward(boolean isWatched) {
                if(isWatched) {
                    // Any tag other than TAG_BONUSROLL, including TAG_SCRATCHER, grants the
                    // scratcher reward.
                    if (TAG_BONUSROLL.equals(tag)){
                        InventoryManager.incentivizedVideoBonusRoll();
                    } else {
                        InventoryManager.incentivizedVideoScratcher();
                    }

                    // If the cap still allows videos, the same tag is posted again. Otherwise the
                    // matching no-incentive tag is posted, and an unrecognized tag posts nothing.
                    if (IncentivizedVideoCapManager.isIncentivizedAvailable()) {
                        Application.getEventBus().post(new IncentiveCongratsEvent(tag));
                    } else if (TAG_BONUSROLL.equals(tag)) {
                        //Out of videos, post the no-incentive variant instead
                        Application.getEventBus().post(new IncentiveCongratsEvent(TAG_BONUSROLL_NOINCENTIVE));
                    } else if (TAG_SCRATCHER.equals(tag)) {
                        Application.getEventBus().post(new IncentiveCongratsEvent(TAG_SCRATCHER__NOINCENTIVE));
                    }
                }
             }
             @Override
             public void onAdShowComplete() {
                // Counted for every tag when the ad finishes showing, whether or not onReward
                // reported the video as watched.
                IncentivizedAdViewHistory.getHistory().incrementBonusRollsVideoCount();
             }
        });
    }

    /**
     * Shows a video for a caller that grants its own reward (tag names what for): the listener hears
     * the reward outcome and the end of the video.
     */
    public void onIncentivized(final String tag, final IncentiveDialogListener listener) {
        // Unlike the one-argument overload, this neither dismisses the dialog nor grants or posts
        // anything; the listener goes straight to AdManager.
        AdManager.showIncentivizedAd(listener);
    }

    public interface IncentiveDialogListener extends IncentivizedAdShowListener {
    }

    /**
     * fragmentTag carries the tag for the next dialog variant: either the incoming tag or its
     * no-incentive counterpart.
     */
    public static class IncentiveCongratsEvent {
        public final String fragmentTag;
        public IncentiveCongratsEvent(String fragmentTag) {
            this.fragmentTag = fragmentTag;
        }
    }
}
