/*
 * Gson model for the seasons reply: the active seasons with the player's progress and a flag
 * saying whether prize claims are pending.
 */
package com.renvifen.core.biggestwinner.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.biggestwinner.models.SeasonAndProgress;

import java.util.List;

public class BiggestWinnerSeasonsGetResponse {

    @Expose List<SeasonAndProgress> activeSeasons;
    @Expose boolean pendingPrizeClaims;

    public List<SeasonAndProgress> getActiveSeasons() {
        return activeSeasons;
    }

    public boolean isPendingPrizeClaims() {
        return pendingPrizeClaims;
    }
}
