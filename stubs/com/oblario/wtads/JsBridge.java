// Stand-in for the WTAds SDK classes missing from the tree: only the members this program uses.
package com.oblario.wtads;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Connects an ad's script in a web view with its {@link AdHost}: the script's calls are passed to
 * the host on the main thread, and fireEvent hands an event to the script's mraid object.
 */
public class JsBridge {
    static final String INTERFACE_NAME = "WTAdsBridge";

    private final AdHost host;
    private final WebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsBridge(AdHost host, WebView webView) {
        this.host = host;
        this.webView = webView;
        if (webView != null) {
            webView.addJavascriptInterface(this, INTERFACE_NAME);
        }
    }

    public void fireEvent(String event, String value) {
        if (webView == null) {
            return;
        }
        final String script = "javascript:if(window.mraid&&mraid.fireEvent){mraid.fireEvent("
                + JSONObject.quote(event) + "," + JSONObject.quote(value) + ");}";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.close();
            }
        });
    }

    @JavascriptInterface
    public void expand(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.expand(url);
            }
        });
    }

    @JavascriptInterface
    public void open(final String url) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.open(url);
            }
        });
    }

    @JavascriptInterface
    public void setExpandProperties(final String properties) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.setExpandProperties(properties);
            }
        });
    }

    @JavascriptInterface
    public void useCustomClose(final boolean useCustomClose) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.useCustomClose(useCustomClose);
            }
        });
    }
}
