/*
 * Defines how a text post is published from an Activity, with the outcome reported to a success or
 * a failure callback, neither of which carries data.
 */
package com.renvifen.core.social;

import android.app.Activity;

public interface Posting {
    public void post(Activity activity, String post, Posting.OnPostSuccessListener onPostSuccessListener, Posting.OnPostFailureListener onPostFailureListener);

    public interface OnPostSuccessListener {
        void onPostSuccess();
    }

    public interface OnPostFailureListener {
        void onPostFailure();
    }
}
