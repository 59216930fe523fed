// Stand-in for the WTAds SDK classes missing from the tree: only the members this program uses.
package com.oblario.wtads;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * An in-app browser showing one page over the ad; close removes it and tells its listener.
 */
public class BrowserView extends FrameLayout {

    public interface BrowserCloseListener {
        void onClose();
    }

    private final BrowserCloseListener closeListener;
    private final boolean testMode;
    private WebView webView;

    public BrowserView(Context context, String url, BrowserCloseListener closeListener, boolean testMode) {
        super(context);
        this.closeListener = closeListener;
        this.testMode = testMode;
        webView = new WebView(context);
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void close() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }
}
