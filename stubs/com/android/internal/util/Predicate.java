// Stand-in: android-all 15 no longer holds this hidden platform interface; the code's filters implement it.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
