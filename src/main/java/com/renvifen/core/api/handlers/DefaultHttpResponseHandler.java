/*
 * Handler whose string callbacks do nothing; the shared INSTANCE serves callers that must supply a
 * handler but ignore the outcome.
 */
package com.renvifen.core.api.handlers;

public class DefaultHttpResponseHandler extends AsyncHttpResponseHandler {

    private static final String TAG = DefaultHttpResponseHandler.class.getCanonicalName();

    public static final DefaultHttpResponseHandler INSTANCE = new DefaultHttpResponseHandler();

    @Override
    public void onSuccess(int httpStatus, String content) {
    }

    @Override
    public void onFailure(int httpStatus, String content) {
    }
}
