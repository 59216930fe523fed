/*
 * Header for the tower hub that shows the tower title and a countdown to the season's end date,
 * styled by a TowerSkin. setTowerController stores the controller and runs refresh, which binds
 * the child views and starts a one-second CountDownTimer only while the end date is still in the
 * future; when that timer finishes it asks DiceMasterManager to fetch towers again. applySkin
 * loads the background, the title image or text, colours, size and an optional downloaded font.
 * The child views are bound only inside refresh once a controller is set, so applySkin does
 * nothing before setTowerController.
 */
package com.renvifen.core.dicemaster.tower.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.cydero.utils.network.ContentDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.TowerController;
import com.renvifen.core.dicemaster.api.models.TowerSkin;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.Utils;
import com.renvifen.core.widgets.ShadowedLinearLayout;
import com.renvifen.dice.free.R;

import java.io.File;
import java.util.Date;

/**
 * Header view for DMS Hub containing the title and a timer for the end of the current season.
 */
public class DmsHubHeaderView extends ShadowedLinearLayout {

	private TowerController towerController;
	private CountDownTimer countDownTimer;

    private TextView challengeTimerText;
	private TextView titleText;

	public DmsHubHeaderView(Context context) {
		super(context);
	}

	public DmsHubHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DmsHubHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		refresh();
	}

	public void refresh() {
		if (towerController != null) {
            challengeTimerText = (TextView) findViewById(R.id.challenge_timer);
            titleText = (TextView) findViewById(R.id.dms_header_title);
			// Any running timer is cancelled first, so repeated refreshes never leave two timers
			// writing the same text.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// A missing or already passed end date starts no timer and leaves the timer text's
			// visibility unchanged.
			if (towerController.getTowerDto().getEndDate() != null && new Date().before(towerController.getTowerDto().getEndDate())) {
				challengeTimerText.setVisibility(VISIBLE);
				countDownTimer = createTimerForSeasonEnd(towerController.getTowerDto().getEndDate());
				countDownTimer.start();
			}
		}
	}

	private CountDownTimer createTimerForSeasonEnd(Date date) {
		// The caller only passes future dates, so the difference is already positive, and abs
		// keeps the duration non-negative in any case.
		long millis = Math.abs(date.getTime() - (new Date().getTime()));
		return new CountDownTimer(millis, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Each tick, roughly once a second, formats the remaining time. For example,
				// 3,725,000 ms becomes 3725 seconds before formatting.
				updateTimerText(millisUntilFinished, R.string.fragment_gamelist_header_dms_tower_ends_in_x);
			}

			@Override
			public void onFinish() {
				// When the season ends, the towers are fetched again.
				DiceMasterManager.getInstance().fetchTowers(true);
			}
		};
	}

	private void updateTimerText(long millisUntilFinished, int formatRes) {
		challengeTimerText.setText(Res.phrase(formatRes)
				.put("time", Utils.formatElapsedTime(millisUntilFinished / 1000))
				.format());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Cancelling here stops ticks from updating a detached view.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	public void setTowerController(TowerController towerController) {
		this.towerController = towerController;
		refresh();
	}

	public void applySkin(TowerSkin skin) {
		// titleText and challengeTimerText are set only by refresh, so before a controller exists
		// this call is a no-op.
		if (titleText != null && challengeTimerText != null) {
			if (skin != null && skin.isValid()) {
				// Load the background drawable.
				Target backgroundTarget = new Target() {
					@Override
					public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
						BitmapDrawable drawable = new BitmapDrawable(Application.getRes(), bitmap);
						setBackgroundDrawable(drawable);
					}

					@Override
					public void onBitmapFailed(Drawable errorDrawable) {

					}

					@Override
					public void onPrepareLoad(Drawable placeHolderDrawable) {

					}
				};
				// The tag keeps a strong reference to the Target, which Picasso holds only weakly,
				// so the background load is not lost.
				setTag(backgroundTarget);
				Picasso.with(getContext()).load(skin.getHeaderBackgroundImage()).into(backgroundTarget);

				// Title image or text.
				if (towerController.getTowerDto().getName() != null && (skin.getHeaderTitleImagePath() == null || skin.getHeaderTitleImagePath().isEmpty())) {
					titleText.setText(towerController.getTowerDto().getName());
				} else {
					titleText.setText("");
					Target titleTextTarget = new Target() {
						@Override
						public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
							BitmapDrawable drawable = new BitmapDrawable(Application.getRes(), bitmap);
							titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
						}

						@Override
						public void onBitmapFailed(Drawable errorDrawable) {

						}

						@Override
						public void onPrepareLoad(Drawable placeHolderDrawable) {

						}
					};
					titleText.setTag(titleTextTarget);
					Picasso.with(getContext()).load(skin.getHeaderTitleImagePath()).into(titleTextTarget);
				}
				// Set our font size if it's included.
				if (skin.getHeaderFontSize() > 0)  {
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.pixelsFromDp(skin.getHeaderFontSize()));
				}

				titleText.setTextColor(skin.getHeaderTextColor());
				challengeTimerText.setBackgroundColor(skin.getTimerBackgroundColor());
				challengeTimerText.setTextColor(skin.getTimerTextColor());

				// Attempt to load the font.
				if (skin.getHeaderFontUrl() != null && !skin.getHeaderFontUrl().isEmpty()) {
					ContentDownloader downloader = ContentDownloaderFactory.contentDownloader(skin.getHeaderFontUrl());
					File fontFile = downloader.get();
					if (fontFile != null && fontFile.exists()) {
						applyFont(fontFile);
					} else {
						downloader.acquire(new ContentDownloader.ContentDownloadListener() {
							@Override
							public void onReceived(File file) {
								if (file != null && file.exists()) {
									applyFont(file);
								}
							}
							@Override
							public void onDownloading() {}
							@Override
							public void onFailure() {}
						});
					}
				}
			} else {
				// Without a usable skin only the default title string is set, and colours and
				// background are left untouched.
				titleText.setText(Res.getString(R.string.dice_master_showdown));
			}
		}
	}

	private void applyFont(File fontFile) {
		// Typeface.createFromFile throws a RuntimeException for an unreadable font. The exception
		// is swallowed, so a bad file leaves the existing typeface.
		try {
			Typeface typeface = Typeface.createFromFile(fontFile);
			if (titleText != null) {
				titleText.setTypeface(typeface);
			}
		} catch (RuntimeException e) {
        }
	}
}
