/*
 * Shared base that holds one optional listener. Subclasses call super.invalidate after updating
 * their holes, so the listener, if set, only hears about finished changes.
 */
package com.cydero.shadynasty.punchers;

import com.cydero.shadynasty.interfaces.HolePuncher;
import com.cydero.shadynasty.interfaces.InvalidationListener;

public abstract class BaseHolePuncher implements HolePuncher {
    protected InvalidationListener invalidationListener;

    public BaseHolePuncher() {
    }

    @Override
    public void setInvaldiationListener(InvalidationListener listener) {
        this.invalidationListener = listener;
    }

    protected void invalidate() {
        if (invalidationListener != null) {
            invalidationListener.onInvalidated();
        }
    }
}
