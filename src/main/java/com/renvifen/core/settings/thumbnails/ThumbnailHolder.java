/*
 * Contract for items a thumbnail grid can show; the adapter loads getThumbnail's string as the
 * image source.
 */
package com.renvifen.core.settings.thumbnails;

public interface ThumbnailHolder {
    String getThumbnail();
    long getUpdatedItem();
}
