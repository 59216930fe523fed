/*
 * Shows the splash layout for at least one second and then leaves for the home screen through
 * FlowManager. If PromoController asks to block for a sync, the delayed dismiss keeps re-posting
 * itself every second until onSyncComplete clears the block or the maximum time has passed. The
 * static killed flag lets other code make the next onCreate or onResume finish this activity at
 * once. The didDismiss flag stops onSyncComplete from dismissing a second time after the delayed
 * dismiss has already gone home.
 */
package com.renvifen.core.modules.splash;

import android.os.Bundle;
import android.os.Handler;

import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.R;
import com.renvifen.core.modules.flow.Flow;
import com.renvifen.core.modules.flow.FlowManager;
import com.renvifen.core.modules.promo.PromoController;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.analytics.Analytics;

import java.util.Date;

public class SplashActivity extends BaseActivity implements PromoController.SyncCompleteListener {
    private static final String TAG = SplashActivity.class.getCanonicalName();
    private static final boolean DEBUG_SKIP_NUF = false;
    /**
     * Static, so it is shared by every instance; it is cleared by revive or by the instance that
     * finishes because of it.
     */
    private static boolean killed = false;
    private long showTime = 0;
    private long splashDurationMs = 1000;
    private long splashMaxDurationMs = 2500;
    private boolean blockedForSync = false;
    private boolean didDismiss = false;
    private Handler handler = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // A killed activity finishes before any layout is set or any dismiss is scheduled, so it
        // never reaches goHome.
        if (killed) {
            finish();
            killed = false;
        }
        else {
            // The install event is logged only when LimitedEvent.isFirst reports true for the
            // "app_install" key.
            if (LimitedEvent.isFirst("app_install")) {
                Application.getAnalytics().log(Analytics.APP_install);
            }

            setContentView(R.layout.splash_activity);

        	// Start time for isTimeElapsed and isMaxTimeElapsed, in epoch milliseconds.
        	showTime = new Date().getTime();

            blockedForSync = PromoController.shouldBlockForSync(this);
            handler.postDelayed(delayedDismiss, splashDurationMs);
        }
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	if(killed)
    	{
    		finish();
    		killed = false;
    	}
    }

    public static void kill() {
    	killed = true;
    }
    public static void revive() {
    	killed = false;
    }

    private Runnable delayedDismiss = new Runnable() {
        @Override
        public void run() {
            // With a sync that never completes, the checks run at 1000 ms and 2000 ms and re-post;
            // at about 3000 ms the 2500 ms maximum has passed, so home opens then, not at 2500 ms.
            if (blockedForSync && !isMaxTimeElapsed()) {
                handler.postDelayed(delayedDismiss, splashDurationMs);
            }
            else {
                didDismiss = true;
                goHome();
            }
        }
    };
    @Override
    public void onSyncComplete() {
        blockedForSync = false;
        // If the sync ends at 1500 ms, home opens at once and the pending check is removed. If it
        // ends at 600 ms, only the block is cleared, and the 1000 ms check goes home.
        if (isTimeElapsed() && !didDismiss) {
        	didDismiss = true;
        	handler.removeCallbacks(delayedDismiss);
        	goHome();
        }
    }
    private boolean isTimeElapsed() {
        return (new Date().getTime() - showTime) > splashDurationMs;
    }
    private boolean isMaxTimeElapsed() {
        return (new Date().getTime() - showTime) > splashMaxDurationMs;
    }
    private void goHome() {
    	final Runnable tail = new Runnable() {
			@Override
			public void run() {
				startActivity(new Intents.Builder("home.VIEW").toIntent());
			}
		};
		
		// Skip extra views when debugging
		if (DEBUG_SKIP_NUF || Preferences.haveCredentials()) {
			FlowManager.execute(Flow.InjectionPoint.LoginSuccess, null, this);
			tail.run();
		}
		else {
				FlowManager.execute(Flow.InjectionPoint.SplashActivityGoHome, tail, this);
		}
    }
}
