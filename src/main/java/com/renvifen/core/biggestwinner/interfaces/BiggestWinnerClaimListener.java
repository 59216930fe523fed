/*
 * Callback that receives season result summaries when a claim succeeds, or a failure notice
 * otherwise.
 */
package com.renvifen.core.biggestwinner.interfaces;

import com.renvifen.core.biggestwinner.models.SeasonResultSummary;

import java.util.List;

public interface BiggestWinnerClaimListener {
    void onSuccess(List<SeasonResultSummary> seriesChoiceResult);
    void onFailure();
}
