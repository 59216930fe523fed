/*
 * Registers a Leanplum action that, when triggered, waits until an activity is active and then
 * shows a full-screen interstitial built from the action's context.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.app.Activity;
import android.content.Context;

import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

/**
 * Leanplum message template that shows a full-screen SpCustomMessageDialog built from the
 * action's arguments.
 */
public class CyderoPlatformCustomInterstitial extends SpCustomMessageDialog {

    public CyderoPlatformCustomInterstitial(Activity activity, InterstitialOptions options) {
        super(activity, true, options);
    }

    /**
     * Registers the 'CyderoCustomInterstitial' action with Leanplum, as a message and an action.
     * Display is queued until an activity is active.
     */
    public static void register(Context currentContext) {
        // The action is defined as both a message kind and an action kind, combined as bit flags,
        // and its argument definitions come from InterstitialOptions.toArgsCustom using the given
        // context.
        Leanplum.defineAction("CyderoCustomInterstitial",
                Leanplum.ACTION_KIND_MESSAGE | Leanplum.ACTION_KIND_ACTION,
                InterstitialOptions.toArgsCustom(currentContext),
                new ActionCallback() {
                    @Override
                    public boolean onResponse(final ActionContext context) {
                        // Showing is deferred through queueActionUponActive so that a current
                        // activity exists when the dialog is built, and the captured ActionContext
                        // is read into InterstitialOptions only at that point.
                        LeanplumActivityHelper.queueActionUponActive(new VariablesChangedCallback() {
                            @Override
                            public void variablesChanged() {
                                CyderoPlatformCustomInterstitial interstitial = new CyderoPlatformCustomInterstitial(
                                        LeanplumActivityHelper.getCurrentActivity(), new InterstitialOptions(context));
                                interstitial.show();
                            }
                        });
                        // Returns true straight away, before the queued dialog has been shown.
                        return true;
                    }
                });
    }
}
