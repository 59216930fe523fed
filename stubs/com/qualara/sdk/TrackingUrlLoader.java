// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk;

import android.content.Context;

/**
 * Reports an ad event by loading its tracking URL. The stand-in has no ad server to report to,
 * so load sends nothing.
 */
public class TrackingUrlLoader {

    /** How tracking requests are made. */
    public static class Config {
    }

    private final Context context;
    private Config config = new Config();

    public TrackingUrlLoader(Context context) {
        this.context = context;
    }

    public void setConfig(Config config) {
        if (config != null) {
            this.config = config;
        }
    }

    public void load(String url) {
    }
}
