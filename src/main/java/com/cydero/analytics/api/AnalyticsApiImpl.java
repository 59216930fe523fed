/*
 * Connects the analytics client to its server through a single Retrofit RestAdapter built in the
 * constructor, which sends and reads MessagePack, routes HTTP logging to LogUtils and adds headers
 * to each request. Device registration is asynchronous: its callback hands the server's token, or
 * a failure, to a DeviceTokenListener. Event batches go out synchronously, and the method returns
 * whether the server reported success. Both calls pass the API key from Settings on each call, so
 * a changed key takes effect on the next request.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.DeviceTokenListener;
import com.cydero.analytics.PropertiesProvider;
import com.cydero.analytics.Settings;
import com.cydero.analytics.model.BaseResult;
import com.cydero.analytics.model.BuildType;
import com.cydero.analytics.model.MessageDto;
import com.cydero.analytics.model.RegistrationResult;
import com.cydero.analytics.util.LogUtils;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public final class AnalyticsApiImpl implements AnalyticsApi {

    /**
     * Shared with the request interceptor, which reads buildType() on every request, not once at
     * construction.
     */
    private final Settings settings;
    private final RestAnalyticsApi restAnalyticsApi;
    private final PropertiesProvider propertiesProvider;

    public AnalyticsApiImpl(final Settings settings, final PropertiesProvider propertiesProvider) {
        this.settings = settings;
        this.propertiesProvider = propertiesProvider;

        // The endpoint and log level are read once here, so later changes to settings.endpoint()
        // or verbose() do not reach this adapter.
        final RestAdapter restAdapter = new RestAdapter.Builder()
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(final RequestFacade request) {
                            // client to server
                            request.addHeader("Accept", "application/x-msgpack");

                            // Every build type but PRODUCTION gets this header, so both DEBUG and
                            // AD_HOC requests carry it.
                            if (settings.buildType() != BuildType.PRODUCTION) {
                                request.addHeader("X-Titan-Strict-Mode", "true");
                            }
                        }
                    })
                    .setConverter(new MsgPackConverter())
                    .setErrorHandler(new MsgPackErrorHandler())
                    .setEndpoint(settings.endpoint())
                    .setLogLevel(settings.verbose() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.BASIC)
                    .setLog(new RestAdapter.Log() {
                        @Override
                        public void log(String message) {
                            LogUtils.log(message);
                        }
                    })
                    .build();

            restAnalyticsApi =  restAdapter.create(RestAnalyticsApi.class);
    }

    @Override
    public void registerDevice(final DeviceTokenListener registrationListener) {

        // If register throws before the request is queued, the catch below only logs it and this
        // callback is never invoked, so the listener hears nothing.
        Callback<RegistrationResult> callback = new Callback<RegistrationResult>() {

            @Override
            public void success(RegistrationResult registrationResult, Response response) {
                // pass the registration token back out to the observer
                registrationListener.onDeviceTokenRetrieved(registrationResult.getToken());
            }

            @Override
            public void failure(RetrofitError error) {
                // Guards the null case so the listener still gets a Throwable with a message
                // rather than a null.
                if (error == null) {
                    registrationListener.onDeviceTokenFailed(new Throwable("Unknown"));
                    return;
                }

                Response response = error.getResponse();
                // Without a response there is no status code to check, so this case passes on the
                // cause, or its own message when there is no cause.
                if (response == null) {
                    Throwable cause = error.getCause();
                    registrationListener.onDeviceTokenFailed(cause != null ? cause : new Throwable("Response was null"));
                    return;
                }

                // The status code only decides whether the 401 hint is logged; for any status the
                // listener receives error.getCause(), which may be null.
                int statusCode = response.getStatus();
                logUnauthorizedResponse(statusCode);


                registrationListener.onDeviceTokenFailed(error.getCause());
            }
        };

        try {
            restAnalyticsApi.register(settings.apiKey(), propertiesProvider.getProperties(), callback);

        } catch (Exception e) {
            LogUtils.logException(e, "Failed to register device");
        }
    }

    /**
     * Only 401 produces output here; every other status code is ignored.
     */
    private void logUnauthorizedResponse(int statusCode) {
        if (statusCode == 401) {
            //If 401 is encountered, indicates Api Key is incorrect, log a message.
            LogUtils.log("Unauthorized request. Are you using a valid API key?");
        }
    }

    @Override
    public boolean sendEventsBatch(final MessageDto message) {

        // Stays false unless the server's result says it succeeded, so any thrown exception also
        // yields false.
        boolean success = false;

        try {
            BaseResult response = restAnalyticsApi.event(settings.apiKey(), message);
            // A null result would throw here and land in the catch, which also returns false.
            if (! response.isSuccess()) {
                LogUtils.log("Failed to send batch: %s", response.getError());
                // The visible log appears only outside PRODUCTION builds; the plain log line above
                // is written for every build type.
                if (settings.buildType() != BuildType.PRODUCTION) {
                    LogUtils.visibleLog("Encountered error: %s", response.getError());
                }
            } else {
                success = true;
            }
        } catch (Exception e) {
            LogUtils.logException(e, "Failed to send batch of events");
        }

        return success;

    }
}
