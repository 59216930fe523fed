package com.renvifen.core.biggestwinner.models;

/**
 * Says how rankThreshold is read.
 */
public enum RankMethod {
    FIXED, // won the contest because you were in the top RankPrize.rankThreshold
    PERCENTAGE // won the contest because you were in the top RankPrize.rankThreshold percentage points.
}
