/*
 * Defines how an invitation is sent from an Activity to a recipient with a message, with the
 * outcome reported through separate success and failure callbacks.
 */
package com.renvifen.core.social;

import android.app.Activity;
import android.os.Bundle;

public interface Inviting {
    void invite(Activity activity, String to, String message, Inviting.OnInviteSuccessListener onInviteSuccessListener, OnInviteFailureListener onInviteFailureListener);

    public interface OnInviteSuccessListener {
        void onInviteSuccess(Bundle bundle);
    }

    public interface OnInviteFailureListener {
        void onInviteFailure();
    }

}
