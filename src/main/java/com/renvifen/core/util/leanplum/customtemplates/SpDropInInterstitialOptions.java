/*
 * Reads the drop-in interstitial's arguments from a Leanplum ActionContext, falling back to
 * defaults when a duration cannot be parsed, and gives durations in seconds and milliseconds.
 * toArgs declares the same argument names and defaults for registering the action.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.content.Context;

import com.leanplum.ActionArgs;
import com.leanplum.ActionContext;

import java.io.InputStream;

public class SpDropInInterstitialOptions {

    private ActionContext actionContext;
    private float animationDuration;
    private int impressionDuration;
    private InputStream fileStream;

    protected SpDropInInterstitialOptions(ActionContext context) {
        actionContext = context;
        setSource(context.streamNamed("HTML Source"));
        try {
            // Animation.Seconds arrives as a string; an unparseable value falls back to 0.6
            // seconds, the same default toArgs declares.
            setAnimationDuration(Float.parseFloat(context.stringNamed("Animation.Seconds")));
        } catch (NumberFormatException e) {
            setAnimationDuration(0.6f);
        }

        try {
            // intValue truncates, so 2.7 seconds becomes 2.
            setImpressionDuration(context.numberNamed("Impression Duration").intValue());
        } catch (NumberFormatException e) {
            setImpressionDuration(0);
        }
    }

    public InputStream getSource() {

        return fileStream;
    }

    private void setSource(InputStream stream) {
        fileStream = stream;
    }

    public long getAnimationDurationMilliseconds() {
        // Seconds to milliseconds, truncated: the 0.6 default gives 600 ms.
        return (long) (animationDuration * 1000f);
    }

    private void setAnimationDuration(float duration) {
        animationDuration = duration;
    }

    public int getImpressionDuration() {
        return impressionDuration;
    }

    public int getImpressionDurationMilliseconds() {
        // Whole seconds times 1000, so 5 gives 5000 ms and the default 0 gives 0.
        return impressionDuration * 1000;
    }

    private void setImpressionDuration(int duration) {
        impressionDuration = duration;
    }

    public void accept() {
        // Runs whatever action is configured under "Accept action" and records it in Leanplum.
        actionContext.runTrackedActionNamed("Accept action");
    }

    public static ActionArgs toArgs(Context currentContext) {
        // These names must match the ones the constructor reads; the default file and accept
        // action are null.
        ActionArgs layout = new ActionArgs().withFile("HTML Source", null).with("Animation.Seconds", "0.6")
                .with("Impression Duration", 0).withAction("Accept action", null);
        return layout;
    }
}
