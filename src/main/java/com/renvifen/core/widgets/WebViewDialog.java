/*
 * Shows a web page in a WebView with a close button in a frameless dialog, and reports page starts
 * and dismissal to a listener. newInstance sets the style, URL and a WebViewClient that forwards
 * each page start to the listener. onCreateView reads the URL and JavaScript flag, so setters must
 * be called before the view is created. Both values are saved into the instance state and read
 * back in onCreate, which also builds a client there if none exists. The show overrides swallow
 * IllegalStateException.
 */
package com.renvifen.core.widgets;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.renvifen.dice.free.R;

import timber.log.Timber;

public class WebViewDialog extends DialogFragment {

    private static final String TAG = WebViewDialog.class.getCanonicalName();
    private static final String KEY_URL = "url";
    private static final String KEY_JAVASCRIPT = "javaScriptEnabled";
    private WebView webView;
    private ImageButton closeButton;
    private String url;
    private boolean isJavaScriptEnabled;
    private WebViewClient client;
    /**
     * The default does nothing on close and returns false for every URL, so each page start goes
     * on to the superclass.
     */
    private WebViewDialogListener listener = new WebViewDialogListener() {
        @Override
        public void onClose(WebViewDialog dialog) {}

        @Override
        public boolean onNavigateUrl(WebViewDialog dialog, String url) {
            return false;
        }
    };

    public static WebViewDialog newInstance(String url) {
        final WebViewDialog dialog = new WebViewDialog();
        // Theme 0 keeps the default dialog theme.
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
        dialog.setUrl(url);
        // The client is set here, and again in onCreate after a restore. A dialog made with the
        // plain constructor otherwise loads without it.
        dialog.client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Timber.d("URL: %s", url);
                // The listener is read at call time, so a later setListener still takes effect; a
                // true result skips only the superclass call.
                if (!dialog.listener.onNavigateUrl(dialog, url)) {
                    super.onPageStarted(view, url, favicon);
                }
            }
        };
        return dialog;
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } catch (IllegalStateException e) {
            // Returns -1 in place of a back-stack id when the superclass throws
            // IllegalStateException.
            return -1;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh instance has no bundle and relies on the setters already called.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(KEY_URL);
            isJavaScriptEnabled = savedInstanceState.getBoolean(KEY_JAVASCRIPT);
            // The listener is not saved, so a restored dialog keeps the no-op one.
            if (client == null) {
                // Refers to WebViewDialog.this rather than a captured instance, so it calls the
                // listener of the restored fragment.
                client = new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        Timber.d("URL: %s", url);
                        if (!listener.onNavigateUrl(WebViewDialog.this, url)) {
                            super.onPageStarted(view, url, favicon);
                        }
                    }
                };
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_URL, url);
        outState.putBoolean(KEY_JAVASCRIPT, isJavaScriptEnabled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_webview, null);
        closeButton = (ImageButton)view.findViewById(R.id.close);
        webView = (WebView)view.findViewById(R.id.webView);
        // Without a client the WebView loads on its own, and onNavigateUrl is never called.
        if (client != null) {
            webView.setWebViewClient(client);
        }
        // The flag is read only here, so changing it after the view exists has no effect until the
        // view is recreated.
        webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSupportMultipleWindows(false);
        webView.loadUrl(url);
        webView.requestFocus();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal reaches onDismiss, which notifies the listener.
                WebViewDialog.this.dismiss();
            }
        });
        return view;
    }

    public void setJavaScriptEnabled(boolean isEnabled) {
        this.isJavaScriptEnabled = isEnabled;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setListener(WebViewDialogListener listener) {
        // The listener must not be null: onDismiss and onPageStarted call it without a check.
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal path, not only the close button.
        listener.onClose(this);
    }

    public interface WebViewDialogListener {
        void onClose(WebViewDialog dialog);
        /**
         * Return true to skip the superclass handling of the page start.
         */
        boolean onNavigateUrl(WebViewDialog dialog, String url);
    }
}
