// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk.display;

/**
 * The state of a loaded ad, handed to {@link AdEventListener#onAdReady}.
 */
public class AdStatus {
}
