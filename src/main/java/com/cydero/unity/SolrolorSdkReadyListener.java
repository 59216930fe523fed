/*
 * PropertyChangeListener adapter that reacts only to the solrolorSdkReady property, unboxing its
 * new value and passing it to OnSolrolorSdkReadyChanged.
 */
package com.cydero.unity;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class SolrolorSdkReadyListener implements PropertyChangeListener {

    public abstract void OnSolrolorSdkReadyChanged(boolean value);

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if("solrolorSdkReady".equals(event.getPropertyName())) {
            OnSolrolorSdkReadyChanged((Boolean) event.getNewValue());
        }
    }
}
