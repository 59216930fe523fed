/*
 * Shows the pictures of one Facebook album as a thumbnail grid. newInstance stores the album id in
 * the arguments, and onCreate reads it back and starts a fetch that reports to the inherited
 * listener. A tap posts an OpenPictureEvent for the host activity to download and crop.
 */
package com.renvifen.core.settings.facebook;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.R;
import com.renvifen.core.Application;
import com.renvifen.core.settings.thumbnails.ThumbnailsAdapter;
import com.renvifen.core.settings.thumbnails.ThumbnailsGridFragment;
import com.renvifen.core.social.facebook.FacebookAlbums;

public class FacebookPicturesFragment extends ThumbnailsGridFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects creation through newInstance; a fragment built without arguments has a null
        // getArguments and fails here.
        String albumId = getArguments().getString(ARG_ALBUM_ID);

        FacebookAlbums.fetchPictures(albumId, thumbnailsListener);
    }

    @Override public void onThumbnailClicked(int position) {
        FacebookAlbums.FacebookPicture picture = (FacebookAlbums.FacebookPicture)adapter.getItem(position);
        Application.getEventBus().post(new FacebookAlbums.OpenPictureEvent(picture));
    }

    @Override
    protected ThumbnailsAdapter newThumbnailsAdapter() {
        return new ThumbnailsAdapter<FacebookAlbums.FacebookPicture>(getActivity()) {
            @Override
            protected int getDefaultDrawable() {
                // Uses the Facebook SDK's blank square as both placeholder and error image, since
                // this class imports that SDK's R rather than the app's.
                return R.drawable.com_facebook_profile_picture_blank_square;
            }
        };
    }

    private static final String ARG_ALBUM_ID = "com.renvifen.arg.ALBUM_ID";

    public static Fragment newInstance(String albumId) {
        FacebookPicturesFragment facebookPicturesFragment = new FacebookPicturesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ALBUM_ID, albumId);
        facebookPicturesFragment.setArguments(args);
        return facebookPicturesFragment;
    }
}
