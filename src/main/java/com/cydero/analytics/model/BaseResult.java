package com.cydero.analytics.model;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;
import org.msgpack.annotation.Optional;

/**
 * The collector's answer to a call: whether it succeeded and, if not, its error text.
 */
@Message
public class BaseResult {

    @Index(0)
    @Optional
    private boolean success;

    @Index(1)
    @Optional
    private String error;

    public boolean isSuccess() {
        return success;
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "BaseResult{" +
                "success=" + success +
                ", error='" + error + '\'' +
                '}';
    }
}
