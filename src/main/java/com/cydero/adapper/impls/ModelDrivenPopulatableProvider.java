package com.cydero.adapper.impls;

import android.view.View;
import android.view.ViewGroup;

import com.cydero.adapper.interfaces.Populatable;

/**
 * Provider for views that fill themselves in: every view is reset, then given its model.
 */
public abstract class ModelDrivenPopulatableProvider<T, V extends View & Populatable<? super T>>
        extends ModelDrivenViewProviderImpl<T, V> {

    /**
     * Prepares a new or reused view before it gets its model; returns the view to fill in.
     */
    public V reset(V populatable) {
        return populatable;
    }

    @Override
    protected void onPostRecycle(V view, ViewGroup parent, T model) {
        reset(view).setModel(model);
    }
}
