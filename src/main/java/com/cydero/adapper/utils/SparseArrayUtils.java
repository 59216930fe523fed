/*
 * Copies a SparseBooleanArray into a list of key-value pairs, so callers can walk it with a
 * for-each loop.
 */
package com.cydero.adapper.utils;

import android.util.Pair;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

public class SparseArrayUtils {

    private SparseArrayUtils() {
    }

    /**
     * The array's key-value pairs in key order, as a snapshot.
     */
    public static Iterable<Pair<Integer, Boolean>> iterable(SparseBooleanArray array) {
        // The list is sized to the array, and changes made to the array afterwards do not show in
        // it.
        List<Pair<Integer, Boolean>> pairs = new ArrayList<>(array.size());
        for (int i = 0; i < array.size(); i++) {
            pairs.add(new Pair<>(array.keyAt(i), array.valueAt(i)));
        }
        return pairs;
    }
}
