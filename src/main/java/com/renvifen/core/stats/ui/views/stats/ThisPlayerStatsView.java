/*
 * Fills the player's own stats screen: a leaderboards button that opens an achievements page, a
 * level line with XP progress, and then the header, per-category and recent-games sub-views. The
 * level thresholds come from AchievementManager. The XP count comes from the passed XP object or,
 * when that is null, from star counts. The level, xpAmount, progressBar and MAX_LEVEL members are
 * inherited from StatsView.
 */
package com.renvifen.core.stats.ui.views.stats;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.stats.api.models.StatsExtended;
import com.renvifen.core.stats.api.models.XP;
import com.renvifen.dice.free.R;

public class ThisPlayerStatsView extends StatsView {
    public ThisPlayerStatsView(Context context) {
        super(context);
    }

    /**
     * Called with the inflated layout. The parent setup runs first, and the button listener is
     * attached afterwards.
     */
    @Override
    protected void initialize(View inflatedView) {
        super.initialize(inflatedView);

        // The click handler casts the view's Context to BaseActivity, so this view must be created
        // with such an activity as its context. The handler sends the achievements.VIEW intent
        // with the extra pageIndex set to 3.
        inflatedView.findViewById(R.id.btn_leaderboards).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getContext()).startActivity(new Intents.Builder("achievements.VIEW").toIntent()
                        .putExtra("pageIndex", 3));
            }
        });
    }

    @Override
    protected void setNameAndXpDetails(StatsExtended cachedStats, XP cachedXP, long userId) {
        // Without XP data, use the larger of the inventory and achievement star counts.
        if (cachedXP == null) {
            // Both sources are read and the larger count wins, so 40 from inventory and 42 from
            // achievements gives an XP of 42.
            int starCountFromCommodityAPI = InventoryManager.getQuantity(CommodityKey.Stars);
            int starCountFromAchievementManager = AchievementManager.getInstance().getUserAchievements()
                    .getStarsInInventory();
            cachedXP = new XP(Math.max(starCountFromAchievementManager, starCountFromCommodityAPI));
        }

        int currentLevel = AchievementManager.getInstance().getLevel();

        if (currentLevel < MAX_LEVEL) {
            int xpForNextLevel = AchievementManager.getInstance().getXpForNextLevel();
            int xpRemaining = xpForNextLevel - cachedXP.getXpCount();
            if (xpRemaining > 0) {
                level.setVisibility(VISIBLE);
                level.setText(Res.phrase(R.string.x_needed_to_reach_level_x)
                        .put("needed",
                                Res.spanString(CommodityKey.Stars.getQuantString(xpRemaining), new CharacterStyle[]{
                                        new ForegroundColorSpan(Res.getColor(R.color.fragment_stats_xp_needed)),
                                        new StyleSpan(Typeface.BOLD)}))
                        .put("level", currentLevel + 1).format());

                int xpForCurrentLevel = AchievementManager.getInstance().getXpForCurrentLevel();

                xpAmount.setText(Res.getNumberFormat().format(cachedXP.getXpCount()));

                // The bar measures progress within the current level. With level thresholds of 100
                // and 250 and 180 XP, the max is 150, the progress is 80, and 70 is shown as the
                // amount needed.
                progressBar.setMax(AchievementManager.getInstance().getXpForNextLevel() - xpForCurrentLevel);
                progressBar.setProgress(cachedXP.getXpCount() - xpForCurrentLevel);
                progressBar.setVisibility(VISIBLE);
            } else if (currentLevel == MAX_LEVEL - 1) {
                level.setVisibility(VISIBLE);
                level.setText(Res.getString(R.string.max_level));

                xpAmount.setText(Res.getNumberFormat().format(cachedXP.getXpCount()));

                progressBar.setMax(cachedXP.getXpCount());
                progressBar.setProgress(cachedXP.getXpCount());
                progressBar.setVisibility(VISIBLE);
            }
        } else {
            // At or above MAX_LEVEL the level text and the bar are hidden, while xpAmount keeps
            // whatever it showed before.
            level.setVisibility(GONE);
            progressBar.setVisibility(GONE);
        }

        // The sub-views are filled whichever XP branch ran. cachedStats is dereferenced here, so
        // it must not be null. If getStats returns null, both sub-views skip their update.
        StatsHeaderView statsHeaderView = (StatsHeaderView) findViewById(R.id.statsHeaderView);
        statsHeaderView.setDetailsForThisPlayer(cachedStats);

        StatsViewHandsPerGame statsViewHandsPerGame = (StatsViewHandsPerGame) findViewById(R.id.statsViewHandPerGame);
        statsViewHandsPerGame.setDetails(cachedStats.getStats());
        StatsViewLastFiveGames statsViewLastFiveGames = (StatsViewLastFiveGames) findViewById(R.id.statsViewLastFiveGames);
        statsViewLastFiveGames.setDetails(cachedStats.getStats());
    }
}
