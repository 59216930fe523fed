// Stand-in for the AppNexus Prebid SDK classes missing from the tree: only the members this program uses.
package com.appnexus.prebid.utils;

/**
 * Log levels, least severe first: a listener hears a message when the message's level is at
 * least its own.
 */
public enum LOG_LEVEL {
    V,
    D,
    W
}
