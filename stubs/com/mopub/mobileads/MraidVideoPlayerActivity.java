// Stand-in for the MoPub SDK (the real SDK is not available): only the members this program uses.
package com.mopub.mobileads;

import android.app.Activity;

/**
 * An activity in which MoPub shows an ad. The stand-in never starts it.
 */
public class MraidVideoPlayerActivity extends Activity {
}
