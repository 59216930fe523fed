/*
 * Receives Tapjoy earned-points callbacks and only writes the earned amount to the debug log; no
 * balance changes here.
 */
package com.renvifen.core.ads.offerwall;

import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.renvifen.jarcore.GameContext;

public class EarnedPointsNotifier implements TapjoyEarnedPointsNotifier {

    private static final String TAG = EarnedPointsNotifier.class.getCanonicalName();

    @Override
    public void earnedTapPoints(int pointsEarned) {
        GameContext.getInstance().log().d(TAG, "earnedTapPoints " + pointsEarned);
    }

}
