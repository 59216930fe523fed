/*
 * A row inflated from a layout, holding an optional title, a horizontal bar, a text label and an
 * optional icon. onFinishInflate binds the child views. After that, callers set the bar's maximum,
 * value, height, background and label through the setters.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.stats.widgets.Bar;
import com.renvifen.dice.free.R;

public class StatsBarItem extends LinearLayout {
	private TextView statTitle;
	private Bar statBar;
	private TextView statLabel;
	private ImageView statImage;

	public StatsBarItem(Context context) {
		super(context);
	}

	public StatsBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatsBarItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		initialize();
	}

	/**
	 * Skipped in the layout editor, so the fields stay null there. Title and icon start hidden and
	 * appear only when setTitle or setBarIcon is called.
	 */
	private void initialize() {
		if(!this.isInEditMode()) {
			statTitle = (TextView) findViewById(R.id.stat_title);
			statTitle.setVisibility(View.GONE);
			statBar = (Bar) findViewById(R.id.stat_bar);
			// Dimension values are floats and are truncated to whole pixels before being passed as
			// the bar's minimum and maximum width.
			statBar.setMinMaxWidth((int) Res.getDimension(R.dimen.stats_bar_min_width_size),
					(int) Res.getDimension(R.dimen.stats_bar_width_size));
			statLabel = (TextView) findViewById(R.id.stat_label);
			statImage = (ImageView) findViewById(R.id.stat_image);
			statImage.setVisibility(View.GONE);
		}
	}

	public void setTitle(String title) {
		statTitle.setVisibility(View.VISIBLE);
		statTitle.setText(title);
	}

	public void setMaximumValue(int maximumValue) {
		statBar.setMax(maximumValue);
	}

	public void setBarHeight(int height) {
		statBar.setHeightInPixes(height);
	}

	public void setBarBackground(int resource) {
		statBar.setBackgroundResource(resource);
	}

	public void setBarIcon(int resource) {
		// The icon is drawn as the image view's background, not as its image content.
		statImage.setVisibility(View.VISIBLE);
		statImage.setBackgroundResource(resource);
	}

	public void setBarValue(int barValue) {
		statBar.setValue(barValue);
	}

	public void setBarLabel(String label) {
		statLabel.setText(label);
	}
}
