package com.cydero.adapper.interfaces;

import java.util.List;

/**
 * Told the models currently selected in a list whenever the selection changes.
 */
public interface Updateable<T> {
    void update(List<? extends T> selected);
}
