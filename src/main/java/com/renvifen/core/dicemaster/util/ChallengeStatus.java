/*
 * Mutable holder for one challenge's display status: its state, streak count and skin, plus a flag
 * fixed at construction. Until their setters run, the state and skin are null and the streak count
 * is zero.
 */
package com.renvifen.core.dicemaster.util;

import com.renvifen.core.dicemaster.api.models.TowerSkin;

public class ChallengeStatus {
    private State challengeState;
    private int streakCount;
    private boolean forEogo;
    private TowerSkin skin;

    public enum State {
        OPEN, CURRENT, COMPLETED
    }

    public ChallengeStatus(boolean forEogo) {
        this.forEogo = forEogo;
    }

    public State getState() { return challengeState; }
    public int getStreakCount() { return streakCount; }

    public void setChallengeState(State state) { this.challengeState = state; }
    public void setStreakCount(int streakCount) { this.streakCount = streakCount; }
    public void setSkin(TowerSkin skin) { this.skin = skin; }

    public TowerSkin getSkin() { return this.skin; }

    public boolean isForEogo() { return this.forEogo; }
}
