package com.cydero.adapper.interfaces;

import android.view.View;

/**
 * Click on a view inside a row, told which row's model it belongs to.
 */
public interface ItemAwareOnClickListener<T> {
    void onClick(T item, View viewClicked, View encasingView);
}
