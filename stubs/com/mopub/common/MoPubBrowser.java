// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.common;

import android.app.Activity;

/**
 * The in-app browser MoPub opens for an ad's click-through. The stand-in never starts it.
 */
public class MoPubBrowser extends Activity {
}
