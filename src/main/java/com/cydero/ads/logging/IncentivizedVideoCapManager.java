/*
 * Gates rewarded-video offers by comparing per-feature caps with the view counts kept in
 * IncentivizedAdViewHistory. Each cap comes from a Leanplum-bound static field or a Settings
 * integer, depending on areIncentivizedValuesFromLeanplum. The bonus-roll check also needs the
 * feature flag and, when asked, an empty bonus-roll inventory. The can* methods also require Ads
 * to report a video available.
 */
package com.cydero.ads.logging;

import com.cydero.ads.Ads;
import com.renvifen.core.ads.IncentivizedAdViewHistory;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.plum.Plum;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.free.R;

public class IncentivizedVideoCapManager {

    @com.leanplum.annotations.Variable(name = "BonusRollIncentivizedVideoCap")
    public static int bonusRollIncentivizedVideoCap;
    @com.leanplum.annotations.Variable(name = "TournamentEntryIncentivizedVideoCap")
    public static int tournamentEntryIncentivizedVideoCap;
    @com.leanplum.annotations.Variable(name = "DmsResurrectionIncentivizedVideoCap")
    public static int dmsResurrectionIncentivizedVideoCap;

    public static boolean eligibileForIncentivized(boolean zeroRolls)
    {
        int freeBonusRollsCap = areIncentivizedValuesFromLeanplum()
                ? bonusRollIncentivizedVideoCap
                : Settings.getMutableInt(R.integer.incentivized_video_free_bonus_roll_max_cap);

        // With zeroRolls false the inventory is not checked. The cap is exclusive: with a cap of
        // 3, counts 0 to 2 pass and 3 fails.
        return Settings.getMutableBoolean(R.bool.incentivized_video_enabled) && (!zeroRolls || InventoryManager.getQuantity(CommodityKey.BonusRolls) == 0) &&
                freeBonusRollsCap > IncentivizedAdViewHistory.getHistory().getBonusRollsVideoCount();
    }

    public static boolean canShowIncentivized(boolean zeroRolls)
    {
        return eligibileForIncentivized(zeroRolls) && Ads.isIncentivizedAvailable();
    }

    public static boolean canShowTournamentReEntryIncentivized(){
        int tournamentFreeReEntryCap = areIncentivizedValuesFromLeanplum()
                ? tournamentEntryIncentivizedVideoCap
                : Settings.getMutableInt(R.integer.incentivized_video_tournament_free_entry_max_cap);
        // Same pattern for tournament re-entry: a cap of 2 allows the offer while the re-entry
        // count is 0 or 1.
        return isIncentivizedAvailable() && tournamentFreeReEntryCap > IncentivizedAdViewHistory.getHistory().getTournamentReEntryCount();
    }

    public static boolean canShowDmsResurrectIncentivized(){
        int resurrectionCap = areIncentivizedValuesFromLeanplum()
                ? dmsResurrectionIncentivizedVideoCap
                : Settings.getMutableInt(R.integer.incentivized_video_dms_resurrection_max_cap);
        return isIncentivizedAvailable() && resurrectionCap > IncentivizedAdViewHistory.getHistory().getDmsResurrectCount();
    }

    public static boolean isIncentivizedAvailable() {
        return Ads.isIncentivizedAvailable();
    }
    public static boolean areIncentivizedValuesFromLeanplum() {
        // Leanplum caps are used only once variables are loaded and the
        // use_wb_incentivized_controls flag is false.
        return Plum.isVariablesLoaded() && !Settings.getMutableBoolean(R.bool.use_wb_incentivized_controls);
    }
}
