/*
 * Adapts the generic season summary panel to the dice master showdown. It shows three player stats
 * for the active season, hides the right button, and wires the left button to the season
 * leaderboard. getLeftButtonClickListener and setContent each read the active season from
 * DiceMasterManager when called. setContent falls back to "--" placeholders when there is no
 * active season. The listener re-reads the season at click time and does nothing if it is gone by
 * then.
 */
package com.renvifen.core.dicemaster.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.dicemaster.api.models.DmsSeasonDto;
import com.renvifen.core.lobby.ui.views.SeasonSummaryView;
import com.renvifen.dice.free.R;

import timber.log.Timber;

public class DmsSeasonSummaryView extends SeasonSummaryView {
    public DmsSeasonSummaryView(final Context context) {
        super(context);
    }

    public DmsSeasonSummaryView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DmsSeasonSummaryView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected OnClickListener getRightButtonClickListener() {
        // The right button gets no listener; setContent also hides it.
        return null;
    }

    @Override
    protected OnClickListener getLeftButtonClickListener() {
        // A listener is built only if a season is active when this is called; otherwise null is
        // returned and the left button has no click action.
        return DiceMasterManager.getInstance().getActiveSeasonDto() != null ?
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DmsSeasonDto activeSeasonDto = DiceMasterManager.getInstance().getActiveSeasonDto();
                        if (activeSeasonDto == null) {
                            return;
                        }
                        // The season key, not a numeric id, is what the leaderboard screen
                        // receives under season.id.
                        String id = activeSeasonDto.getSeason().getSeasonKey();
                        getContext().startActivity(new Intents.Builder("DmsSeasonLeaderboards.VIEW")
                                .add("season.id", id).toIntent());
                    }
                } : null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void setContent() {
        DmsSeasonDto seasonDto = DiceMasterManager.getInstance().getActiveSeasonDto();
        boolean hasActiveSeason = seasonDto != null;

        // A missing season is only logged; the rest of the setup still runs and fills in
        // placeholders.
        if (!hasActiveSeason) {
            Timber.d("There is no active DMS season");
        }

        mainContainer.setBackgroundColor(Res.getColor(R.color.theme_dms_background_content));

        seasonSummaryContainer.setBackground(Res.getDrawable(R.drawable.img_dms_stats_bg));

        getRightButton().setVisibility(GONE);

        TextView header = (TextView)headerView.findViewById(R.id.headerText);
        header.setText(getHeaderText());

        LinearLayout.LayoutParams imageLayout = (LinearLayout.LayoutParams)stat1Image.getLayoutParams();
        // Halves the first stat image's right margin and keeps the other three. Integer division
        // rounds down, so 16 becomes 8 and 15 becomes 7. The existing params object is modified,
        // so each further setContent call halves the margin again.
        imageLayout.setMargins(imageLayout.leftMargin, imageLayout.topMargin, imageLayout.rightMargin / 2, imageLayout.bottomMargin);
        stat1Image.setLayoutParams(imageLayout);

        stat1Image.setImageResource(R.drawable.fragment_tournament_lobby_summary_crowns);
        stat2Image.setImageResource(R.drawable.fragment_tournament_lobby_summary_avgscore);
        stat3Image.setImageResource(R.drawable.fragment_tournament_lobby_summary_gamesplayed);

        // With an active season, getPlayer() is dereferenced without a check, so the season must
        // carry player data.
        stat1Qty.setText(hasActiveSeason ? String.valueOf(seasonDto.getPlayer().getTotalRewards()) : "--");
        stat2Qty.setText(hasActiveSeason ? String.valueOf(seasonDto.getPlayer().getAverageScore()) : "--");
        stat3Qty.setText(hasActiveSeason ? String.valueOf(seasonDto.getPlayer().getTotalMastersDefeated()) : "--");
        stat1Qty.setTextColor(Res.getColor(R.color.theme_dms_text_subtitle_color));
        stat2Qty.setTextColor(Res.getColor(R.color.theme_dms_text_subtitle_color));
        stat3Qty.setTextColor(Res.getColor(R.color.theme_dms_text_subtitle_color));

        stat1Type.setText(R.string.fragment_dms_lobby_stat1_type);
        // The second label reuses the tournament lobby string, while the first and third use
        // showdown-specific strings.
        stat2Type.setText(R.string.fragment_tournament_lobby_stat2_type);
        stat3Type.setText(R.string.fragment_dms_lobby_stat3_type);

        // Both dividers between the three stats get the same showdown divider color.
        divider1.setBackgroundColor(Res.getColor(R.color.fragment_dms_lobby_divider));
        divider2.setBackgroundColor(Res.getColor(R.color.fragment_dms_lobby_divider));
    }
}
