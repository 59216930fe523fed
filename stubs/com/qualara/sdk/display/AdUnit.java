// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk.display;

/** Ad formats. */
public enum AdUnit {
    banner,
    interstitial
}
