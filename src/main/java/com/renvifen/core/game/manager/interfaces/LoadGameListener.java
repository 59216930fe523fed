/*
 * Callback for a game load that delivers the raw response string.
 */
package com.renvifen.core.game.manager.interfaces;

import com.renvifen.core.api.volley.FailureReason;

public interface LoadGameListener {
    void onGame(String response);
    void onFailure(FailureReason failureReason);
}
