/*
 * Callback receiving the season that ended and the one replacing it.
 */
package com.renvifen.core.rankedplay.fragments;

import com.renvifen.core.rankedplay.models.SeasonWrapper;

public interface SeasonExpirationListener {
    public void onSeasonExpired(SeasonWrapper oldSeason, SeasonWrapper newSeason);
}
