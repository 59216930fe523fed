/*
 * Lets the user pick a Facebook photo and returns it cropped. Events posted by the grid fragments
 * arrive in the onEvent methods: opening an album adds a pictures grid over the albums grid, and
 * opening a picture downloads it. The download listener then starts a crop screen that writes into
 * a temp file. When the crop succeeds, that file's URI becomes this activity's result and the
 * activity finishes.
 */
package com.renvifen.core.settings.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.android.camera.CropImageIntentBuilder;
import com.cydero.utils.network.ContentDownloader;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.social.facebook.FacebookAlbums;
import com.renvifen.core.util.ContentDownloaderFactory;
import com.renvifen.core.util.SafeToast;
import com.renvifen.dice.free.R;

import java.io.File;

import timber.log.Timber;

public class FacebookAlbumsActivity extends BaseActivity {
    /**
     * Matches the crop screen's reply in onActivityResult; replies with any other request code are
     * ignored there.
     */
    private static final int CROP_REQUEST_CODE = 420;

    /**
     * Temp file the crop screen writes to; set in launchCropUtility and checked when the crop
     * result arrives.
     */
    private File croppedImage;

    private final ContentDownloader.ContentDownloadListener contentDownloadListener = new ContentDownloader.ContentDownloadListener() {
        @Override public void onDownloading() {}
        @Override
        public void onReceived(File bitmapFile) {
            launchCropUtility(bitmapFile);
        }

        @Override public void onFailure() {
            SafeToast.showLong(R.string.could_not_retrieve_picture);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment createFragment() {
        return new FacebookAlbumsFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public void onEvent(FacebookAlbums.OpenAlbumEvent event) {
        FragmentManager fm = getSupportFragmentManager();
        String tag = FacebookPicturesFragment.class.getSimpleName();
        Fragment fragment = fm.findFragmentByTag(tag);
        // Any pictures grid under the same tag is removed first, and the back stack entry lets
        // Back return to the albums grid.
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment != null) {
            ft.remove(fragment);
        }
        String albumId = event.getAlbum().getId();
        Fragment picturesFragment = FacebookPicturesFragment.newInstance(albumId);
        ft.add(R.id.root, picturesFragment, tag);
        ft.addToBackStack(null);
        // Allows the commit even after state was saved, at the cost of losing this change if the
        // activity is restored.
        ft.commitAllowingStateLoss();
    }

    public void onEvent(FacebookAlbums.OpenPictureEvent event) {
        FacebookAlbums.FacebookPicture picture = event.getPicture();
        String pictureUrl = picture.getLargePicture();
        ContentDownloader contentDownloader = ContentDownloaderFactory.contentDownloader(pictureUrl);
        // A progress dialog covers the download; the listener then passes the file to the crop
        // step or shows a toast on failure.
        contentDownloader.withProgressDialog(this, null);
        contentDownloader.acquire(contentDownloadListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CROP_REQUEST_CODE && resultCode == RESULT_OK) {
            // With an OK result but no output file, no data is set, yet the activity still
            // finishes.
            if (croppedImage != null && croppedImage.exists()) {
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(croppedImage));
                setResult(RESULT_OK, intent);
            }
            finish();
        }

    }

    private void launchCropUtility(File file) {
        try {
            croppedImage = File.createTempFile("out_", ".jpg");
            Uri output = Uri.fromFile(croppedImage);

            CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(512, 512, output);
            cropImageIntentBuilder.setSourceImage(Uri.fromFile(file));
            startActivityForResult(cropImageIntentBuilder.getIntent(this), CROP_REQUEST_CODE);
        } catch (Exception e) {
            // Failures to create the temp file or start the crop are only logged; no result is set
            // and the activity stays open.
            Timber.e(e, "Failed launch crop-image utility");
        }
    }

    /**
     * The caller's requestCode comes back with the cropped file's URI as data when a crop
     * succeeds.
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FacebookAlbumsActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
