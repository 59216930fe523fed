// Stand-in for the StartApp SDK (the real SDK is not available): only the members this program uses.
package com.startapp.android.publish;

public interface AdDisplayListener {
    void adHidden(Ad ad);

    void adDisplayed(Ad ad);

    void adClicked(Ad ad);
}
