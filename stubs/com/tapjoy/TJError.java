// Stand-in for the Tapjoy SDK (the real SDK is not available): only the members this program uses.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TJError{code=" + code + ", message=" + message + "}";
    }
}
