package com.cydero.adapper.interfaces;

import java.util.Comparator;

/**
 * Sorts items into groups: by their groups first, then within a group. A null group means the
 * item belongs to no group and is not shown.
 */
public interface GroupComparator<T, G> extends Comparator<T> {

    G getGroup(T item);

    int compareGroups(G lhs, G rhs);
}
