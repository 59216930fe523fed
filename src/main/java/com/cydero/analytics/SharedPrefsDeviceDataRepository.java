/*
 * Deletes a single key from the inherited preferences store, using apply() so the write to disk
 * happens asynchronously.
 */
package com.cydero.analytics;

import android.content.Context;

class SharedPrefsDeviceDataRepository extends SharedPrefsDataRepository implements DeviceDataRepository {

    SharedPrefsDeviceDataRepository(final Context context, final String name) {
        super(context, name);
    }

    @Override
    public void delete(final String key) {
        prefs.edit().remove(key).apply();
    }
}
