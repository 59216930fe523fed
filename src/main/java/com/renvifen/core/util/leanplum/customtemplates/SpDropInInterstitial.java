/*
 * Registers a Leanplum action named "CyderoDropInInterstitial" and shows a drop-in dialog each
 * time it fires. The callback waits until an activity is active, builds the options from the
 * firing ActionContext, and shows the dialog on the current activity.
 */
package com.renvifen.core.util.leanplum.customtemplates;

import android.app.Activity;
import android.content.Context;

import com.leanplum.ActionContext;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.callbacks.ActionCallback;
import com.leanplum.callbacks.VariablesChangedCallback;

public class SpDropInInterstitial extends SpDropInMessageDialog {

    public SpDropInInterstitial(Activity activity, SpDropInInterstitialOptions options) {
        super(activity, options);
        // Stores the options in the webOptions field inherited from SpDropInMessageDialog.
        webOptions = options;
    }

    public static void register(Context currentContext) {
        Leanplum.defineAction(
                "CyderoDropInInterstitial",
                Leanplum.ACTION_KIND_MESSAGE | Leanplum.ACTION_KIND_ACTION,
                SpDropInInterstitialOptions.toArgs(currentContext), new ActionCallback() {
                    @Override
                    public boolean onResponse(final ActionContext context) {
                        // Defers building the dialog until an activity is active, because the
                        // constructor needs one.
                        LeanplumActivityHelper.queueActionUponActive(new VariablesChangedCallback() {
                            @Override
                            public void variablesChanged() {
                                SpDropInInterstitial dropInInterstitial = new SpDropInInterstitial(
                                        LeanplumActivityHelper.getCurrentActivity(),
                                        new SpDropInInterstitialOptions(context));
                                dropInInterstitial.show();
                            }
                        });
                        // Returning true tells Leanplum the action was handled.
                        return true;
                    }
                });
    }
}
