/*
 * Maps each fast-track layout to its SKUs, read whole from settings by FastTrack.
 */
package com.renvifen.core.purchasing;

import java.util.HashMap;
import java.util.List;

public class FastTrackSkus extends HashMap<FastTrack.FastTrackLayout, List<String>> {
    private static final String TAG = FastTrackSkus.class.getCanonicalName();
}
