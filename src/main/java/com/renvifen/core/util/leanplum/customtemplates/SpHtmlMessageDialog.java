/*
 * Builds a translucent dialog, full-screen or not, holding a WebView that renders HTML read from
 * the options' source stream, and reports show, accept, dismiss and error outcomes to
 * SpInterstitialTracker. The constructor assembles the views, then reads and closes the stream.
 * show reveals the optional close button after a delay. Every closing path goes through cancel,
 * which runs its body only once and drops pending delayed work.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.leanplum.utils.SizeUtil;
import com.leanplum.views.CloseButton;
import com.renvifen.core.util.leanplum.customtemplates.SpInterstitialTracker.InterstitialType;
import com.renvifen.core.util.leanplum.customtemplates.util.InputStreamConverter;

import java.io.IOException;

/**
 * Dialog that shows the HTML source of a Leanplum action in a WebView covering the screen. The
 * close button, when the options have one, appears after the close button delay. A link followed
 * in the page counts as the accept action.
 */
public abstract class SpHtmlMessageDialog extends Dialog {

    private static final String TAG = "SpHtmlMessageDialog";

    protected SpHtmlInterstitialOptions webOptions;
    private final RelativeLayout dialogView;
    private final WebView webView;
    /**
     * Null when the options have no dismiss button, and show checks for this before scheduling the
     * reveal.
     */
    private View dismissButton;
    private final Handler handler = new Handler();
    /**
     * Set by the first cancel so that later calls, whether from a link, the close button or the
     * platform, do nothing.
     */
    private boolean isClosing = false;

    protected SpHtmlMessageDialog(Activity activity, boolean fullscreen, SpHtmlInterstitialOptions options) {
        super(activity, fullscreen ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                : android.R.style.Theme_Translucent_NoTitleBar);
        // SizeUtil is initialized here, before createDismissButton reads its dp14 and dp10
        // margins.
        SizeUtil.init(activity);
        webOptions = options;

        dialogView = new RelativeLayout(activity);
        dialogView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation counts as acceptance: it is tracked, passed to the options'
                // accept and the dialog closes, and returning true keeps the WebView from loading
                // the URL itself.
                SpInterstitialTracker.trackAcceptAction(InterstitialType.CyderoHtmlInterstitial);
                webOptions.accept();
                cancel();
                return true;
            }
        });
        dialogView.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        if (options.hasDismissButton()) {
            dismissButton = createDismissButton(activity);
            // The button starts invisible, and show makes it visible once the delay passes.
            dismissButton.setVisibility(View.INVISIBLE);
            dialogView.addView(dismissButton, dismissButton.getLayoutParams());
        }
        setContentView(dialogView, dialogView.getLayoutParams());

        // With no source, the dialog keeps an empty WebView and only an error is tracked.
        if (options.getSource() == null) {
            SpInterstitialTracker.trackError(InterstitialType.CyderoHtmlInterstitial, "No HTML source");
            return;
        }
        try {
            // The whole stream is read into memory and decoded as UTF-8, and a null base URL is
            // passed when loading it.
            String htmlSource = new String(InputStreamConverter.toByteArray(options.getSource()), "UTF-8");
            webView.loadDataWithBaseURL(null, htmlSource, "text/html", "UTF-8", null);
        } catch (IOException e) {
            Log.w(TAG, "Could not read HTML content to buffer: " + e.getMessage());
            SpInterstitialTracker.trackError(InterstitialType.CyderoHtmlInterstitial, "Could not read HTML content to buffer: " + e.getMessage());
        } finally {
            try {
                // The stream is closed whether reading succeeded or failed, since
                // InputStreamConverter leaves it open, and a failure to close is ignored.
                options.getSource().close();
            } catch (IOException ignored) {
            }
        }
    }

    private View createDismissButton(Activity activity) {
        View button;
        // A custom bitmap from the options is used when present; otherwise Leanplum's CloseButton
        // view is used.
        if (webOptions.getCloseBtbImage() != null) {
            ImageView imageView = new ImageView(activity);
            imageView.setImageBitmap(webOptions.getCloseBtbImage());
            button = imageView;
        } else {
            button = new CloseButton(activity);
        }
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pinned to the top right, with margins in dp sizes taken from SizeUtil.
        layout.setMargins(0, SizeUtil.dp14, SizeUtil.dp10, 0);
        button.setLayoutParams(layout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpInterstitialTracker.trackDismiss(InterstitialType.CyderoHtmlInterstitial);
                cancel();
            }
        });
        return button;
    }

    @Override
    public void show() {
        super.show();
        SpInterstitialTracker.trackShow(InterstitialType.CyderoHtmlInterstitial);
        if (dismissButton != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissButton.setVisibility(View.VISIBLE);
                }
            }, Math.max(0, webOptions.getCloseBtnDelay()));
        }
    }

    @Override
    public void cancel() {
        if (!isClosing) {
            isClosing = true;
            // Removing every pending message cancels a close-button reveal that has not run yet,
            // so it cannot fire after the dialog is gone.
            handler.removeCallbacksAndMessages(null);
            super.cancel();
        }
    }
}
