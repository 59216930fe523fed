/*
 * Volley error for a reply with status 400 or above, carrying the parsed APIResponse alongside the
 * raw network response; setStatusCode writes through to that response, so it must not be null.
 */
package com.renvifen.core.api.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.renvifen.core.api.APIResponse;

public class VolleyApiError extends VolleyError {

    private final static String TAG = VolleyApiError.class.getCanonicalName();

    private APIResponse apiResponse;

    public VolleyApiError(APIResponse apiResponse, NetworkResponse networkResponse) {
        super(networkResponse);
        this.apiResponse = apiResponse;
    }

    public void setStatusCode(int code) {
        apiResponse.setStatusCode(code);
    }
}
