/*
 * Turns a caller-owned model list into list rows. refreshShown copies into shown the models that
 * the filter function accepts for the current filter text, and getCount, getModel and the
 * view-type methods read shown, never models. Every notifyDataSetChanged rebuilds shown before
 * telling observers, so the row count and positions stay in step; setFilterFunction,
 * setClickListener and a filter() call through the base class all end in one. getView has the
 * provider make or reuse the row view, then wires each registered view id in that row to its
 * listener with the row's model.
 */
package com.cydero.adapper.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.ItemAwareOnClickListener;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per model of a list, each made by the provider. The list is kept, not copied: after
 * changing it, call notifyDataSetChanged. With a filter function set, only the models it accepts
 * for the current filter text are shown.
 */
public class ModelDrivenListAdapter<T, V extends View> extends ModelDrivenBaseAdapter<T> {

    private final LayoutInflater inflater;
    private final List<T> models;
    private final ModelDrivenViewProvider<? super T, ? extends V> provider;
    /**
     * The filtered copy of models that row positions index into; it goes stale after models
     * changes until the next notifyDataSetChanged.
     */
    private final List<T> shown = new ArrayList<>();
    /**
     * Keyed by view id, so setting a listener for an id that already has one replaces the old
     * listener.
     */
    private final SparseArray<ItemAwareOnClickListener<? super T>> clickListeners = new SparseArray<>();
    private FilterFunction<? super T> filterFunction;

    public ModelDrivenListAdapter(Context context, List<T> models,
                                  ModelDrivenViewProvider<? super T, ? extends V> provider) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.provider = provider;
        refreshShown();
    }

    public void setFilterFunction(FilterFunction<? super T> filterFunction) {
        this.filterFunction = filterFunction;
        notifyDataSetChanged();
    }

    /**
     * Clicks on the view with that id in any row go to the listener, with the row's model.
     */
    public void setClickListener(int viewId, ItemAwareOnClickListener<? super T> listener) {
        clickListeners.put(viewId, listener);
        // Refreshes so the rows already on screen are bound again and pick up the new listener.
        notifyDataSetChanged();
    }

    private void refreshShown() {
        shown.clear();
        // Before any filter() call the stored text is null; an empty query is passed instead, so
        // filter functions never receive null.
        CharSequence filterText = getFilterText() == null ? "" : getFilterText();
        for (T model : models) {
            if (filterFunction == null || filterFunction.filter(model, filterText)) {
                shown.add(model);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        refreshShown();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public T getModel(int position) {
        return shown.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return provider.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return provider.getItemViewType(getModel(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T model = getModel(position);
        final View row = provider.recycle(inflater, convertView, parent, model);
        // Listeners are set anew on each bind because a recycled row still holds listeners that
        // captured its previous model; ids not present in this row's view are skipped.
        for (int i = 0; i < clickListeners.size(); i++) {
            View target = row.findViewById(clickListeners.keyAt(i));
            if (target != null) {
                final ItemAwareOnClickListener<? super T> listener = clickListeners.valueAt(i);
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onClick(model, v, row);
                    }
                });
            }
        }
        return row;
    }
}
