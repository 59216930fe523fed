/*
 * Says whether the current master challenge is not started or in progress.
 */
package com.renvifen.core.dicemaster.api.models;

public enum MasterChallengeStatus {
    NotStarted, InProgress;
}
