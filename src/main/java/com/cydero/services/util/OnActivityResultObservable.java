package com.cydero.services.util;

/**
 * An activity (or fragment) that hands the result for a request code to the listener registered
 * for it.
 */
public interface OnActivityResultObservable {
    void registerOnActivityResultListener(int requestCode, OnActivityResultListener listener);
}
