/*
 * Shows seven horizontal bars, one for each scoring category, and fills each bar from a percentage
 * held in a Stats object. After inflation, initialize looks up the seven StatsBarItem children
 * once. setDetails then gives each bar its title, a fixed 0–100 scale, a bar value and a percent
 * label. setDetails must run after inflation, because the bar fields stay null until then.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Res;
import com.renvifen.core.stats.api.models.Stats;
import com.renvifen.dice.free.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class StatsViewHandsPerGame extends LinearLayout {
    private StatsBarItem upperCardBonusBar;
    private StatsBarItem threeOfAKindBar;
    private StatsBarItem fourOfAKindBar;
    private StatsBarItem fullHouseBar;
    private StatsBarItem smallStraightBar;
    private StatsBarItem largeStraightBar;
    private StatsBarItem yahtzeeBar;
    private NumberFormat formatter;

    public StatsViewHandsPerGame(Context context) {
        super(context);
    }

    public StatsViewHandsPerGame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsViewHandsPerGame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Runs once the layout's children have been inflated, which is the earliest point at which
     * findViewById can return the category bars.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initialize();
    }

    protected void initialize() {
        // In a layout editor preview the lookups are skipped, so every field stays null there.
        if (!isInEditMode()) {
            upperCardBonusBar = (StatsBarItem) findViewById(R.id.stats_upperCard);
            threeOfAKindBar = (StatsBarItem) findViewById(R.id.stats_threeOfAKind);
            fourOfAKindBar = (StatsBarItem) findViewById(R.id.stats_fourOfAKind);
            fullHouseBar = (StatsBarItem) findViewById(R.id.stats_fullHouse);
            smallStraightBar = (StatsBarItem) findViewById(R.id.stats_smallStraight);
            largeStraightBar = (StatsBarItem) findViewById(R.id.stats_largeStraight);
            yahtzeeBar = (StatsBarItem) findViewById(R.id.stats_yahtzee);

            formatter = new DecimalFormat();
            formatter.setGroupingUsed(true);
        }
    }

    /**
     * A null Stats leaves the bars as they were rather than clearing them.
     */
    public void setDetails(Stats cachedStats) {
        if (cachedStats != null) {
            setHandsPerGameDetails(cachedStats);
        }
    }

    private void setHandsPerGameDetails(Stats cachedStats) {
        // Each category below repeats the same four steps. The Pct getters are scaled by 100, so a
        // value of 0.456 gives a bar value of 45 on the 100 scale and the label "45%". The cast
        // truncates toward zero rather than rounding.
        upperCardBonusBar.setTitle(Res.capsString(R.string.stats_upper_card_bonus, FontViewUtils.CAPS_LOWER));
        upperCardBonusBar.setMaximumValue(100);
        upperCardBonusBar.setBarValue((int) (cachedStats.getUpperBonusesPct() * 100));
        // In "%01d%%", the %01d part is a decimal with a minimum width of one, and %% writes a
        // literal percent sign.
        upperCardBonusBar.setBarLabel(String.format("%01d%%", (long) (cachedStats.getUpperBonusesPct() * 100)));

        threeOfAKindBar.setTitle(Res.capsString(R.string.stats_three_of_a_kind, FontViewUtils.CAPS_LOWER));
        threeOfAKindBar.setMaximumValue(100);
        threeOfAKindBar.setBarValue((int) (cachedStats.getThreeOfAKindsPct() * 100));
        threeOfAKindBar.setBarLabel(String.format("%01d%%", (long) (cachedStats.getThreeOfAKindsPct() * 100)));

        fourOfAKindBar.setTitle(Res.capsString(R.string.stats_four_of_a_kind, FontViewUtils.CAPS_LOWER));
        fourOfAKindBar.setMaximumValue(100);
        fourOfAKindBar.setBarValue((int) (cachedStats.getFourOfAKindsPct() * 100));
        fourOfAKindBar.setBarLabel(String.format("%01d%%", (long) (cachedStats.getFourOfAKindsPct() * 100)));

        fullHouseBar.setTitle(Res.capsString(R.string.full_house, FontViewUtils.CAPS_LOWER));
        fullHouseBar.setMaximumValue(100);
        fullHouseBar.setBarValue((int) (cachedStats.getFullHousesPct() * 100));
        fullHouseBar.setBarLabel(String.format("%01d%%", (long) (cachedStats.getFullHousesPct() * 100)));

        smallStraightBar.setTitle(Res.capsString(R.string.small_straight, FontViewUtils.CAPS_LOWER));
        smallStraightBar.setMaximumValue(100);
        smallStraightBar.setBarValue((int) (cachedStats.getSmallStraightsPct() * 100));
        smallStraightBar.setBarLabel(String.format("%01d%%", (long) (cachedStats.getSmallStraightsPct() * 100)));

        largeStraightBar.setTitle(Res.capsString(R.string.large_straight, FontViewUtils.CAPS_LOWER));
        largeStraightBar.setMaximumValue(100);
        largeStraightBar.setBarValue((int) (cachedStats.getLargeStraightsPct() * 100));
        largeStraightBar.setBarLabel(String.format("%01d%%", (long) (cachedStats.getLargeStraightsPct() * 100)));

        // yahtzeeBar takes its title from the five_of_a_kind string resource and its value from
        // getYahtzeesPct.
        yahtzeeBar.setTitle(Res.capsString(R.string.five_of_a_kind, FontViewUtils.CAPS_LOWER));
        yahtzeeBar.setMaximumValue(100);
        yahtzeeBar.setBarValue((int) (cachedStats.getYahtzeesPct() * 100));
        yahtzeeBar.setBarLabel(String.format("%01d%%", (long) (cachedStats.getYahtzeesPct() * 100)));
    }
}
