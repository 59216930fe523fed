// Stand-in for the WTAds SDK classes missing from the tree: only the members this program uses.
package com.oblario.wtads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * SDK-wide services for ad views, reached through {@link #sharedInstance}.
 */
public class WTAds {
    public static final WTAds sharedInstance = new WTAds();

    /** Where the SDK keeps its copy of the MRAID script. */
    static final String MRAID_JS_PATH = "android_asset/mraid.js";
    private static final String MRAID_JS = "mraid.js";
    private static final int BUTTON_SIZE = 30;

    private int pauseCount;
    private String lastExternalUrl;

    private WTAds() {
    }

    /**
     * A link the ad wants opened outside the app. The stand-in has no browser to hand it to, so it
     * only keeps the last one.
     */
    public void androidBrowser(String url) {
        lastExternalUrl = url;
    }

    /**
     * Button images; 0 is the close button (a plain drawn X).
     */
    public Bitmap getButton(int button) {
        Bitmap bitmap = Bitmap.createBitmap(BUTTON_SIZE, BUTTON_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(4f);
        canvas.drawLine(6, 6, BUTTON_SIZE - 6, BUTTON_SIZE - 6, paint);
        canvas.drawLine(BUTTON_SIZE - 6, 6, 6, BUTTON_SIZE - 6, paint);
        return bitmap;
    }

    public String getMraidJavascriptPath() {
        return MRAID_JS_PATH;
    }

    /**
     * Points the ad's references to mraid.js (each given as the marker text before the name,
     * e.g. a quote or a slash, followed by "mraid.js") at the local script file.
     */
    public String swapMraidToFile(String data, String fileUrl, String... markers) {
        String result = data;
        for (String marker : markers) {
            if (marker.endsWith(MRAID_JS)) {
                String prefix = marker.substring(0, marker.length() - MRAID_JS.length());
                result = result.replace(marker, prefix + fileUrl);
            }
        }
        return result;
    }

    /** An ad took over the screen; the app should hold still until resumeApp. */
    public void pauseApp() {
        pauseCount++;
    }

    public void resumeApp() {
        if (pauseCount > 0) {
            pauseCount--;
        }
    }
}
