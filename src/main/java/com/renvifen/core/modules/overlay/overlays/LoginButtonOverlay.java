/*
 * Shows and hides a login button on the activity's overlay. show clears the overlay and installs
 * the button. Pressing the button clears the overlay again and starts the activity built from the
 * "login.VIEW" intent. hide only clears the overlay.
 */
package com.renvifen.core.modules.overlay.overlays;

import android.app.Activity;
import android.util.Log;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.overlay.OverlayManager;

public class LoginButtonOverlay {
	private static final String TAG = LoginButtonOverlay.class.getSimpleName();

	Activity activity;

	public LoginButtonOverlay(Activity activity) {
		this.activity = activity;
	}

	public void show(){
		Log.d(TAG, "show");
		OverlayManager activityOverlay = OverlayManager.getOrCreateOverlay(activity);
		activityOverlay.reset().loginButton(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "show: pressed");
				// Looked up again at press time instead of reusing the manager fetched in show.
				OverlayManager activityOverlay = OverlayManager.getOrCreateOverlay(activity);
				activityOverlay.reset();

				Intents.Builder login = new Intents.Builder("login.VIEW");
				activity.startActivity(login.toIntent());
			}
		});

	}

	public void hide(){
		Log.d(TAG, "hide");

		OverlayManager activityOverlay = OverlayManager.getOrCreateOverlay(activity);
		activityOverlay.reset();

	}
}
