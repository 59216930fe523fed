package com.cydero.adapper.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * One row showing a fixed view, such as a header or footer. The view is never recycled into
 * another row.
 */
public class SingleViewAdapter<T> extends ModelDrivenBaseAdapter<T> {
    private final View view;

    public SingleViewAdapter(View view) {
        this.view = view;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public T getModel(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }
}
