/*
 * Supplies a test interstitial whose content is a plain image view with the blue popup background.
 * It reports a successful show to analytics as soon as that view is built.
 */
package com.renvifen.core.ads.interstitial.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.renvifen.core.R;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.ads.interstitial.AdInterstitialActivity;
import com.renvifen.core.ads.interstitial.AdapterType;
import com.renvifen.core.ads.interstitial.InterstitialManager;

public class TestInterstitialActivity extends AdInterstitialActivity {

    private static final String TAG = TestInterstitialActivity.class.getCanonicalName();

    private ImageView imageView;

    /**
     * Tells the base class which adapter type this activity stands for.
     */
    @Override
    protected AdapterType getAdapter() {
        return AdapterType.TestAdapter;
    }

    @Override
    protected View getView() {
        // The view is built on the activity held by InterstitialManager, so that activity must be
        // set before getView is called.
        Activity activity = InterstitialManager.getInstance().getActivity();
        imageView = new ImageView(activity);
        // setBackground exists only from API 16 (Jelly Bean), so older devices take the deprecated
        // setBackgroundDrawable branch with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(activity.getResources().getDrawable(R.drawable.background_popup_blue));
        } else {
            imageView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.background_popup_blue));
        }
        // The SHOW stage is reported as a success right when the view is built, since no network
        // load can fail here.
        analytics(AdEvent.Stage.SHOW, "success/ad_loaded");
        return imageView;
    }
}
