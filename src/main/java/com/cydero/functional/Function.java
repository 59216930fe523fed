package com.cydero.functional;

/**
 * One-argument function from T to U.
 */
public interface Function<T, U> {
    public abstract U evaluate(T t);
}
