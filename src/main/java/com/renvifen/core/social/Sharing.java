/*
 * Defines how a Picture is shared, with the result reported through a success or failure callback
 * that carries no data.
 */
package com.renvifen.core.social;

public interface Sharing {
    public void share(Picture picture, Sharing.OnShareSuccessListener onShareSuccessListener, Sharing.OnShareFailureListener onShareFailureListener);

    public interface OnShareSuccessListener {
        void onShareSuccess();
    }

    public interface OnShareFailureListener {
        void onShareFailure();
    }
}
