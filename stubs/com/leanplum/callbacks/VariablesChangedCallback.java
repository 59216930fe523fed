// Stand-in for the Leanplum SDK's VariablesChangedCallback.
package com.leanplum.callbacks;

public abstract class VariablesChangedCallback {
    public abstract void variablesChanged();
}
