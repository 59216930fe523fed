/*
 * Generic envelope that Gson fills from a reply: a success flag, a typed data payload, an error
 * object and a status code, and only the status code can be set later. getErrorMessage() falls
 * back to the text "Error" when no error object came back.
 */
package com.renvifen.core.api;

import com.google.gson.annotations.Expose;

public class APIResponse<T> {
    @Expose
    boolean isSuccess;

    @Expose
    T data;

    @Expose
    private APIError error;

    @Expose
    int statusCode;

    @Override
    public String toString() {
        return "Response: IsSuccess: " + isSuccess + "Error: " + getError() + "Data: " + ((data == null) ? "null" : data.toString());
    }

    public T getData() {
        return data;
    }

    public String getErrorMessage() {
        return (error == null) ? "Error" : error.getMessage();
    }

    public APIError getError() {
        return error;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
