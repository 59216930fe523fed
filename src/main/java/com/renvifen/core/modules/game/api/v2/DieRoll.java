/*
 * Holds one die value and whether that die was kept; both fields are marked @Expose, so a Gson
 * built to honour that annotation writes and reads them.
 */
package com.renvifen.core.modules.game.api.v2;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DieRoll implements Serializable {
    private static final String TAG = DieRoll.class.getCanonicalName();

    @Expose private int die;
    @Expose private boolean kept;

    public DieRoll(int die, boolean kept) {
        this.die = die;
        this.kept = kept;
    }

    public boolean isKept() {
        return kept;
    }

    public int getDie() {
        return die;
    }
}
