/*
 * Gson model for the claim response, holding a list of season result summaries that is exposed
 * read-only through its getter.
 */
package com.renvifen.core.biggestwinner.api;

import com.google.gson.annotations.Expose;
import com.renvifen.core.biggestwinner.models.SeasonResultSummary;

import java.util.List;

public class BiggestWinnerClaimPostResponse {

    @Expose private List<SeasonResultSummary> seasonResultSummaries;

    public List<SeasonResultSummary> getSeasonResultSummaries() {
        return seasonResultSummaries;
    }
}
