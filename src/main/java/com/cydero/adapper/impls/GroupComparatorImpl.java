/*
 * Sorts items by the group the subclass assigns to each, then by item order within a group, so all
 * items of one group sit together.
 */
package com.cydero.adapper.impls;

import com.cydero.adapper.interfaces.GroupComparator;

/**
 * Orders items by group (groupCompare), then within the group (itemCompare).
 */
public abstract class GroupComparatorImpl<T, G> implements GroupComparator<T, G> {

    @Override
    public abstract G getGroup(T item);

    protected abstract int groupCompare(G lhs, G rhs);

    protected abstract int itemCompare(T lhs, T rhs);

    @Override
    public int compareGroups(G lhs, G rhs) {
        return groupCompare(lhs, rhs);
    }

    @Override
    public int compare(T lhs, T rhs) {
        // itemCompare is reached only when two groups tie, so items from different groups are
        // never compared item to item.
        int byGroup = groupCompare(getGroup(lhs), getGroup(rhs));
        return byGroup != 0 ? byGroup : itemCompare(lhs, rhs);
    }
}
