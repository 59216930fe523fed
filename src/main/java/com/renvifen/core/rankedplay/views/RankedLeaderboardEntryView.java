/*
 * Shows one ranked leaderboard row. It reuses the base leaderboard entry layout, shows the score
 * as a pluralized win count, and adds a season badge image chosen from a tier and level pair.
 */
package com.renvifen.core.rankedplay.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renvifen.core.Res;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.rankedplay.models.Season;
import com.renvifen.dice.free.R;

public class RankedLeaderboardEntryView extends LeaderboardEntryView
{
    private ImageView seasonLevelView;

    public RankedLeaderboardEntryView( Context context )
    {
        super( context );
    }

    public RankedLeaderboardEntryView( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public RankedLeaderboardEntryView( Context context, AttributeSet attrs, int defStyle )
    {
        super( context, attrs, defStyle );
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // This field is bound only after inflation, so setTier must not be called before
        // onFinishInflate has run, or seasonLevelView is still null.
        this.seasonLevelView = ( ImageView ) findViewById(R.id.seasonLevelView);
    }

    @Override
    protected CharSequence getScoreText( LeaderboardEntry item )
    {
        // The score is narrowed to int, and that one value both picks the plural form and fills
        // the count in the x_win text.
        return Res.pluralPhrase( R.plurals.x_win, ( int ) item.getScore() ).format().toString();
    }

    /**
     * Expects at least two entries, read as [tier, level], the same pair Season.getTierAndLevel
     * produces in RankedStartView.
     */
    public void setTier( int[] tierAndLevel ) {
        this.seasonLevelView.setImageResource( Season.getIconResId( tierAndLevel[ 0 ], tierAndLevel[ 1 ] ) );
    }
}
