/*
 * Outcome callbacks: success, failure with HTTP status, or thrown error.
 */
package com.renvifen.core.api.interfaces;

public interface OnCompleteListener {

    void onSuccess();

    void onFailure(int statusCode);

    void onError(Throwable e);

}
