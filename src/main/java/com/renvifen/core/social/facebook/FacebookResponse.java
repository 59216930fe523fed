/*
 * Generic holder whose getData returns its single data field of type T.
 */
package com.renvifen.core.social.facebook;

@SuppressWarnings("UnusedDeclaration")
public class FacebookResponse<T> {

    private T data;

    public T getData(){
        return data;
    }

}
