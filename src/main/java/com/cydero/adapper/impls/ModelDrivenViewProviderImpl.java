package com.cydero.adapper.impls;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.ModelDrivenViewProvider;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Provider whose subclasses name their layouts (defineLayouts) and the one for each model
 * (getLayout), and fill in a view after it has been made or reused (onPostRecycle). A view is
 * reused only if this provider inflated it from the model's layout.
 */
public abstract class ModelDrivenViewProviderImpl<T, V extends View> implements ModelDrivenViewProvider<T, V> {

    private List<Integer> layouts;
    /**
     * The layout each view this provider inflated came from. Weak keys, so dropped views go.
     */
    private final Map<View, Integer> inflatedLayouts = new WeakHashMap<>();

    /**
     * Every layout getLayout may return; a layout's index is its view type.
     */
    protected abstract List<Integer> defineLayouts();

    @Override
    public abstract int getLayout(T model);

    private List<Integer> layouts() {
        if (layouts == null) {
            layouts = defineLayouts();
        }
        return layouts;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, layouts().size());
    }

    @Override
    public int getItemViewType(T model) {
        return Math.max(0, layouts().indexOf(getLayout(model)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public V recycle(LayoutInflater inflater, View convertView, ViewGroup parent, T model) {
        V view = null;
        if (convertView != null) {
            Integer layout = inflatedLayouts.get(convertView);
            if (layout != null && layout == getLayout(model)) {
                view = (V) convertView;
            }
        }
        return typedRecycle(inflater, view, parent, model);
    }

    /**
     * Inflates the model's layout when view is null, then fills the view in with onPostRecycle.
     */
    @SuppressWarnings("unchecked")
    protected V typedRecycle(LayoutInflater inflater, V view, ViewGroup parent, T model) {
        if (view == null) {
            int layout = getLayout(model);
            view = (V) inflater.inflate(layout, parent, false);
            inflatedLayouts.put(view, layout);
        }
        onPostRecycle(view, parent, model);
        return view;
    }

    /**
     * Fills in a view for the model; does nothing here.
     */
    protected void onPostRecycle(V view, ViewGroup parent, T model) {
    }
}
