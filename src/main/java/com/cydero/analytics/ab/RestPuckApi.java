/*
 * Retrofit interface that fetches the enrollment for a device token from one GET path, in a
 * blocking form that returns the result and a form that reports it to a Callback.
 */
package com.cydero.analytics.ab;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

interface RestPuckApi {
    @GET("/enrollments/{token}")
    public EnrollmentResponse enrollments(@Path("token") String deviceToken);

    @GET("/enrollments/{token}")
    public void enrollments(@Path("token") String deviceToken, Callback<EnrollmentResponse> callback);
}
