package com.cydero.services.util;

import android.content.Intent;

/**
 * Receives the result of an activity started for a result.
 */
public interface OnActivityResultListener {
    void onActivityResult(int resultCode, Intent data);
}
