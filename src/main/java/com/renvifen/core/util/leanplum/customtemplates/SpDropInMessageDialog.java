/*
 * Shows HTML content as a banner that slides down from the top of the screen and closes again on a
 * touch, the dismiss button or a timer. The constructor loads the HTML from the options' source
 * stream into a WebView. When the page finishes loading, the content height is measured and the
 * layout is built, animated in, and the show is tracked. After the slide-in, the dismiss button
 * appears and an optional background thread cancels the banner once the impression time has
 * passed. cancel runs its close work only once: it interrupts that thread, then on the main looper
 * slides the banner out before clearing references and cancelling the Dialog.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.leanplum.utils.SizeUtil;
import com.leanplum.views.CloseButton;
import com.renvifen.core.util.leanplum.customtemplates.util.InputStreamConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class SpDropInMessageDialog extends Dialog {

    private static String TAG = "SpDropInMessageDialog";
    /**
     * Slide-out length in milliseconds; it is fixed, while the slide-in length comes from the
     * options.
     */
    private static int DEFAULT_CLOSE_ANIM_DURATION = 300;
    private RelativeLayout dialogView;
    protected SpDropInInterstitialOptions webOptions;
    private CloseButton dismissButton;
    private WebView webView;
    private Activity currentActivity;
    /**
     * Set only by the first cancel; onPageFinished also reads it, so a page that finishes after
     * closing has started never builds the layout.
     */
    private AtomicBoolean isClosing = new AtomicBoolean(false);
    /**
     * Content height taken in onPageFinished; used both as the banner height and as the off-screen
     * offset of both animations.
     */
    private int webViewHeight = 0;
    private Thread impressionWaitThread;

    /**
     * Loading starts at once, but dialogView stays null until onPageFinished draws the layout, so
     * every method that touches views must allow for null.
     */
    protected SpDropInMessageDialog(final Activity activity, SpDropInInterstitialOptions options) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        SizeUtil.init(activity);
        currentActivity = activity;
        webOptions = options;
        loadWebViewContent(activity);
    }

    /**
     * dialogView must already exist, because the layout rules refer to its id; the margins need
     * SizeUtil.init, which the constructor calls.
     */
    private CloseButton createDismissButton(Activity context) {
        CloseButton button = new CloseButton(context);
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, dialogView.getId());
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, dialogView.getId());
        buttonLayout.setMargins(0, SizeUtil.dp14, SizeUtil.dp10, 0);
        button.setLayoutParams(buttonLayout);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpInterstitialTracker.trackDismiss(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
                cancel();
            }
        });
        return button;
    }

    /**
     * Runs once, from onPageFinished, and needs webViewHeight already set, since the container
     * takes that as its height.
     */
    private void drawInterstitial() {
        dialogView = new RelativeLayout(currentActivity);
        ViewGroup.LayoutParams dialogLayoutParams = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, webViewHeight);
        dialogView.setPadding(-10, -20, -10, -20);
        dialogView.setHorizontalScrollBarEnabled(false);
        dialogView.setVerticalScrollBarEnabled(false);
        dialogView.setLayoutParams(dialogLayoutParams);

        webView.setHorizontalScrollBarEnabled(false); //Hide horizontal scrollbar
        webView.setVerticalScrollBarEnabled(false); //Hide vertical scrollbar

        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press on the web content counts as accepting: it tracks the accept, runs the
                // accept action and closes; returning false still lets the WebView receive the
                // event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SpInterstitialTracker.trackAcceptAction(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
                    webOptions.accept();
                    cancel();
                }
                return false;
            }
        });

        ViewGroup.LayoutParams webViewLayoutParams = new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialogView.addView(webView, webViewLayoutParams);

        // Created only after dialogView is assigned, since createDismissButton reads its id; it
        // stays hidden until the slide-in ends.
        dismissButton = createDismissButton(currentActivity);
        dismissButton.setVisibility(View.INVISIBLE);
        dialogView.addView(dismissButton, dismissButton.getLayoutParams());

        setContentView(dialogView, dialogView.getLayoutParams());

        animateOntoScreen();
        SpInterstitialTracker.trackShow(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
    }

    private void animateOntoScreen() {
        // Starts 50 px above the content's own height, e.g. a height of 200 starts at y = -250, so
        // the banner begins fully off screen.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(dialogView, "y", -(webViewHeight + 50), 0);
        anim.setDuration(webOptions.getAnimationDurationMilliseconds());
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                dismissButton.setVisibility(View.VISIBLE);
                // The auto-close timer runs only for a positive impression duration; with zero the
                // banner stays until touched or dismissed.
                if (webOptions.getImpressionDuration() > 0) {
                    impressionWaitThread = new Thread() {
                        @Override
                        public void run() {
                            if (!impressionWaitThread.isInterrupted()) {
                                try {
                                    // Waits on the thread object itself; an interrupt from cancel
                                    // throws InterruptedException, which skips the dismiss
                                    // tracking and the second cancel. When the timeout elapses
                                    // instead, cancel is called from this background thread, which
                                    // is why cancel posts its view work to the main looper.
                                    synchronized (this) {
                                        wait(webOptions.getImpressionDurationMilliseconds());
                                        SpInterstitialTracker.trackDismiss(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial);
                                        cancel();
                                    }
                                } catch (InterruptedException ie) {}
                            }
                        }
                    };
                    impressionWaitThread.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Called only after the close, just before super.cancel; once the references are null,
     * dispatchTouchEvent returns false for every event.
     */
    private void destroyViews() {
        currentActivity = null;
        dialogView = null;
        webView = null;
        dismissButton = null;
        impressionWaitThread = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if ( dialogView == null || ev == null || currentActivity == null) {
            return false;
        }
        if ( ev.getY() > dialogView.getHeight() ) {
            currentActivity.dispatchTouchEvent(ev);
            return false;
        } else {
            super.dispatchTouchEvent(ev);
            return true;
        }
    }

    @Override
    public void cancel() {
        // Click, touch and timer can all lead here; compareAndSet makes only the first call do the
        // close work.
        if (isClosing.compareAndSet(false, true)) {

            if ( impressionWaitThread != null && impressionWaitThread.isAlive() ) {
                impressionWaitThread.interrupt();
            }

            // currentActivity is still set here, because destroyViews runs only inside the posted
            // work; the post moves the animation onto the UI thread even when the timer thread
            // called cancel.
            Handler handler = new Handler(currentActivity.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The layout was never drawn, e.g. the HTML could not be read or the page had
                    // not finished loading, so the dialog closes without the slide-out.
                    if (dialogView == null) {
                        destroyViews();
                        SpDropInMessageDialog.super.cancel();
                        return;
                    }
                    dismissButton.setVisibility(View.INVISIBLE);

                    // Reverse of the slide-in, ending at the same off-screen offset.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(dialogView, "y", 0, -(webViewHeight + 50));
                    anim.setDuration(DEFAULT_CLOSE_ANIM_DURATION);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            destroyViews();
                            SpDropInMessageDialog.super.cancel();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.start();

                }
            });
        }
    }

    /**
     * JavaScript is enabled, while file access and zoom are off; the fixed initial scale keeps the
     * measured content height matching the drawn banner.
     */
    private void loadWebViewContent(Context context) {

        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(100);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Draws only once and not after closing has begun.
                if (dialogView != null || isClosing.get()) {
                    return;
                }
                webViewHeight = view.getContentHeight();
                drawInterstitial();
            }
        });

        InputStream is = webOptions.getSource();
        try {
            byte[] raw = InputStreamConverter.toByteArray(is);
            webOptions.getSource().read(raw);

            String htmlSource = new String(raw);
            webView.loadDataWithBaseURL(null, htmlSource, "text/html", "UTF-8", null);
        } catch (IOException e) {
            Log.w(TAG, "Could not read HTML content to buffer: " + e.getMessage());
            SpInterstitialTracker.trackError(SpInterstitialTracker.InterstitialType.CyderoDropInInterstitial, "Could not read HTML content to buffer: " + e.getMessage());
            cancel();
        } finally {
            // Closes the source whether or not the read succeeded.
            try {
                webOptions.getSource().close();
            } catch (IOException ignored) {
            }
        }

    }


}
