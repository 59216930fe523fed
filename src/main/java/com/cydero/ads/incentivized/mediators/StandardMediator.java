/*
 * A BaseMediator whose constructor keeps the config and adds no providers; on activity creation it
 * sets a one-time initialized flag, then forwards the event through the base class to every
 * provider.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cydero.ads.manager.interfaces.AdManagerConfig;

public class StandardMediator extends BaseMediator {

    private boolean initialized;
    private AdManagerConfig config;

    public StandardMediator(Application application, AdManagerConfig config) {
        super();
        this.config = config;

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (!initialized) {
            initialized = true;
        }

        super.onActivityCreated(activity, savedInstanceState);
    }
}
