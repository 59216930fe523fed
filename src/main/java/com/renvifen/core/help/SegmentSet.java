package com.renvifen.core.help;

public class SegmentSet {
    /**
     * This is null when the response has no cydero key. GetSegmentsRequest checks for that.
     */
    private CyderoStandardSegmentSet cydero;
    public CyderoStandardSegmentSet getCydero() {
        return cydero;
    }
}
