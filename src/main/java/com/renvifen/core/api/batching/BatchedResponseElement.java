/*
 * One result in a batch reply: the sub-request's own HTTP status and the raw content string that
 * its handler parses.
 */
package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;

public class BatchedResponseElement {
    private static final String TAG = BatchedResponseElement.class.getCanonicalName();

    @Expose
    private int httpStatusCode;

    @Expose
    private String content;

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getContent() {
        return content;
    }
}
