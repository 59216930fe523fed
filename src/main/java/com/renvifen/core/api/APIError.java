package com.renvifen.core.api;

import com.google.gson.annotations.Expose;

/**
 * The "Error" object of the server's response envelope: the server's error code, its message and
 * the HTTP status it belongs to.
 */
public class APIError {
    @Expose
    private int code;

    @Expose
    private String message;

    @Expose
    private int httpCode;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    /**
     * code:message:httpCode, e.g. "4:Bad input:400".
     */
    @Override
    public String toString() {
        return code + ":" + message + ":" + httpCode;
    }
}
