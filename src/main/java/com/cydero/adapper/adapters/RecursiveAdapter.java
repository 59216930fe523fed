/*
 * Concatenates child adapters into one list. A row position is mapped to a child by walking the
 * children in order and subtracting their counts, and view types are shifted so each child's
 * recyclable types get their own range. One observer is registered on every child. The
 * refreshingChildren flag mutes it while notifyDataSetChanged refreshes all children, so this
 * adapter's observers hear one change instead of one per child. Filter text is handed to every
 * child rather than kept here.
 */
package com.cydero.adapper.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the rows of several adapters one after the other, in the order of the adapter list.
 * notifyDataSetChanged refreshes every child adapter first; a child that refreshes on its own
 * refreshes this adapter too. Rows of a SingleViewAdapter are never recycled, so adding or removing
 * those does not change the view types.
 */
public class RecursiveAdapter<T> extends ModelDrivenBaseAdapter<T> {

    protected final List<ModelDrivenBaseAdapter<? extends T>> adapters = new ArrayList<>();

    /**
     * True only while notifyDataSetChanged is refreshing the children; childObserver ignores their
     * callbacks while it is set.
     */
    private boolean refreshingChildren;

    private final DataSetObserver childObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (!refreshingChildren) {
                // A child changed on its own, so only this adapter's observers are told; calling
                // notifyDataSetChanged here would refresh every child again.
                dispatchDataSetChanged();
            }
        }

        @Override
        public void onInvalidated() {
            if (!refreshingChildren) {
                notifyDataSetInvalidated();
            }
        }
    };

    @SafeVarargs
    public RecursiveAdapter(ModelDrivenBaseAdapter<? extends T>... adapters) {
        if (adapters != null) {
            for (ModelDrivenBaseAdapter<? extends T> adapter : Arrays.asList(adapters)) {
                // Null entries among the arguments are skipped rather than added.
                if (adapter != null) {
                    this.adapters.add(adapter);
                    adapter.registerDataSetObserver(childObserver);
                }
            }
        }
    }

    public void addAdapter(ModelDrivenBaseAdapter<? extends T> adapter) {
        addAdapter(adapter, adapters.size());
    }

    public void addAdapter(ModelDrivenBaseAdapter<? extends T> adapter, int index) {
        // index follows List.add: 0 to the current size inclusive, anything else throws
        // IndexOutOfBoundsException.
        adapters.add(index, adapter);
        adapter.registerDataSetObserver(childObserver);
        dispatchDataSetChanged();
    }

    public void removeAdapter(ModelDrivenBaseAdapter<? extends T> adapter) {
        if (adapters.remove(adapter)) {
            // The observer stays registered while another entry for the same adapter is still in
            // the list.
            if (!adapters.contains(adapter)) {
                adapter.unregisterDataSetObserver(childObserver);
            }
            dispatchDataSetChanged();
        }
    }

    /**
     * Tells this adapter's observers (the list view) only, without refreshing the children.
     */
    private void dispatchDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        refreshingChildren = true;
        try {
            // Iterates over a copy, so a child callback that adds or removes adapters does not
            // break the loop.
            for (ModelDrivenBaseAdapter<? extends T> adapter : new ArrayList<>(adapters)) {
                adapter.notifyDataSetChanged();
            }
        } finally {
            // Cleared in finally so that a throwing child does not leave childObserver muted for
            // good.
            refreshingChildren = false;
        }
        // One change notice covers all children, including the changes they announced while muted.
        dispatchDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            count += adapter.getCount();
        }
        return count;
    }

    /**
     * The child adapter holding the row, and the row's position within it.
     */
    private ModelDrivenBaseAdapter<? extends T> adapterAt(int position, int[] localPosition) {
        // Example: with children of 3 and 2 rows, position 4 passes the first child (start becomes
        // 3) and lands in the second at local position 1; position 5 passes both and throws.
        int start = 0;
        for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            int count = adapter.getCount();
            if (position < start + count) {
                localPosition[0] = position - start;
                return adapter;
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + getCount());
    }

    @Override
    public T getModel(int position) {
        // The one-element array lets adapterAt return both the child and the local position.
        int[] local = new int[1];
        return adapterAt(position, local).getModel(local[0]);
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        return adapterAt(position, local).getItem(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        return adapterAt(position, local).getView(local[0], convertView, parent);
    }

    private static int recyclableViewTypeCount(ModelDrivenBaseAdapter<?> adapter) {
        // A SingleViewAdapter row reports ITEM_VIEW_TYPE_IGNORE and is never recycled, so it takes
        // no slot in the type range.
        return adapter instanceof SingleViewAdapter ? 0 : adapter.getViewTypeCount();
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            count += recyclableViewTypeCount(adapter);
        }
        // ListView refuses a view type count below 1, which would happen when there are no
        // children or only SingleViewAdapters.
        return Math.max(1, count);
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        int typeOffset = 0;
        for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            int count = adapter.getCount();
            if (position < start + count) {
                int type = adapter.getItemViewType(position - start);
                // Special negative types pass through unshifted; adding the offset would turn them
                // into an ordinary, wrong type.
                if (type == AdapterView.ITEM_VIEW_TYPE_IGNORE || type == AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                    return type;
                }
                // Example: child A with 2 types, then child B with 1: B's type 0 becomes 2.
                return typeOffset + type;
            }
            start += count;
            // The offset grows by the same per-child count that getViewTypeCount sums, so the
            // ranges line up.
            typeOffset += recyclableViewTypeCount(adapter);
        }
        throw new IndexOutOfBoundsException("Position " + position + " of " + getCount());
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (ModelDrivenBaseAdapter<? extends T> adapter : adapters) {
            // One child with disabled rows makes the whole list report false, and the list view
            // then asks isEnabled row by row.
            if (!adapter.areAllItemsEnabled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        return adapterAt(position, local).isEnabled(local[0]);
    }

    /**
     * Filters every child adapter with the same text.
     */
    @Override
    protected void publishFilterText(CharSequence text) {
        // Each child stores the text and refreshes. Because refreshingChildren is false here, each
        // refresh reaches this adapter's observers through childObserver, once per child.
        for (ModelDrivenBaseAdapter<? extends T> adapter : new ArrayList<>(adapters)) {
            adapter.applyFilterText(text);
        }
    }
}
