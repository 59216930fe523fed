/*
 * Season leaderboard row that reuses the base entry view, shows the score as a pluralized win
 * count, and adds a tier icon that is set through setTier.
 */
package com.renvifen.core.biggestwinner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.core.Res;
import com.renvifen.core.biggestwinner.models.Tier;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.dice.free.R;

public class BiggestWinnerLeaderboardEntryView extends LeaderboardEntryView {
    private ImageView seasonLevelView;

    public BiggestWinnerLeaderboardEntryView(Context context) {
        super(context);
    }

    public BiggestWinnerLeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BiggestWinnerLeaderboardEntryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        seasonLevelView = (ImageView) findViewById(R.id.seasonLevelView);
    }

    @Override
    protected CharSequence getScoreText(LeaderboardEntry model) {
        // The score is cast to int, dropping any fraction, before it picks the plural form and is
        // formatted.
        return Res.pluralPhrase(R.plurals.x_win, (int) model.getScore()).format().toString();
    }

    /**
     * Independent of the entry model, so the caller sets the tier separately for each row.
     */
    public void setTier(Tier tier) {
        seasonLevelView.setImageDrawable(Tier.getSmallImgResId(seasonLevelView.getContext(), tier));
    }
}
