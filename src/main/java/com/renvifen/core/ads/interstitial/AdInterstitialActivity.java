/*
 * Base for a full-screen interstitial: a subclass supplies the ad view and its AdapterType, and
 * this class attaches the view in a centred 300 by 250 dp box on resume and removes it on pause,
 * destroy or exit. The continue button stays dimmed and disabled for 5 seconds after each resume,
 * and back is ignored until then. The remove-ads button gets a SKU from AdController and starts a
 * purchase, whose success callback also closes the screen. Lifecycle steps and button presses are
 * logged as AdEvents tagged with the subclass's adapter type.
 */
package com.renvifen.core.ads.interstitial;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.ads.AdEvent;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.purchasing.DefaultPurchasingListener;
import com.renvifen.core.purchasing.GenericPurchasingManager;
import com.renvifen.core.purchasing.api.StoreCommodity;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.core.util.config.Settings;
import com.renvifen.jarcore.ads.controller.AdController;

public abstract class AdInterstitialActivity extends BaseActivity {
	private static final String TAG = AdInterstitialActivity.class.getCanonicalName();
	/**
	 * Milliseconds the continue button stays disabled after each resume.
	 */
	private static final int AD_VIEW_TIME = 5000;

	private RelativeLayout topBar;
	private ImageButton continueButton;
	private ImageButton removeAdsButton;
	private RelativeLayout adsFullscreen;
	private View containedView;
	private Handler handler = new Handler();
	/**
	 * Tracks whether containedView is inside adsFullscreen, so onResume does not add it twice.
	 */
	private boolean isViewAttached;
	private GenericPurchasingManager purchasingManager;

	private View.OnClickListener continueListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			analytics(AdEvent.Stage.SHOW, "continue");
			exit();
		}
	};

	private View.OnClickListener removeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A null SKU skips the purchase, but the screen still closes.
			String removeAdsSku = AdController.removeAds(AdInterstitialActivity.this);
			if (removeAdsSku != null) {
				purchasingManager.purchase(new StoreCommodity(removeAdsSku));
			}
			exit();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not return early, so the rest of onCreate still runs after the home screen
		// is started.
		if (InterstitialManager.getInstance() == null) {
			Intents.Builder intent = new Intents.Builder("home.VIEW");
			startActivity(intent.toIntent()); // go to the main screen
			finish();
		}
		setContentView(R.layout.ads_fullscreen);
		analytics(AdEvent.Stage.SHOW, "on_create");
		isViewAttached = false;
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		continueButton = (ImageButton) findViewById(R.id.ads_interstitial_continue);
		removeAdsButton = (ImageButton) findViewById(R.id.ads_interstitial_remove_ads);
		adsFullscreen = (RelativeLayout) findViewById(R.id.ads_fullscreen);
		removeAdsButton.setOnClickListener(removeListener);
		continueButton.setOnClickListener(continueListener);
		purchasingManager = GenericPurchasingManager.getDefaultPurchasingManager();
		purchasingManager.initialize(this, this, new DefaultPurchasingListener() {
			@Override
			public void onSuccess() {
				exit();
			}
		});
		// The button is shown unless the setting is present and false; otherwise it keeps the
		// layout's own visibility.
		if (Settings.getBoolean("android_ads_remove_ads_enabled", true)) {
			removeAdsButton.setVisibility(View.VISIBLE);
		}
		if (getResources().getBoolean(R.bool.ads_fullscreen_topbar_enabled)) {
			topBar.setVisibility(View.VISIBLE);
		} else {
			topBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		analytics(AdEvent.Stage.SHOW, "on_resume");
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adsFullscreen.getLayoutParams());
		float scale = getResources().getDisplayMetrics().density;
		{
			// Converts dp to px with rounding: at density 2.0, 300 * 2 + 0.5 = 600.5 gives 600 px
			// wide, and 250 gives 500 px high.
			params.width = (int) (300 * scale + 0.5f);
			params.height = (int) (250 * scale + 0.5f);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		// The subclass is asked for its view again on every resume.
		containedView = getView();
		if (!isViewAttached) {
			adsFullscreen.addView(containedView, params);
		}
		isViewAttached = true;
		// On an ImageButton this int call sets image alpha on a 0 to 255 scale, so 100 dims it and
		// the 255 in enableContinue makes it opaque.
		continueButton.setAlpha(100);
		continueButton.setEnabled(false);
		// Each resume drops any enable still pending from an earlier resume, so the full delay
		// starts again.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				enableContinue();
			}
		}, AD_VIEW_TIME);
	}

	protected abstract View getView();

	/**
	 * Called by analytics for every event, including the one logged in onCreate.
	 */
	protected abstract AdapterType getAdapter();

	@Override
	public void onPause() {
		if ((adsFullscreen != null) && (containedView != null)) {
			analytics(AdEvent.Stage.SHOW, "on_pause/detach_view");
			adsFullscreen.removeView(containedView);
			isViewAttached = false;
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if ((adsFullscreen != null) && (containedView != null)) {
			analytics(AdEvent.Stage.SHOW, "on_destroy/detach_view");
			adsFullscreen.removeView(containedView);
			isViewAttached = false;
		}
		if (purchasingManager != null) {
			purchasingManager.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		// do nothing
	}

	/**
	 * Returns true only when this call enabled the button, and false if it was already enabled.
	 */
	public boolean enableContinue() {
		boolean result = true;
		if (!continueButton.isEnabled()) {
				continueButton.setAlpha(255);
				continueButton.setEnabled(true);
		} else {
			result = false;
		}
		return result;
	}

	private void exit() {
		// Detaches the view before finish() so the ad is removed at once; the later onPause and
		// onDestroy repeat the detach and log again.
		if ((adsFullscreen != null) && (containedView != null)) {
			analytics(AdEvent.Stage.SHOW, "on_continue/detach_view");
			adsFullscreen.removeView(containedView);
			isViewAttached = false;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// While the 5-second delay runs, back does nothing.
		if (continueButton.isEnabled()) {
			analytics(AdEvent.Stage.SHOW, "back_pressed");
			exit();
		}
	}

	/**
	 * Each event carries this class's canonical name, not the subclass's.
	 */
	protected void analytics(AdEvent.Stage stage, String eventData) {
		RenviFenAnalyticsController.getInstance().log(new AdEvent(getAdapter(), stage, eventData, TAG));
	}
}
