package com.renvifen.core.purchasing.monetization;

/**
 * Each storefront has its own price category, 22 through 33. fromIntString returns the first
 * match, so the values must stay unique.
 */
public enum StoreFront {
    GameboardStorefront(22),
    DMSRewindStorefront(23),
    DMSExpiredStorefront(24),
    DMSPayAheadStorefront(25),
    DMSResurrectStorefront(26),
    NGMStartRankedGameStorefront(27),
    RankedPlayStartGameStorefront(28),
    SitAndGoEnterStorefront(29),
    TournamentsEnterStorefront(30),
    NewUserOffersStorefront(31),
    UnknownStorefront(32),
    TripleReplayStorefront(33)
    ;

    public final int priceCategory;

    StoreFront(int priceCategory) {
        this.priceCategory = priceCategory;
    }

    /**
     * Returns the storefront whose price category matches the given integer string,
     * or UnknownStorefront if none matches or the string is not a number.
     */
    public static StoreFront fromIntString(String receivedCallStringId) {
        try {
            // For example, "27" gives NGMStartRankedGameStorefront. Null, "abc" or "99" give
            // UnknownStorefront, and so does "32".
            int intId = Integer.parseInt(receivedCallStringId);
            for (StoreFront item : StoreFront.values()) {
                if (intId == item.priceCategory) {
                    return item;
                }
            }
        } catch (NumberFormatException ignored) {
        }
        return UnknownStorefront;
    }
}
