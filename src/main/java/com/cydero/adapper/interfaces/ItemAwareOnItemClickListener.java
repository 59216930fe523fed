package com.cydero.adapper.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click on a row, with the row's model.
 */
public interface ItemAwareOnItemClickListener<T> {
    void onItemClick(AdapterView<?> parent, View view, int position, long id, T item);
}
