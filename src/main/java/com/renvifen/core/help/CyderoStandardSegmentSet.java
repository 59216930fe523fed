package com.renvifen.core.help;

// Parsed by Gson from the segments response of GetSegmentsRequest
public class CyderoStandardSegmentSet {
    /**
     * Gson maps JSON keys to these field names, so they must match the keys exactly. A missing key
     * leaves the flag false.
     */
    private boolean C0;
    private boolean C1;
    private boolean C2;
    private boolean C3;
    private boolean C4;
    private boolean C5;
    // Append other segments here
    public boolean isC0() {
        return C0;
    }
    public boolean isC1() {
        return C1;
    }
    public boolean isC2() {
        return C2;
    }
    public boolean isC3() {
        return C3;
    }
    public boolean isC4() {
        return C4;
    }
    public boolean isC5() {
        return C5;
    }
}
