package com.cydero.adapper.adapters;

import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * List adapter whose rows show models. getModel gives the model of a row (null for rows without
 * one, such as a single fixed view). Filtering with getFilter().filter(text) keeps the rows the
 * adapter's filter accepts for that text.
 */
public abstract class ModelDrivenBaseAdapter<T> extends BaseAdapter implements Filterable {

    private CharSequence filterText;

    public abstract T getModel(int position);

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    /**
     * The hash code of the row's item, so a row keeps its id (and its checked state in a list
     * view) when rows move; rows without an item, and a list's selection past its last row, use
     * their position.
     */
    @Override
    public long getItemId(int position) {
        Object item = position < getCount() ? getItem(position) : null;
        return item != null ? item.hashCode() : position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * The text of the last filter() call; null before any.
     */
    protected CharSequence getFilterText() {
        return filterText;
    }

    /**
     * Takes the new filter text; subclasses that filter apply it. The adapter then refreshes.
     */
    protected void applyFilterText(CharSequence text) {
        filterText = text;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                results.values = constraint;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                publishFilterText(constraint);
            }
        };
    }

    /**
     * Called on the main thread with the text of a filter() call; this adapter takes it.
     */
    protected void publishFilterText(CharSequence text) {
        applyFilterText(text);
    }
}
