/*
 * Callback for a thumbnail fetch, reporting either the fetched items or a failure with no detail.
 */
package com.renvifen.core.settings.thumbnails;

import java.util.List;

public interface ThumbnailsListener {
    void onSuccess(List<? extends ThumbnailHolder> thumbnails);
    void onFailed();
}
