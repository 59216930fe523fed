/*
 * Downloadable content metadata whose content URL is read from the JSON key "Core_ContentUrl".
 * getContentUrl fills the URL's placeholders for the current device each time it is called.
 * isRemote assumes the URL is present, so check exists first.
 */
package com.renvifen.core.inventory.metadata;

import android.util.DisplayMetrics;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renvifen.core.Res;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.util.AppVersion;
import com.renvifen.core.util.Config;

public class GenericDownloadableMetadata {
    private static final String TAG = GenericDownloadableMetadata.class.getCanonicalName();

    @Expose
    @SerializedName("Core_ContentUrl")
    private String contentUrl;

    /**
     * Replaces <platform>, <device>, <resolution> and <version>. Only DENSITY_LOW maps to ldpi and
     * every other density maps to hdpi. The version uses just the major and minor parts of
     * Config.VERSION.
     */
    private String formatUrl(String url) {
        if(url == null) {
            return null;
        } else {
            final String device = Config.isLargeTablet() ? "tablet" : "phone";
            final String resolution = (Res.getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) ? "ldpi" : "hdpi";
            return url.replace("<platform>", Enums.Platform.Android.name().toLowerCase())
                    .replace("<device>", device)
                    .replace("<resolution>", resolution)
                    .replace("<version>", AppVersion.MAJOR_MINOR.evaluate(new AppVersion(Config.VERSION)).toString());
        }

    }

    public String getContentUrl() {
        return formatUrl(contentUrl);
    }

    public boolean exists() {
        return contentUrl != null;
    }

    /**
     * Throws NullPointerException when contentUrl is null, because contains is called on it
     * directly.
     */
    public boolean isRemote() {
        return contentUrl.contains("http://") || contentUrl.contains("https://");
    }
}
