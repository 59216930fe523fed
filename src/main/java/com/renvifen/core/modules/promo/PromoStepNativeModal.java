/*
 * Shows a step as a full-screen dialog inflated from the promo_tournament_win layout, wiring views
 * by their XML tags. Each response of the message is bound to the ImageButton tagged with its
 * response key. Each entry of this step's modal text fills the TextView tagged with that entry's
 * key. A tap dismisses the dialog, reports completion, logs an analytics event and runs the
 * response's action.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.util.analytics.Analytics;

import java.util.Map;

/**
 * PromoStep implementation that overlays a native Android dialog. Currently works only for the
 * hardcoded "TournamentPromo".
 *
 */
public class PromoStepNativeModal extends PromoStep {

    @Override
    public void verify() throws ExceptionPromo {
        // Only the exact contentUrl "TournamentPromo" passes; null or any other value throws
        // ExceptionPromo.
        if (contentUrl == null || !"TournamentPromo".equals(contentUrl)) {
            throw new ExceptionPromo("Android doesn't support promos with contentUrl: " + contentUrl);
        }
    }

    @Override
    public void run(final PromoMessage promoMessage, final Activity activity) throws ExceptionPromo {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wl = dialog.getWindow().getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wl.dimAmount = 0.7F;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;

        ViewGroup vg = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.promo_tournament_win, null);
        // the magic - we attach TAGs to std android buttons in the XML, and map it to a response from the promo
        for (final PromoResponseAction response : promoMessage.getResponses()) {
            // Each response key must match a tag in the layout; otherwise findViewWithTag yields
            // null and setOnClickListener throws.
            ImageButton b = (ImageButton) vg.findViewWithTag(response.getResponseKey());
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Completion is reported without a response key before the analytics log and
                    // the action run; an ExceptionPromo from either is only printed.
                    stepCompleteHandler.stepComplete(activity);
                    try {
                        Application.getAnalytics().log(Analytics.MIXPANEL_promo_step, PromoAnalytics.getAnalyticsParams(promoMessage, PromoStepNativeModal.this, response));
                        response.run(activity);
                    } catch (ExceptionPromo ep) {
                        ep.printStackTrace();
                    }
                }
            });
        }

        // set any variable text on the page
        for (PromoStep step: promoMessage.getSteps()) {
            // Steps are compared by identity, so text is applied only when this exact instance is
            // in the message's step list. modalText must be non-null, and every key must name a
            // TextView tag.
            if (step != this) {
                continue;
            }
            Map<String, String> modalText = step.getModalText();
            for (Map.Entry<String, String> entry : modalText.entrySet()) {
                String tag = entry.getKey();
                String text = entry.getValue();
                TextView textView = (TextView) vg.findViewWithTag(tag);
                textView.setText(text);
            }
        }

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back on release reports completion; returning false keeps the default cancel.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            stepCompleteHandler.stepComplete(activity);
                    }
                }
                return false;
            }
        });

        dialog.setContentView(vg);
        dialog.show();
    }

}
