/*
 * Categories of downloadable content; every lookup pairs one with a key.
 */
package com.renvifen.core.content;

public enum ContentType {

    VanityItems,
    InlineIcons,
    CommunityEvent,
    FontFamily;
}
