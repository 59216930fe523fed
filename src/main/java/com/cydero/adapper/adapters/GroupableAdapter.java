package com.cydero.adapper.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.FilterFunction;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the models of a list sorted into groups, each group under a header row. The comparator
 * gives every model its group and orders groups and models; models whose group is null are not
 * shown. Header rows are made by the group provider and are not enabled. The list is kept, not
 * copied: after changing it, call notifyDataSetChanged.
 *
 * @param <T>  model type
 * @param <V>  row view type
 * @param <G>  group type
 * @param <GV> header view type
 */
public class GroupableAdapter<T, V extends View, G, GV extends View> extends ModelDrivenBaseAdapter<T> {

    private final LayoutInflater inflater;
    private final List<T> models;
    private final ModelDrivenViewProvider<? super T, ? extends V> provider;
    private final GroupComparator<? super T, G> groupComparator;
    private final ModelDrivenViewProvider<? super G, ? extends GV> groupProvider;
    private FilterFunction<? super T> filterFunction;

    /**
     * Rows in display order: a Header for each group start, the model itself otherwise.
     */
    private final List<Object> rows = new ArrayList<>();

    private static final class Header {
        final Object group;

        Header(Object group) {
            this.group = group;
        }
    }

    public GroupableAdapter(Context context, List<T> models,
                            ModelDrivenViewProvider<? super T, ? extends V> provider,
                            GroupComparator<? super T, G> groupComparator,
                            ModelDrivenViewProvider<? super G, ? extends GV> groupProvider) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.provider = provider;
        this.groupComparator = groupComparator;
        this.groupProvider = groupProvider;
        rebuildRows();
    }

    public void setFilterFunction(FilterFunction<? super T> filterFunction) {
        this.filterFunction = filterFunction;
        notifyDataSetChanged();
    }

    private void rebuildRows() {
        rows.clear();
        // no search yet: the filter functions take it as an empty query
        CharSequence filterText = getFilterText() == null ? "" : getFilterText();
        List<T> shown = new ArrayList<>();
        for (T model : models) {
            if (groupComparator.getGroup(model) == null) {
                continue;
            }
            if (filterFunction == null || filterFunction.filter(model, filterText)) {
                shown.add(model);
            }
        }
        Collections.sort(shown, groupComparator);
        G currentGroup = null;
        boolean first = true;
        for (T model : shown) {
            G group = groupComparator.getGroup(model);
            if (first || groupComparator.compareGroups(currentGroup, group) != 0) {
                rows.add(new Header(group));
                currentGroup = group;
                first = false;
            }
            rows.add(model);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        rebuildRows();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    /**
     * The model of the row; null for a header row.
     */
    @Override
    @SuppressWarnings("unchecked")
    public T getModel(int position) {
        Object row = rows.get(position);
        return row instanceof Header ? null : (T) row;
    }

    /**
     * The model of the row, or the group of a header row.
     */
    @Override
    public Object getItem(int position) {
        Object row = rows.get(position);
        return row instanceof Header ? ((Header) row).group : row;
    }

    private boolean isHeader(int position) {
        return rows.get(position) instanceof Header;
    }

    @Override
    public int getViewTypeCount() {
        return provider.getViewTypeCount() + groupProvider.getViewTypeCount();
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return provider.getViewTypeCount() + groupProvider.getItemViewType((G) ((Header) rows.get(position)).group);
        }
        return provider.getItemViewType(getModel(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isHeader(position);
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isHeader(position)) {
            return groupProvider.recycle(inflater, convertView, parent, (G) ((Header) rows.get(position)).group);
        }
        return provider.recycle(inflater, convertView, parent, getModel(position));
    }
}
