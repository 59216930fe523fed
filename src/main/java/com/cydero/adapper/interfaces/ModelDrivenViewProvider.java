package com.cydero.adapper.interfaces;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Makes (or reuses) the view showing a model. Each model is shown with one of a fixed set of
 * layouts; the view type of a model is the index of its layout in that set.
 */
public interface ModelDrivenViewProvider<T, V extends View> {

    /**
     * Returns convertView filled in for the model when it was made by this provider for the same
     * layout, otherwise a new view inflated into parent's layout params.
     */
    V recycle(LayoutInflater inflater, View convertView, ViewGroup parent, T model);

    int getLayout(T model);

    int getViewTypeCount();

    int getItemViewType(T model);
}
