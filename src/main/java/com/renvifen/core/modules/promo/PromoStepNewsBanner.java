/*
 * Shows a long Toast with fixed text on the given activity; verify accepts every step, and nothing
 * is cached or loaded.
 */
package com.renvifen.core.modules.promo;

import android.app.Activity;
import android.widget.Toast;

public class PromoStepNewsBanner extends PromoStep {
    @Override
    public void verify() throws ExceptionPromo {
    }

    @Override
    public void run(PromoMessage promoMessage, Activity activity) throws ExceptionPromo {
        Toast.makeText(activity, String.format("Should show a NewsBanner here"), Toast.LENGTH_LONG).show();
    }
}
