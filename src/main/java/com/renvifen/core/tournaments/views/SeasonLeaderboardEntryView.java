/*
 * Renders one season leaderboard row on top of LeaderboardEntryView. setModel lets the parent bind
 * the row, then hides the challenge button. Top ranks get a medal image instead of a number, and
 * the background is chosen from two facts: whether the row is the stored user's, and whether it is
 * the adapter's last row. The score is shown as an amount of the active season's tracked
 * commodity.
 */
package com.renvifen.core.tournaments.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renvifen.core.Res;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.tournaments.Tournaments;
import com.renvifen.core.tournaments.datasource.TournamentSeasonDto;
import com.renvifen.core.tournaments.datasource.TournamentSeasonInfoDto;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

public class SeasonLeaderboardEntryView extends LeaderboardEntryView {
    
    private ImageView leaderboardPosition;
    protected ViewGroup background;
    /**
     * Set through setIsLastViewInAdapter. It selects the last-row variant of each background.
     */
    protected boolean isLastViewInAdapter = false;
    
    public SeasonLeaderboardEntryView(final Context context) {
        super(context);
    }

    public SeasonLeaderboardEntryView(final Context context,
            final AttributeSet attrs) {
        super(context, attrs);
    }

    public SeasonLeaderboardEntryView(final Context context, 
            final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leaderboardPosition = (ImageView) findViewById(R.id.position_image);
        background = (ViewGroup) findViewById(R.id.background);
    }
    
    @Override
    public void setModel(final LeaderboardEntry item) {
        super.setModel(item);
        // The threshold comes from mutable settings. With a value of 3, rank 3 shows an image and
        // rank 4 shows its formatted number.
        int maxTopRanks = Settings.getMutableInt(R.integer.leaderboard_top_x_players);
        // Hidden after the parent has bound the row; showChallengeButton can show it again.
        challenge.setVisibility(View.GONE);
        if (item.getRank() <= maxTopRanks) {
            rank.setVisibility(View.GONE);
            leaderboardPosition.setVisibility(View.VISIBLE);
            leaderboardPosition.setImageResource(getResourceFromRank(item.getRank()));
        } else {
            rank.setVisibility(View.VISIBLE);
            leaderboardPosition.setVisibility(View.GONE);
            rank.setText(item.getRankFormatted());
        }
        // Reapplied on every bind because recycled rows may belong to a different user.
        setBackground();
    }
    
    protected void setBackground() {
        // The row whose userId matches the stored user gets the highlight text colour and
        // background. Each choice also has a last-row variant.
        if (userId == Preferences.getInstance().getUserId()) {
            name.setTextColor(Res.getColor(R.color.fragment_tournament_info_score_text_color));
            background.setBackgroundResource(isLastViewInAdapter ?
                    R.drawable.season_leaderboard_last_entry_background_highlight :
                    R.drawable.season_leaderboard_entry_background_highlight);
        } else {
            name.setTextColor(Res.getColor(R.color.theme_tournament_text_content_subtitle));
            background.setBackgroundResource(isLastViewInAdapter ?
                    R.drawable.season_leaderboard_footer_background :
                    R.drawable.season_leaderboard_entry_background);
        }
    }
    
    @Override
    public void showChallengeButton(boolean show) {
        if (show) {
            challenge.setVisibility(View.VISIBLE);
        }
        else {
            challenge.setVisibility(View.GONE);
        }
    }

    @Override
    protected CharSequence getScoreText(final LeaderboardEntry item) {
        TournamentSeasonDto seasonDto = Tournaments.getActiveSeason();
        // With no active season there is no tracked commodity, so the row shows the unknown-value
        // text instead.
        if (seasonDto == null) {
            return Res.getString(R.string.unknown_value);
        }

        TournamentSeasonInfoDto infoDto = seasonDto.getSeason();
        // The score is cast to int for the commodity amount, so values above Integer.MAX_VALUE
        // would wrap. The drawable colour follows the xp view's text colour.
        return CommoditySequenceBuilder.getSharedInstance()
                .withCommodity(null, new CommodityKey(infoDto.getTrackedCommodityKey()),
                        (int) item.getScore())
                .withDefaultDrawableColor(xp.getCurrentTextColor())
                .withNumberFormatter(Res.getNumberFormat())
                .build();

    }

    /**
     * Only ranks 1 to 5 have images; any other rank returns 0.
     */
    private int getResourceFromRank(long rank) {
        int resource = 0;

        switch ((int) rank) {
            case 1:
                resource = R.drawable.leaderboard_1;
                break;
            case 2:
                resource = R.drawable.leaderboard_2;
                break;
            case 3:
                resource = R.drawable.leaderboard_3;
                break;
            case 4:
                resource = R.drawable.leaderboard_4;
                break;
            case 5:
                resource = R.drawable.leaderboard_5;
                break;
        }

        return resource;
    }
    
    public void setIsLastViewInAdapter(boolean isLastViewInAdapter) {
        this.isLastViewInAdapter = isLastViewInAdapter;
        // Reapplies the background right away so a recycled row switches between footer and normal
        // styles without waiting for the next setModel.
        setBackground();
    }
}
