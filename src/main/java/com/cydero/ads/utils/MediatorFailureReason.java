package com.cydero.ads.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Why a mediator could not serve a request, as reported to the Unity game.
 */
public enum MediatorFailureReason {
    MEDIATOR_NOT_INITIALIZED;

    /**
     * For example {"reason":"MEDIATOR_NOT_INITIALIZED","detail":"Cydero Tapjoy SDK not present"}.
     */
    public static String createJsonString(MediatorFailureReason reason, String detail) {
        JSONObject json = new JSONObject();
        try {
            json.put("reason", reason.name());
            json.put("detail", detail);
        } catch (JSONException e) {
            // Only thrown for a null key, and both keys are fixed.
        }
        return json.toString();
    }
}
