package com.cydero.adapper.interfaces;

/**
 * A view that shows one model; setModel fills it in.
 */
public interface Populatable<T> {
    void setModel(T model);
}
