/*
 * Serializable holder for the two penalty amounts, a byte count and a wait in milliseconds; both
 * default to 0, which makes PerformancePenaltyTest.run skip the penalties.
 */
package com.renvifen.core.testing;

import java.io.Serializable;

public class PerformancePenaltyTestSettings implements Serializable {
    private int bytesToWaste;

    private int millisToWaste;

    public int getBytesToWaste() {
        return bytesToWaste;
    }

    public void setBytesToWaste(int bytesToWaste) {
        this.bytesToWaste = bytesToWaste;
    }

    public int getMillisToWaste() {
        return millisToWaste;
    }

    public void setMillisToWaste(int millisToWaste) {
        this.millisToWaste = millisToWaste;
    }
}
