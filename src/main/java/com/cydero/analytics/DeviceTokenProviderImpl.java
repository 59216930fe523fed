/*
 * Keeps the device token in a repository under the key sys.device_token and gets a new one through
 * AnalyticsApi.registerDevice. The wrapping listener stores a token before it reports success, so
 * getDeviceToken already returns that token when the caller's callback runs.
 */
package com.cydero.analytics;

import com.cydero.analytics.api.AnalyticsApi;
import com.cydero.analytics.util.LogUtils;

class DeviceTokenProviderImpl implements DeviceTokenProvider {
    private final DataRepository deviceDataRepository;

    public DeviceTokenProviderImpl(DataRepository deviceDataRepository) {
        this.deviceDataRepository = deviceDataRepository;
    }

    @Override
    public String getDeviceToken() {
        return deviceDataRepository.get("sys.device_token");
    }

    @Override
    public void retrieveDeviceToken(AnalyticsApi api, final DeviceTokenListener deviceTokenListener) {
        api.registerDevice(new DeviceTokenListener() {
            @Override
            public void onDeviceTokenRetrieved(String deviceToken) {
                if (deviceToken == null) {
                    if (deviceTokenListener != null) {
                        deviceTokenListener.onDeviceTokenFailed(new Throwable("Retrieved token was null"));
                    }
                }
                else {
                    deviceDataRepository.set("sys.device_token", deviceToken);
                    if (deviceTokenListener != null) {
                        deviceTokenListener.onDeviceTokenRetrieved(deviceToken);
                    }
                }
            }

            @Override
            public void onDeviceTokenFailed(Throwable th) {
                LogUtils.logException(th, "Failed to retrieve token");
                if (deviceTokenListener != null) {
                    deviceTokenListener.onDeviceTokenFailed(th);
                }
            }
        });
    }
}
