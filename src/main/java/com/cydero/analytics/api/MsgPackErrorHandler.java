package com.cydero.analytics.api;

import com.cydero.analytics.model.BaseResult;
import com.cydero.analytics.util.MsgPackUtil;

import java.io.InputStream;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

 /**
  * Turns a failed call into a RuntimeException holding the server's error text. If reading the
  * body throws, the original RetrofitError is returned unchanged.
  */
 class MsgPackErrorHandler implements ErrorHandler {

    @Override
    public Throwable handleError(RetrofitError cause) {
        // we need a useful description of the error, but parsing it into one of our objects here appears
        // impossible.  The best we can do is to create an internal exception using the error message
        //
        Throwable rv = cause;
        try {
            Response response = cause.getResponse();
            InputStream inputStream = response.getBody().in();

            BaseResult  baseResult =null;
            // An empty or absent body skips parsing and gives the "Deserializer returned null"
            // message.
            if( inputStream != null && inputStream.available() > 0) {
                baseResult  = MsgPackUtil.safeDeserialize(inputStream, BaseResult.class);
            }
            rv = new RuntimeException(
                    baseResult == null ? "Deserializer returned null" : baseResult.getError()
            );
        } catch( Exception e ) {
            // parsing error;
        }

        return rv;
    }

}
