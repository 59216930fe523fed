/*
 * Registers a Leanplum message action that, when triggered, shows an HTML interstitial dialog on
 * the current activity, built from that action's arguments.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.app.Activity;
import android.content.Context;

import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

public class SpHtmlInterstitial extends SpHtmlMessageDialog {


    public SpHtmlInterstitial(final Activity activity, SpHtmlInterstitialOptions options) {
        super(activity, true, options);
        webOptions = options;
    }
    /**
     * Registers the 'CyderoHtmlInterstitial' action with Leanplum.
     */
    public static void register(final Context currentContext) {

        // The action counts both as a message and as an action; its argument names and defaults
        // come from SpHtmlInterstitialOptions.toArgs.
        Leanplum.defineAction("CyderoHtmlInterstitial",
                Leanplum.ACTION_KIND_MESSAGE | Leanplum.ACTION_KIND_ACTION,
                SpHtmlInterstitialOptions.toArgs(currentContext),
                new ActionCallback() {
                    @Override
                    public boolean onResponse(final ActionContext context) {
                        // Showing is queued until an activity is active, so getCurrentActivity has
                        // an activity to host the dialog; the options are read from the action
                        // context only then.
                        LeanplumActivityHelper.queueActionUponActive(new VariablesChangedCallback() {
                            @Override
                            public void variablesChanged() {
                                SpHtmlInterstitial webInterstitial = new SpHtmlInterstitial(LeanplumActivityHelper.getCurrentActivity(),
                                        new SpHtmlInterstitialOptions(context));
                                webInterstitial.show();
                            }
                        });
                        // Reports the action to Leanplum as handled straight away, before the
                        // dialog is shown.
                        return true;
                    }
                });
    }
}
