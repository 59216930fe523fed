// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk;

import android.app.Activity;

/**
 * The activity in which the SDK shows a takeover ad. The stand-in never fills an ad, so it never
 * starts this activity.
 */
public class RhythmActivity extends Activity {
}
