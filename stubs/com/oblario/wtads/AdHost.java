// Stand-in for the WTAds SDK classes missing from the tree: only the members this program uses.
package com.oblario.wtads;

/**
 * What an ad's script may ask of the view hosting it (through {@link JsBridge}).
 */
public interface AdHost {
    void close();

    void expand(String url);

    void open(String url);

    void setExpandProperties(String properties);

    void useCustomClose(boolean useCustomClose);
}
