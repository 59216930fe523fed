// Stand-in for the welrenex sautils SDK class missing from the tree: only the members this program uses.
package com.welrenex.sautils.sdk.insight;

/**
 * One HTTP request header.
 */
public class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
