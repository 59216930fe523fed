// Stand-in for the Rhythm (qualara) SDK classes missing from the tree: only the members this program uses.
package com.qualara.sdk.display;

/** Where in the app a display ad appears. */
public enum DisplayAdPlacement {
    inpage,
    screenchange
}
