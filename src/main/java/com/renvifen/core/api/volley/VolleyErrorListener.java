/*
 * Routes Volley errors to the response handler. If the error carries a network response with a
 * body, that body is decrypted or decoded as UTF-8, parsed with the handler's own parse, stamped
 * with the HTTP status and reported as a failure. Otherwise, or if decoding or parsing throws, the
 * throwable goes to the error callbacks. In both paths the handler is called before its completion
 * listener.
 */
package com.renvifen.core.api.volley;

import com.android.vending.licensing.util.Base64DecoderException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.crypto.AESDecrypt;

import java.io.IOException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import timber.log.Timber;

public class VolleyErrorListener<T> implements Response.ErrorListener {

    @SuppressWarnings("unused")
    private static final String TAG = VolleyErrorListener.class.getCanonicalName();

    private TypedAsyncHttpResponseHandler<T> responseHandler;
    private Gson deserializer;

    public VolleyErrorListener(TypedAsyncHttpResponseHandler<T> responseHandler, Gson deserializer) {
        this.responseHandler = responseHandler;
        this.deserializer = deserializer;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                String json;

                // A reply of 400 or above from parseNetworkResponse arrives here as a
                // VolleyApiError holding its network response, so the raw bytes are decoded again
                // in the same way as for a success.
                if (VolleyRequestFactory.isEncrypted(error.networkResponse.headers)) {
                    json = AESDecrypt.decrypt(error.networkResponse.data);
                } else {
                    json = new String(error.networkResponse.data, "UTF-8");
                }

                Timber.d(json);

                APIResponse<T> apiResponse = responseHandler.parse(json, deserializer);

                // A null parse result, as from an empty body, becomes an empty response so the
                // status can still be set and reported.
                if (apiResponse == null) {
                    apiResponse = new APIResponse<T>();
                }

                apiResponse.setStatusCode(error.networkResponse.statusCode);

                responseHandler.onFailure(apiResponse);
                responseHandler.getOnCompleteListener().onFailure(apiResponse.getStatusCode());

            } catch (IOException | RenviFenRuntimeException | IllegalStateException
                    | JsonSyntaxException | IllegalCharsetNameException
                    | UnsupportedCharsetException | NoSuchPaddingException | NoSuchAlgorithmException
                    | Base64DecoderException | InvalidAlgorithmParameterException
                    | InvalidKeyException e) {

                onError(e);
            }
        } else {
            // Covers errors with no response or no body, such as timeouts or lost connections, and
            // also a null error, which is passed on unchanged.
            onError(error);
        }
    }

    private void onError(Throwable e) {
        responseHandler.onError(e);
        responseHandler.getOnCompleteListener().onError(e);
    }

}
