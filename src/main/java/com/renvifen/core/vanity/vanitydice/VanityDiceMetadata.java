/*
 * Typed metadata for vanity dice, filled from JSON through getMetadataAs and exposing a feature
 * priority.
 */
package com.renvifen.core.vanity.vanitydice;

import com.google.gson.annotations.Expose;

public class VanityDiceMetadata {

    @Expose
    private int featurePriority;

    public int getFeaturePriority() {
        return featurePriority;
    }
}
