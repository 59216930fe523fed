package com.cydero.functional;

/**
 * Function whose argument and result have the same type.
 */
public interface Endomorphism<T> extends Function<T, T> {
}
