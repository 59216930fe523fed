/*
 * Shows a caller-supplied ad view inside a dialog fragment that the nested Builder configures,
 * checks and passes to init. onCreateView inflates either a custom layout or the default one,
 * found by name. onViewCreated then moves the ad view into the container and wires the remove-ads
 * and continue buttons. With a positive timeout it posts a delayed task that either closes the
 * dialog or re-enables continue and cancelling. The listener hears onShown once setup ends and
 * onDismissed from onDismiss, and the fragment also closes itself whenever it stops.
 */
package com.cydero.ads.interstitial.medrect;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;

import com.cydero.ads.R;
import com.cydero.ads.utils.resources.JarableResources;

public class MedrectFragment extends DialogFragment {

    private static final String TAG = MedrectFragment.class.getCanonicalName();

    Button continueButton;
    Button removeAdsButton;
    FrameLayout medRectContainer;

    private View adView;
    private boolean autoDismiss;
    private boolean removeAdsEnabled;
    private int timeoutMillis;
    private int layoutId;
    private MedrectFragmentListener listener;

    /**
     * Options are kept only in instance fields, and nothing here writes them into fragment
     * arguments. A copy that the system re-creates with the default constructor therefore has a
     * null adView and is dismissed in onViewCreated.
     */
    private MedrectFragment init(View adView, boolean autoDismiss, boolean removeAdsEnabled, int timeoutMillis, int layoutId, MedrectFragmentListener listener) {
        this.adView = adView;
        this.autoDismiss = autoDismiss;
        this.removeAdsEnabled = removeAdsEnabled;
        this.timeoutMillis = timeoutMillis;
        this.layoutId = layoutId;
        this.listener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity context = getActivity();
        int style = new JarableResources(context).getStyleResId("Theme_Fragment_Medrect");
        setStyle(DialogFragment.STYLE_NORMAL, style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity context = getActivity();
        // A custom layout is used only when it is nonzero and differs from
        // R.layout.fragment_medrect. The Builder's default value therefore always resolves the
        // layout by name through JarableResources.
        int layout = (layoutId != 0 && layoutId != R.layout.fragment_medrect) ? layoutId
                : new JarableResources(context).getLayoutResId("fragment_medrect");
        return inflater.inflate(layout, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // With no ad view there is nothing to show, so the dialog is closed at once, skipping all
        // setup and onShown.
        if (adView == null) {
            dismissAllowingStateLoss();
        }
        else {
            super.onViewCreated(view, savedInstanceState);

            // Back press and outside taps are ignored, so only the continue button, the timeout,
            // or onStop can close the dialog.
            setCancelable(false);

            Activity uiContext = getActivity();
            JarableResources jarableResources = new JarableResources(uiContext);
            // Views are found by id name, so any custom layout must define medrect_container,
            // continue_button and remove_ads_button.
            int adContainerResId = jarableResources.getIdResId("medrect_container");
            medRectContainer = (FrameLayout) view.findViewById(adContainerResId);

            int continueBtnId = jarableResources.getIdResId("continue_button");
            continueButton = (Button) view.findViewById(continueBtnId);

            int removeAdsBtnId = jarableResources.getIdResId("remove_ads_button");
            removeAdsButton = (Button) view.findViewById(removeAdsBtnId);

            // Block in case adView is already binded to an old container
            ViewParent parent = adView.getParent();
            // A view can have only one parent, and addView throws IllegalStateException if the ad
            // view is still attached elsewhere.
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(adView);
            }
            medRectContainer.addView(adView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            if (removeAdsEnabled) {
                removeAdsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener the click does nothing and the dialog stays open.
                        if (listener != null) {
                            listener.onRemoveAdsClicked();
                        }
                    }
                });
            }
            else {
                // GONE rather than disabled, so the button also takes no space in the layout.
                removeAdsButton.setVisibility(View.GONE);
            }

            // In auto-dismiss mode the continue button gets no click handler; the timeout branch
            // below hides it instead.
            if (!autoDismiss) {
                continueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
            // Example: with 5000 ms and no auto-dismiss, continue stays disabled and the dialog
            // non-cancelable for 5 s, then both are enabled. With auto-dismiss the button is
            // hidden and the dialog closes after 5 s. With 0, continue works at once and the
            // dialog stays non-cancelable.
            if (timeoutMillis > 0) {
                if (autoDismiss) {
                    continueButton.setVisibility(View.GONE);
                }
                else {
                    continueButton.setEnabled(false);
                }
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (autoDismiss) {
                            dismiss();
                        }
                        else {
                            setCancelable(true);
                            continueButton.setEnabled(true);
                        }
                    }
                }, timeoutMillis);
            }

            // Fires only after the ad is attached and the buttons are wired, not when show is
            // called.
            if (listener != null) {
                listener.onShown();
            }
        }
    }

    @Override
    public void dismiss() {
        // onDismissed fires from onDismiss, whichever way the dialog closes.
        super.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * Does nothing when there is no ad view; otherwise adds the fragment to the activity's
     * FragmentManager under TAG.
     */
    public void show(Activity activity) {
        if (adView != null) {
            this.show(activity.getFragmentManager(), TAG);
        }
    }

    /**
     * Commits with state loss allowed, so showing after the activity has saved its state does not
     * throw, though the fragment may not be restored.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    // Dismiss the dialog whenever the fragment stops
    @Override
    public void onStop() {
        // Uses the state-loss variant because onStop can run after state has been saved; the ad
        // therefore never survives the app going to the background.
        dismissAllowingStateLoss();
        super.onStop();
    }

    /**
     * Defaults are no auto-dismiss, no remove-ads button, a zero timeout and the default layout;
     * adView is the only required option.
     */
    public static class Builder {

        private View adView;
        private MedrectFragmentListener listener;
        private boolean autoDismiss = false;
        private boolean removeAdsEnabled = false;
        private int timeoutMillis = 0;
        private int layoutResId = R.layout.fragment_medrect;

        public Builder withAdView(View adView) {
            this.adView = adView;
            return this;
        }

        public Builder withAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder withRemoveAdsEnabled(boolean removeAdsEnabled) {
            this.removeAdsEnabled = removeAdsEnabled;
            return this;
        }

        public Builder withTimeout(int millis) {
            this.timeoutMillis = millis;
            return this;
        }

        public Builder withLayout(int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder withListener(MedrectFragmentListener listener) {
            this.listener = listener;
            return this;
        }

        public MedrectFragment build() {
            if (adView == null) {
                throw new IllegalArgumentException("Cannot build a medrect fragment without an ad view");
            }

            // Auto-dismiss depends on the delayed task, so a timeout of exactly 0 would leave no
            // way to close the dialog.
            if (timeoutMillis == 0 && autoDismiss) {
                throw new IllegalArgumentException("Ad cannot autodismiss with a zero timeout");
            }

            return new MedrectFragment().init(adView, autoDismiss, removeAdsEnabled, timeoutMillis, layoutResId, listener);
        }

        public void show(Activity activity) {
            // build can throw IllegalArgumentException before anything is shown.
            build().show(activity);
        }
    }
}
