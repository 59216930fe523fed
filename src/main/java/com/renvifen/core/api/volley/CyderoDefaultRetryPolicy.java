/*
 * Volley retry policy with a 10,000 ms initial timeout and one retry; the multiplier of 1.0
 * doubles the timeout to 20,000 ms for that retry.
 */
package com.renvifen.core.api.volley;

import com.android.volley.DefaultRetryPolicy;

public class CyderoDefaultRetryPolicy extends DefaultRetryPolicy {

    private static final String TAG = CyderoDefaultRetryPolicy.class.getCanonicalName();

    public CyderoDefaultRetryPolicy() {
        super(10000, 1, 1.0f);
    }
}
