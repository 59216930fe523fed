package com.cydero.functional;

import com.android.internal.util.Predicate;

/**
 * Function defined only where apply accepts its argument; evaluate is called only on accepted
 * arguments.
 */
public interface PartialFunction<T, U> extends Function<T, U>, Predicate<T> {
}
