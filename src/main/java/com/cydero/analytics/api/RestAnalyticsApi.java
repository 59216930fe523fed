/*
 * Retrofit interface for the analytics server: an asynchronous POST of device properties to
 * register, and a blocking POST of one event batch. Each sends the API key in the
 * x-cydero-titan-auth header.
 */
package com.cydero.analytics.api;

import com.cydero.analytics.model.BaseResult;
import com.cydero.analytics.model.MessageDto;
import com.cydero.analytics.model.RegistrationResult;
import com.cydero.analytics.util.PrimitiveDictionary;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

interface RestAnalyticsApi {
    @POST("/register")
    public void register(@Header("x-cydero-titan-auth") String apiKey, @Body PrimitiveDictionary properties, Callback<RegistrationResult> callback);

    @POST("/event")
    public BaseResult event(@Header("x-cydero-titan-auth") String apiKey, @Body MessageDto messageDto);
}
