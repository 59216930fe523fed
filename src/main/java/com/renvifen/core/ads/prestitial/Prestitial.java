/*
 * Downloads a zipped promo package into the app cache directory, then shows its images in a
 * dimmed, bottom-anchored dialog with a close button and an action button. cacheAssets must be
 * called, and its background download must finish, before show; while the cache field is still
 * null, show returns early, and isCached tells callers when the file is ready. The cache file name
 * comes from a SHA-1 of the URL, so a file fetched in an earlier run is reused while it stays in
 * the cache directory. Listeners set on the instance are called when the dialog is built and when
 * the action button is tapped.
 */
package com.renvifen.core.ads.prestitial;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.crittercism.app.Crittercism;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.StringUtils;
import com.renvifen.core.util.analytics.datasource.ClientEvent;
import com.renvifen.core.util.analytics.datasource.RenviFenAnalyticsController;
import com.renvifen.jarcore.GameContext;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Displays a promo with image and action button in a dialog.
 */
public class Prestitial {

    private static final String TAG = Prestitial.class.getCanonicalName();

    /**
     * Address of the promo zip, fixed at construction.
     */
    private String contentUrl;
    /**
     * The downloaded promo zip; null until the background task has stored or found it, and show
     * and isCached test exactly this.
     */
    private File cache;
    /**
     * Set by cacheAssets just before the task starts; the task reads it to place the file.
     */
    private File cacheDir;

    private PrestitialOnClickListener onClickListener;
    private PrestitialOnShowListener onShowListener;

    public Prestitial(String url) {
        cache = null;
        contentUrl = url;
    }

    /**
     * Downloads on a background thread, taking the URL as its first argument; it reports its
     * outcome only through analytics events and the cache field.
     */
    private class RetrievePromoTask extends AsyncTask<String, Void, Void> {

        protected Void doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                // Naming the file after a SHA-1 of the URL gives each distinct URL its own file,
                // and a later run with the same URL finds it again.
                String hashedUrlFilename = "wb_" + StringUtils.sha1(urls[0]) + ".prm";
                File cache = new File(cacheDir, hashedUrlFilename);
                // A file already present is treated as complete; partial downloads are deleted
                // below, so only finished ones stay on disk.
                if (!cache.exists()) {
                    RenviFenAnalyticsController.getInstance().log(new ClientEvent("/ads/prestitial/cache/miss", TAG));
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // Let's set an InputStream to download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    // complete becomes true only after the whole stream has been copied, flushed
                    // and closed without an exception.
                    boolean complete = false;
                    try {
                        // Since we're writing information, let's put it in the OutputStream
                        OutputStream output = new FileOutputStream(cache);
                        try {
                            // Create a byte array simply to download bytes
                            byte data[] = new byte[1024];
                            int chunkLength; // Number of bytes read into the array above

                            // Begin writing, reading as long as there are more bytes to read
                            while ((chunkLength = input.read(data)) != -1) {
                                output.write(data, 0, chunkLength);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                        complete = true;
                    } finally {
                        // On any failure the partial file is deleted, so a later attempt downloads
                        // again instead of finding a truncated zip.
                        if (!complete) {
                            cache.delete();
                        }
                        input.close();
                    }
                    // Set the instance to the newly returned File object
                    Prestitial.this.cache = cache;
                } else {
                    RenviFenAnalyticsController.getInstance().log(new ClientEvent("/ads/prestitial/cache/hit", TAG));
                    // A cache hit skips the download; analytics records a hit or a miss for each
                    // attempt.
                    Prestitial.this.cache = cache;
                }
            } catch (IOException e) {
                // An IO error leaves cache null, so show does nothing and a later cacheAssets call
                // can try again.
                RenviFenAnalyticsController.getInstance().log(new ClientEvent("/ads/prestitial/cache/io_error", TAG));
                Log.e(TAG, "Exception caching assets", e);
            }
            return null;
        }
    }

    /**
     * Reads the cached zip entry by entry and picks out three images by exact name, skipping any
     * other entry. It builds a Dialog, so call it from the UI thread.
     */
    public void show(Context context) {
        if(cache == null) {
            RenviFenAnalyticsController.getInstance().log(new ClientEvent("/ads/prestitial/show/failure/cache_null", TAG));
            return;
        }
        FileInputStream fin = null;
        ZipInputStream zin = null;
        Drawable background = null;
        Drawable button = null;
        Drawable buttonPress = null;
        try {
            fin = new FileInputStream(cache);
            zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                // Each createFromStream reads only the current entry, because ZipInputStream
                // reports end of stream at the entry boundary.
                if(ze.getName().equals("promo.png"))
                    background = Drawable.createFromStream(zin, "");
                else if(ze.getName().equals("button.png"))
                    button = Drawable.createFromStream(zin, "");
                else if(ze.getName().equals("buttonPress.png"))
                    buttonPress = Drawable.createFromStream(zin, "");
                // closeEntry skips any unread bytes of the entry, so that getNextEntry starts at
                // the next entry.
                zin.closeEntry();
            }
            zin.close();
        } catch (IOException e) {
            // Nothing is shown when the drawables cannot be unzipped.
            RenviFenAnalyticsController.getInstance().log(new ClientEvent("/ads/prestitial/show/failure_unzip", TAG));
            GameContext.getInstance().log().e(TAG, "Failed to unzip drawables: " + e.toString());
            Crittercism.logHandledException(e);
            return;
        } finally {
            // Closing the zip stream also closes the file stream under it, so the file stream is
            // closed directly only when the zip stream was never created.
            try {
                if (zin != null) {
                    zin.close();
                } else if (fin != null) {
                    fin.close();
                }
            } catch (IOException e) {
                Log.w(TAG, "Failed to close promo zip", e);
            }
        }
        // promo.png and button.png are required; a missing buttonPress.png does not stop the
        // dialog.
        if (background == null || button == null) {
            GameContext.getInstance().log().e(TAG, "Promo zip is missing drawables");
            return;
        }

        GameContext.getInstance().log().d(TAG, "Loaded drawables successfully");
        setupDialog(context, background, button, buttonPress);
        RenviFenAnalyticsController.getInstance().log(new ClientEvent("/ads/prestitial/show/success", TAG));
    }

    /**
     * True once the download has finished or an existing file was found; stays false after a
     * failed download.
     */
    public boolean isCached() {
        return cache != null;
    }

    // Download assets into the cache directory
    public void cacheAssets() {
        GameContext.getInstance().log().d(TAG, "caching assets for promo with url: " + contentUrl);
        RenviFenAnalyticsController.getInstance().log(new ClientEvent("/ads/prestitial/cache/attempt", TAG));
        // When a file is already known, no new download task starts.
        if (cache == null) {
            // The cache directory is resolved here, before the task starts, and the task then
            // reads it.
            cacheDir = Application.getContext().getCacheDir();
            RetrievePromoTask mRetriever = new RetrievePromoTask();
            mRetriever.execute(contentUrl);
        }
    }

    /**
     * Builds the promo dialog from the ads_prestitial_dialog layout, which must contain the close,
     * follow and background views.
     */
    private void setupDialog(Context con, Drawable bg, Drawable button, Drawable buttonPress) {

        final Dialog dialog = new Dialog(con, android.R.style.Theme_Translucent_NoTitleBar);
        // The window attributes are edited in place: the dialog sits at the bottom of the screen
        // and dims what is behind it by 0.7 on a 0-to-1 scale.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.7f;
        // The no-title feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ads_prestitial_dialog);

        ImageButton close = (ImageButton)dialog.findViewById(R.id.close);
        ImageButton followButton = (ImageButton)dialog.findViewById(R.id.follow);
        ImageView backgroundView = (ImageView)dialog.findViewById(R.id.background);
        // onShow fires while the dialog is being built, before dialog.show is called.
        if(onShowListener != null) {
            onShowListener.onShow(this);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener runs before dismissal, and the dialog closes even when no
                // listener is set.
                if(onClickListener != null) {
                    onClickListener.onClick(Prestitial.this);
                }

                dialog.dismiss();
            }
        });
        // The pressed state is added first because StateListDrawable picks the first matching
        // state set, and the empty set matches every state.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, buttonPress);
        drawable.addState(new int[] {}, button);

        followButton.setImageDrawable(drawable);
        backgroundView.setImageDrawable(bg);

        dialog.show();
    }

    /**
     * Replaces any earlier listener; null stops the callbacks, since each call site checks for it.
     */
    public void setOnClickListener(PrestitialOnClickListener onClick) {
        onClickListener = onClick;
    }

    /**
     * Replaces any earlier listener; null stops the callbacks, since each call site checks for it.
     */
    public void setOnShowListener(PrestitialOnShowListener onShow) {
        onShowListener = onShow;
    }
}
