/*
 * Asks the player to rate the app once enough wins build up. showIfNotShown counts each call as a
 * win through LimitedEvent and, at four or more, opens a translucent dialog. Its rate button goes
 * to the store listing and its other button dismisses. Either button can set "dontshowagain" in
 * the "apprater" preferences, which stops later prompts, and track the RateUs achievement.
 */
package com.renvifen.core.modules.promo;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.modules.achievements.AchievementManager;
import com.renvifen.core.modules.achievements.ProgressDto;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.jarcore.GameContext;

public class AppRater {
	private final static int WINS_BEFORE_RATE = 4;
	private final static String TAG = AppRater.class.getCanonicalName();

	
	public static void showIfNotShown(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
		if(!prefs.getBoolean("dontshowagain", false)) {
			final SharedPreferences.Editor editor = prefs.edit();
			// Each call counts as one occurrence. On the first counted occurrence the stored
			// "winCount" preference is added in, so a stored 2 makes this first call count as 3.
			LimitedEvent.State winCount = LimitedEvent.occur("winCount");
			if(winCount.getCount() == 1){
				int displayCount = prefs.getInt("winCount", 0);
				winCount.setCount(winCount.getCount() + displayCount);
			}
			// Past the threshold the dialog reappears on every call until the flag is set, so
			// counts 4, 5 and 6 each show it.
			if(winCount.getCount() >= WINS_BEFORE_RATE){
				showRateDialog(mContext, editor);
			}
			editor.commit();
		}
	}
	
	public static SharedPreferences.Editor getEditor(Context context) {
		return context.getSharedPreferences("apprater", 0).edit();
	}
		
	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor)
	{
		Application.getAnalytics().log(Analytics.GAME_endofturn_rate_shown);
		final Dialog dialog = new Dialog(mContext, R.style.Theme_Dialog_Translucent);
		dialog.setContentView(R.layout.rating_modal);

		ImageButton rate = (ImageButton) dialog.findViewById(R.id.rating_bar);
		rate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToMarket(mContext);
				dialog.dismiss();
			}
		});
		ImageButton alreadyDid = (ImageButton) dialog.findViewById(R.id.button_rate_already_did);
		alreadyDid.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Application.getAnalytics().log(Analytics.GAME_endofturn_rate_skip);
				// With a null editor the dialog still closes, but the flag stays unset and the
				// prompt keeps appearing.
				if(editor != null){
					editor.putBoolean("dontshowagain", true);
					AchievementManager.getInstance().track(new ProgressDto("RateUs"));
					editor.commit();

				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public static void goToMarket(Context mContext) {
		final SharedPreferences.Editor editor = getEditor(mContext);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Application.getContext().getPackageName()));

		try {
			mContext.startActivity(intent);
			Application.getAnalytics().log(Analytics.GAME_endofturn_rate_accept);
		} catch (ActivityNotFoundException e) {
			GameContext.getInstance().log().e(TAG, "No activity found for market intent", e);
		}
		// The flag is set whether or not a store activity was found, so a failed launch still ends
		// the prompts.
		if(editor != null){
			editor.putBoolean("dontshowagain", true);
			// The achievement is tracked two seconds later on a separate thread; an interrupt
			// skips it.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(2000);
						AchievementManager.getInstance().track(new ProgressDto("RateUs"));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();

			editor.commit();

		}
	}
}
