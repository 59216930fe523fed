/*
 * Restyles one row of the dice master showdown season leaderboard and formats its score as an
 * amount of the active season's tracked commodity. setBackground highlights the signed-in user's
 * row, using fields the parent class provides. It picks separate drawables for the last row in the
 * adapter. getScoreText asks DiceMasterManager for the active season on every call, so the score
 * format follows whichever season is active when the row is bound.
 */
package com.renvifen.core.dicemaster.views;

import android.content.Context;
import android.util.AttributeSet;

import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.DmsSeasonDto;
import com.renvifen.core.dicemaster.api.models.DmsSeasonInfoDto;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.tournaments.views.SeasonLeaderboardEntryView;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

public class DmsSeasonLeaderboardEntryView extends SeasonLeaderboardEntryView {

    public DmsSeasonLeaderboardEntryView(Context context) {
        super(context);
    }

    public DmsSeasonLeaderboardEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DmsSeasonLeaderboardEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setBackground(){
        // Four backgrounds are possible: highlight or normal, depending on whether the row belongs
        // to the stored user. isLastViewInAdapter then chooses between the row and last-row
        // variant of each.
        if(userId == Preferences.getInstance().getUserId()){
            name.setTextColor(Res.getColor(R.color.fragment_tournament_info_score_text_color));
            background.setBackgroundResource(isLastViewInAdapter ? R.drawable.dms_season_leaderboard_last_entry_background_highlight : R.drawable.dms_season_leaderboard_entry_background_highlight);
        } else {
            name.setTextColor(Res.getColor(R.color.theme_tournament_text_content_subtitle));
            background.setBackgroundResource(isLastViewInAdapter ? R.drawable.dms_season_leaderboard_footer_background : R.drawable.dms_season_leaderboard_entry_background);
        }
    }

    @Override
    protected CharSequence getScoreText(LeaderboardEntry item) {
        DmsSeasonDto seasonDto = DiceMasterManager.getInstance().getActiveSeasonDto();

        CharSequence text;
        // Without an active season, the score shows a placeholder string instead of an amount.
        if (seasonDto == null) {
            text = Res.getString(R.string.unknown_value);
        } else {
            DmsSeasonInfoDto season = seasonDto.getSeason();

            // The season's tracked commodity key picks the icon, and the score is narrowed to int
            // before being passed as the amount. The icon takes the xp view's current text color,
            // so it matches that label. The number is formatted with the app's number format.
            text = CommoditySequenceBuilder.getSharedInstance()
                    .withCommodity(
                            null,
                            new CommodityKey(season.getTrackedCommodityKey()),
                            (int)item.getScore())
                    .withDefaultDrawableColor(
                            xp.getCurrentTextColor())
                    .withNumberFormatter(
                            Res.getNumberFormat())
                    .build();
        }
        return text;
    }

}
