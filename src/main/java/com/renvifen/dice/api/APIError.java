/*
 * Error code, message and HTTP status, printed as "code:message:httpCode".
 */
package com.renvifen.dice.api;

public class APIError {
        int code;
        String message;
        int httpCode;
        public String toString() {
                return  (((code + ":") + message) + ":") + httpCode;
        }
}
