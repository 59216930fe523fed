package com.cydero.adapper.interfaces;

/**
 * Decides whether a model is shown for the current filter text.
 */
public interface FilterFunction<T> {
    boolean filter(T model, CharSequence filter);
}
