/*
 * A stats row with a title, an optional label and an optional avatar; the label and avatar stay
 * hidden until their setters are called.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.avatar.AvatarDrawable;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

public class StatsInfoItem extends LinearLayout {
	private TextView statsTitle;
	private TextView statsLabel;
	private ImageView statsImageView;

	public StatsInfoItem(Context context) {
		super(context);
	}

	public StatsInfoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatsInfoItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		initialize();
	}

	/**
	 * Skipped in the layout editor, where the fields stay null.
	 */
	private void initialize() {
		if(!this.isInEditMode()) {
			statsTitle = (TextView) findViewById(R.id.stats_title);
			statsLabel = (TextView) findViewById(R.id.stats_label);
			statsLabel.setVisibility(View.GONE);
			statsImageView = (ImageView) findViewById(R.id.stats_image);
			statsImageView.setVisibility(View.GONE);
		}
	}

	public void setStatsTitle(String title) {
		statsTitle.setText(title);
	}

	public void setStatsLabel(String label) {
		// Setting a label also makes it visible, and nothing in this class hides it again.
		statsLabel.setVisibility(View.VISIBLE);
		statsLabel.setText(label);
	}

	/**
	 * Builds a new avatar drawable from the user's medium picture url, the user id and the given
	 * vanity item, with no level badge, and shows the image view.
	 */
	public void setStatsImage(User user, VanityItem userVanity) {
		statsImageView.setVisibility(View.VISIBLE);
		statsImageView.setImageDrawable(new AvatarDrawable.Builder(this.getContext(), false)
				.withAvatarImageUri(user.getPictureUrlMedium())
				.withPlayerId(user.getUserId())
				.withVanityItem(userVanity)
				.build());
	}
}
