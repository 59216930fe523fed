/*
 * Shows a head-to-head comparison of how often two players make each dice-scoring hand, plus both
 * players' lifetime points added together. After inflation, initialize caches seven mirrored bar
 * rows, a points label and a number formatter. setDetails fills the rows from cached per-user
 * Stats and then writes the combined score. For every category, array slot 0 feeds the row's left
 * side and slot 1 its right side, so the order of the users array decides which player appears on
 * which side.
 */
package com.renvifen.core.stats.ui.views.pvpstats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.stats.api.PVPStatsGetResponse;
import com.renvifen.core.stats.api.models.Stats;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

public class PVPStatsViewHandsPerGame extends LinearLayout {
    private TextView combinedLifeTimePoints;
    /**
     * One mirrored bar row per scoring category; each shows a left and a right percentage under a
     * shared title.
     */
    private PVPStatsMirrorBarsItem upperCard,
            threeOfAKind,
            fourOfAKind,
            fullHouse,
            smallStraight,
            largeStraight,
            yahtzee;
    /**
     * Built in initialize, so setDetails must not run before inflation has finished.
     */
    private NumberFormat formatter;

    public PVPStatsViewHandsPerGame(Context context) {
        super(context);
    }

    public PVPStatsViewHandsPerGame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PVPStatsViewHandsPerGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Child views are only found after inflation, so the lookups run here rather than in the
        // constructors.
        initialize();
    }

    protected void initialize() {
        // In the layout editor nothing is looked up and every field stays null.
        if (isInEditMode()) {
            return;
        }
        upperCard = (PVPStatsMirrorBarsItem) findViewById(R.id.pvp_upperCard);
        threeOfAKind = (PVPStatsMirrorBarsItem) findViewById(R.id.pvp_threeOfAKind);
        fourOfAKind = (PVPStatsMirrorBarsItem) findViewById(R.id.pvp_fourOfAKind);
        fullHouse = (PVPStatsMirrorBarsItem) findViewById(R.id.pvp_fullHouse);
        smallStraight = (PVPStatsMirrorBarsItem) findViewById(R.id.pvp_smallStraight);
        largeStraight = (PVPStatsMirrorBarsItem) findViewById(R.id.pvp_largeStraight);
        yahtzee = (PVPStatsMirrorBarsItem) findViewById(R.id.pvp_yahtzee);

        combinedLifeTimePoints = (TextView) findViewById(R.id.stats_combined_points);
        // Uses the default locale with grouping on; in an English locale 1234567 becomes
        // "1,234,567".
        formatter = new DecimalFormat();
        formatter.setGroupingUsed(true);
    }

    public void setDetails(User[] users, PVPStatsGetResponse pvpStatsGetResponse, Map<Long, Stats> cachedStats) {
        updateHeadToHeadHandsPerGame(users, cachedStats);
        // Adds both players' totals; for example 5200 + 4800 is shown as "10,000" in an English
        // locale.
        combinedLifeTimePoints.setText(formatter.format(pvpStatsGetResponse.getTotalScore() + pvpStatsGetResponse.getOpponentTotalScore()));
    }

    private void updateHeadToHeadHandsPerGame(User[] users, Map<Long, Stats> cachedStats) {

        // Each array has exactly two slots, so users may hold at most two entries. A slot with no
        // matching user keeps Java's default 0.0f; with a one-element users array, every
        // right-hand value shows "0%".
        float[] upperCardPct = new float[2],
                threeOfAKindPct = new float[2],
                fourOfAKindPct = new float[2],
                fullHousePct = new float[2],
                smallStraightPct = new float[2],
                largeStraightPct = new float[2],
                yahtzeePct = new float[2];

        for (int i = 0; i < users.length; i++) {
            Stats stats = null;
            // A null user, or a user with no entry in cachedStats, falls back to a freshly built
            // Stats, so the row still renders.
            if (users[i] != null) {
                stats = cachedStats.get(users[i].getUserId());
            }
            if (stats == null) {
                stats = new Stats();
            }
            upperCardPct[i] = stats.getUpperBonusesPct();
            threeOfAKindPct[i] = stats.getThreeOfAKindsPct();
            fourOfAKindPct[i] = stats.getFourOfAKindsPct();
            fullHousePct[i] = stats.getFullHousesPct();
            smallStraightPct[i] = stats.getSmallStraightsPct();
            largeStraightPct[i] = stats.getLargeStraightsPct();
            yahtzeePct[i] = stats.getYahtzeesPct();
        }

        upperCard.setTitle(Res.capsString(R.string.stats_upper_card_bonus, FontViewUtils.CAPS_LOWER));
        // The cast truncates toward zero, so 37.9 shows as "37%" and gives a bar value of 37. Text
        // and bar always share that truncated number.
        upperCard.setLeftText(String.format("%01d%%", (long) upperCardPct[0]));
        upperCard.setLeftValue((int) upperCardPct[0]);
        upperCard.setRightText(String.format("%01d%%", (long) upperCardPct[1]));
        upperCard.setRightValue((int) upperCardPct[1]);

        threeOfAKind.setTitle(Res.capsString(R.string.stats_three_of_a_kind, FontViewUtils.CAPS_LOWER));
        threeOfAKind.setLeftText(String.format("%01d%%", (long) threeOfAKindPct[0]));
        threeOfAKind.setLeftValue((int) threeOfAKindPct[0]);
        threeOfAKind.setRightText(String.format("%01d%%", (long) threeOfAKindPct[1]));
        threeOfAKind.setRightValue((int) threeOfAKindPct[1]);

        fourOfAKind.setTitle(Res.capsString(R.string.stats_four_of_a_kind, FontViewUtils.CAPS_LOWER));
        fourOfAKind.setLeftText(String.format("%01d%%", (long) fourOfAKindPct[0]));
        fourOfAKind.setLeftValue((int) fourOfAKindPct[0]);
        fourOfAKind.setRightText(String.format("%01d%%", (long) fourOfAKindPct[1]));
        fourOfAKind.setRightValue((int) fourOfAKindPct[1]);

        fullHouse.setTitle(Res.capsString(R.string.full_house, FontViewUtils.CAPS_LOWER));
        fullHouse.setLeftText(String.format("%01d%%", (long) fullHousePct[0]));
        fullHouse.setLeftValue((int) fullHousePct[0]);
        fullHouse.setRightText(String.format("%01d%%", (long) fullHousePct[1]));
        fullHouse.setRightValue((int) fullHousePct[1]);

        smallStraight.setTitle(Res.capsString(R.string.small_straight, FontViewUtils.CAPS_LOWER));
        smallStraight.setLeftText(String.format("%01d%%", (long) smallStraightPct[0]));
        smallStraight.setLeftValue((int) smallStraightPct[0]);
        smallStraight.setRightText(String.format("%01d%%", (long) smallStraightPct[1]));
        smallStraight.setRightValue((int) smallStraightPct[1]);

        largeStraight.setTitle(Res.capsString(R.string.large_straight, FontViewUtils.CAPS_LOWER));
        largeStraight.setLeftText(String.format("%01d%%", (long) largeStraightPct[0]));
        largeStraight.setLeftValue((int) largeStraightPct[0]);
        largeStraight.setRightText(String.format("%01d%%", (long) largeStraightPct[1]));
        largeStraight.setRightValue((int) largeStraightPct[1]);

        // This row's title comes from the five_of_a_kind string, not from a resource named after
        // the field.
        yahtzee.setTitle(Res.capsString(R.string.five_of_a_kind, FontViewUtils.CAPS_LOWER));
        yahtzee.setLeftText(String.format("%01d%%", (long) yahtzeePct[0]));
        yahtzee.setLeftValue((int) yahtzeePct[0]);
        yahtzee.setRightText(String.format("%01d%%", (long) yahtzeePct[1]));
        yahtzee.setRightValue((int) yahtzeePct[1]);
    }

}
