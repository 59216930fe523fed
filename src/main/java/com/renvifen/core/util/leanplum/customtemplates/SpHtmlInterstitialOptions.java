/*
 * Holds the arguments of the HTML interstitial action, read once from the ActionContext in the
 * constructor and exposed through getters. toArgs declares the same argument names with their
 * defaults, so a name changed in one place must change in the other.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.InputStream;

public class SpHtmlInterstitialOptions {

    private boolean hasDismissButton;
    private int closeBtnDelay;
    /**
     * Handed out as is by getSource; the dialog that uses these options reads and closes it.
     */
    private InputStream fileStream;
    /**
     * Stays null when no image is given or decoding fails.
     */
    private Bitmap closeBtbBitmap;
    /**
     * Kept so that accept can run the accept action later.
     */
    private ActionContext actionContext;

    protected SpHtmlInterstitialOptions(ActionContext context) {
        actionContext = context;

        setSource(context.streamNamed("HTML Source"));
        // The delay is fetched as a string and parsed; a value that is not a whole number throws
        // NumberFormatException from the constructor.
        setCloseBtnDelay(Integer.parseInt(context.stringNamed("Close Btn Delay")));
        setHasDismissButton(context.booleanNamed("Has dismiss button"));
        setCloseBtbImage(context.streamNamed("Close Btn Image"));

    }

    public InputStream getSource() {
        return fileStream;
    }

    private void setSource(InputStream stream) {
        fileStream = stream;
    }

    public int getCloseBtnDelay() {
        return closeBtnDelay;
    }

    private void setCloseBtnDelay(int delay) {
        closeBtnDelay = delay;
    }

    public boolean hasDismissButton() {
        return hasDismissButton;
    }

    private void setHasDismissButton(boolean hasDismissButton) {
        this.hasDismissButton = hasDismissButton;
    }

    public Bitmap getCloseBtbImage() {
        return closeBtbBitmap;
    }

    /**
     * Decoding errors are logged and swallowed, leaving the bitmap null.
     */
    private void setCloseBtbImage(InputStream stream) {
        if ( stream != null ) {
            try {
                closeBtbBitmap = BitmapFactoryInstrumentation.decodeStream(stream);
            } catch (Exception e) {
                Log.e("Leanplum", "Error loading Dismiss image", e);
            }
        }
    }

    /**
     * Runs whatever action is set in the "Accept action" argument and has Leanplum track it.
     */
    public void accept() {
        actionContext.runTrackedActionNamed("Accept action");
    }


    /**
     * Defaults: no HTML file, a dismiss button, a delay of 3000, no button image and no accept
     * action.
     */
    public static ActionArgs toArgs(Context currentContext) {

        return new ActionArgs()
                .withFile("HTML Source", null)
                .with("Has dismiss button", true)
                .with("Close Btn Delay", 3000)
                .withFile("Close Btn Image", null)
                .withAction("Accept action", null);
    }

}
