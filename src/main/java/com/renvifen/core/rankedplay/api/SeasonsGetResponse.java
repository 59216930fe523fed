/*
 * Holds the parsed seasons response; the getter replaces a missing list through Utils.emptyIfNull
 * and keeps that result.
 */
package com.renvifen.core.rankedplay.api;

import com.renvifen.core.rankedplay.models.SeasonWrapper;
import com.renvifen.core.util.Utils;

import java.util.List;

public class SeasonsGetResponse {

    List<SeasonWrapper> activeSeasons;

    public List<SeasonWrapper> getActiveSeasons() {
        activeSeasons = Utils.emptyIfNull(activeSeasons);
        return activeSeasons;
    }
}
