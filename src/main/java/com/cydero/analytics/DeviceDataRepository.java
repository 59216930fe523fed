/*
 * A DataRepository that can also remove a single key.
 */
package com.cydero.analytics;

interface DeviceDataRepository extends DataRepository {
    void delete(String key);
}
