/*
 * Callback for a game list refresh: either the summaries split into games to show and games to
 * hide, or a failure reason.
 */
package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.api.volley.FailureReason;
import com.renvifen.core.home.api.v2.DiceGameSummary;

import java.util.List;

public interface ApiLoadSummariesListener {
    void onSummaries(List<DiceGameSummary> gamesToShow, List<DiceGameSummary> gamesToHide);
    void onFailure(FailureReason failureReason);
}
