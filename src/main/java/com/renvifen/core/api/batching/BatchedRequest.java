/*
 * Sends a BatchedRequestDto through the DTO's POST /batch request and passes the outcome back to
 * the handler of each APIRequest inside it. When the transport fails or the batch status is 400 or
 * more, every handler's onError runs, followed by the optional OnCompleteListener. When the reply
 * parses, each entry is matched to its request by UUID and parsed by that request's handler. The
 * entry's own status code then decides between onSuccess and onFailure. onPreExecute() passes the
 * pre-execute notice on to every handler.
 */
package com.renvifen.core.api.batching;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.JsonParser;
import com.renvifen.core.api.RenviFenRuntimeException;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.api.interfaces.OnCompleteListener;
import com.renvifen.core.api.volley.VolleyRequest;

import java.io.UnsupportedEncodingException;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Map;
import java.util.UUID;

import timber.log.Timber;

public class BatchedRequest extends VolleyRequest<BatchedResponseDto> {
    private BatchedRequestDto requestDto;
    /**
     * Used both to decode the whole batch reply and to parse each entry in deliverResponse.
     */
    private Gson deserializer = JsonParser.getDeserializingInstance();
    private OnCompleteListener onCompleteListener;

    public BatchedRequest(final BatchedRequestDto batchedRequestDto) {
        this(batchedRequestDto, null);
    }

    public BatchedRequest(final BatchedRequestDto batchedRequestDto, final OnCompleteListener onCompleteListener) {
        super(batchedRequestDto.toAPIRequest(), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BatchedRequestError cause;
                // networkResponse is null when no HTTP response arrived. The catch then wraps the
                // original error instead of a status code.
                try {
                    // An error produced by parseNetworkResponse wraps a BatchedRequestError in a
                    // new VolleyError, which has no networkResponse, so it takes the catch path
                    // and arrives wrapped once more.
                    int statusCode = error.networkResponse.statusCode;
                    cause = new BatchedRequestError(statusCode);
                } catch (Exception e) {
                    Timber.e(e, "Error in batch request");
                    cause = new BatchedRequestError(error);
                }
                // Every handler receives the same cause object, and the listener is called only
                // after all of them.
                for (BatchedRequestElement request : batchedRequestDto.getRequests().values()) {
                    request.getRequest().getHttpResponseHandler().onError(cause);
                }
                if (onCompleteListener != null) {
                    onCompleteListener.onError(cause);
                }
            }
        });
        this.requestDto = batchedRequestDto;
        this.onCompleteListener = onCompleteListener;
    }

    public void onPreExecute() {
        for (BatchedRequestElement batchedRequestElement : requestDto.getRequests().values()) {
            batchedRequestElement.getRequest().getHttpResponseHandler().onPreExecute();
        }
    }

    @Override
    protected Response<BatchedResponseDto> parseNetworkResponse(NetworkResponse response) {
        Response<BatchedResponseDto> volleyResponse;
        try {
            // The JSON is decoded before the status check, so an error body that is not valid JSON
            // produces a ParseError instead of a BatchedRequestError.
            String json = new String(response.data, "UTF-8");

            BatchedResponseDto responseDto =
                    (deserializer instanceof Gson) ?
                            GsonInstrumentation.fromJson(deserializer, json, BatchedResponseDto.class) :
                            deserializer.fromJson(json, BatchedResponseDto.class);
            // Any status below 400, including 3xx, counts as a successful batch.
            if (response.statusCode < 400) {
                Timber.d(json);
                volleyResponse = Response.success(responseDto, new Cache.Entry());
            } else {
                Timber.e(json);
                volleyResponse = Response.error(new VolleyError(new BatchedRequestError(response.statusCode)));
            }
        } catch (UnsupportedCharsetException e) {
            volleyResponse = Response.error(new ParseError(e));
        } catch (IllegalCharsetNameException e) {
            volleyResponse = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            volleyResponse = Response.error(new ParseError(e));
        } catch (IllegalStateException e) {
            volleyResponse = Response.error(new ParseError(e));
        } catch (UnsupportedEncodingException e) {
            volleyResponse = Response.error(new ParseError(e));
        }
        return volleyResponse;
    }

    @Override
    protected void deliverResponse(BatchedResponseDto responseDto) {
        // Walks the reply's entries, not the DTO's requests: each key must be a UUID returned by
        // addRequest, and a request with no entry gets no callback here.
        for (Map.Entry<UUID, BatchedResponseElement> entry : getResponseIterable(responseDto)) {
            BatchedRequestElement requestElement = requestDto.getRequest(entry.getKey());

            TypedAsyncHttpResponseHandler handler = requestElement.getRequest().getHttpResponseHandler();


            APIResponse typedResponse;
            try {
                // If the parse fails, the handler gets onError and the status routing is skipped
                // for that entry.
                typedResponse = handler.parse(entry.getValue().getContent(), deserializer);
            } catch (RenviFenRuntimeException e) {
                handler.onError(e);
                continue;
            }

            int entryHttpStatus = entry.getValue().getHttpStatusCode();
            // A successful batch can still hold failed entries; each entry's own status below 400
            // chooses onSuccess.
            if (entryHttpStatus < 400) {
                handler.onSuccess(entryHttpStatus, typedResponse);
            } else {
                Timber.d("");
                handler.onFailure(typedResponse);
            }
        }
        // Called once after every entry has been delivered, even when some of them failed.
        if (onCompleteListener != null) {
            onCompleteListener.onSuccess();
        }
    }

    /**
     * Overridable source of entries; deliverResponse handles whatever this returns, in its
     * iteration order.
     */
    protected Iterable<Map.Entry<UUID, BatchedResponseElement>> getResponseIterable(BatchedResponseDto responseDto) {
        return responseDto.getResponses().entrySet();
    }

}
