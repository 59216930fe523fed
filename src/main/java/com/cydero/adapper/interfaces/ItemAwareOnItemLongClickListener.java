package com.cydero.adapper.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long press on a row, with the row's model; true when the press was consumed.
 */
public interface ItemAwareOnItemLongClickListener<T> {
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, T item);
}
