// Stand-in for the Leanplum SDK's StartCallback: answered once Leanplum.start has completed.
package com.leanplum.callbacks;

public abstract class StartCallback {
    public abstract void onResponse(boolean success);
}
