/*
 * Shows the user's Facebook albums as a thumbnail grid. The fetch starts in onCreate and reports
 * to the inherited thumbnailsListener, and a tap posts an OpenAlbumEvent on the app event bus for
 * the host activity to open that album.
 */
package com.renvifen.core.settings.facebook;

import android.os.Bundle;

import com.renvifen.core.Application;
import com.renvifen.core.settings.thumbnails.ThumbnailsAdapter;
import com.renvifen.core.settings.thumbnails.ThumbnailsGridFragment;
import com.renvifen.core.social.facebook.FacebookAlbums;

public class FacebookAlbumsFragment extends ThumbnailsGridFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookAlbums.fetchAlbums(thumbnailsListener);
    }

    @Override
    public void onThumbnailClicked(int position) {
        FacebookAlbums.FacebookAlbum album = (FacebookAlbums.FacebookAlbum)adapter.getItem(position);
        Application.getEventBus().post(new FacebookAlbums.OpenAlbumEvent(album));
    }

    @Override protected ThumbnailsAdapter newThumbnailsAdapter() {
        return new AlbumsAdapter(getActivity());
    }

}
