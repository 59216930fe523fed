package com.renvifen.core.modules.promo;

import android.app.Activity;

/**
 * Users of PromoStepCompleteHandler should handle stepComplete events.
 * See PromoController implementation
 */
public interface PromoStepCompleteHandler {

    void stepComplete(Activity context);

    /**
     * This variant passes the key of the button or response the user chose.
     */
    void stepComplete(Activity context, String responseKey);

}
