package com.renvifen.core.api;

/**
 * A class that can produce an API request
 */
public abstract class APIRequestWrapper {
    /**
     * BatchedRequestDto returns a POST whose body is the DTO itself.
     */
    public abstract APIRequest toAPIRequest();
}
