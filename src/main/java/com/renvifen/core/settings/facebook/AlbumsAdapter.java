package com.renvifen.core.settings.facebook;

import android.content.Context;

import com.renvifen.core.settings.thumbnails.ThumbnailsAdapter;
import com.renvifen.core.social.facebook.FacebookAlbums;

/**
 * Grid of the user's Facebook albums, each shown by its cover thumbnail.
 */
public class AlbumsAdapter extends ThumbnailsAdapter<FacebookAlbums.FacebookAlbum> {
    public AlbumsAdapter(Context context) {
        super(context);
    }
}
