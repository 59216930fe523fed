/*
 * Names the two kinds of leaderboard as constants: GLOBAL and BUDDY.
 */
package com.renvifen.core.leaderboards;

public enum LeaderboardType {
    GLOBAL,
    BUDDY
}
