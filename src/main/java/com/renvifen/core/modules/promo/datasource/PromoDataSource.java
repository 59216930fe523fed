/*
 * Sends the promo requests to the games server and reports each outcome through one of three
 * listener interfaces. Callers chain the with...Listener setters, then call a request method. Each
 * request method throws IllegalArgumentException when the listener it needs is missing. Each
 * method builds its request from a request DTO, pairs it with a response handler that forwards to
 * that listener, and hands both to APIAsyncClient.run. getPromos and getPromo share
 * PromosGetListener, while putReport and forcePromo each have their own listener.
 */
package com.renvifen.core.modules.promo.datasource;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.modules.promo.ExceptionPromo;
import com.renvifen.core.modules.promo.PromoMacroResolver;
import com.renvifen.core.modules.promo.V3PromoMessageDto;

import java.util.ArrayList;
import java.util.List;

public class PromoDataSource {
    private static final String TAG = PromoDataSource.class.getCanonicalName();
    /**
     * Listener fields are read when a response arrives, not when the request is sent, so replacing
     * one between a call and its reply sends that reply to the new listener.
     */
    private PromosGetListener promosGetListener;
    private PromoPutListener promoPutListener;
    private PromoPostListener promoPostListener;

    public static interface PromosGetListener {
        public void onPromosGetComplete(List<V3PromoMessageDto> promoMessages);
        public void onPromosGetFailure(Throwable th);
    }

    public static interface PromoPutListener {
        public void onPromoPutComplete(int status, String response);
        public void onPromoPutFailure(Throwable th);
    }

    public static interface PromoPostListener {
        public void onPromoPostComplete(int status, String response);
        public void onPromoPostFailure(Throwable th);
    }

    public PromoDataSource withPromosGetListener(PromosGetListener listener) {
        this.promosGetListener = listener;

        return this;
    }

    public PromoDataSource withPromoPutListener(PromoPutListener listener) {
        this.promoPutListener = listener;

        return this;
    }

    public PromoDataSource withPromoPostListener(PromoPostListener listener) {
        this.promoPostListener = listener;

        return this;
    }

    public PromoDataSource getPromos() {
        // The check runs before anything is sent, so a missing listener fails at call time rather
        // than when the response comes back.
        if (promosGetListener == null) throw new IllegalArgumentException("set promosGetListener");

        V3PromosGetRequestDto requestDto = new V3PromosGetRequestDto();
        APIRequest request = requestDto.toAPIRequest();

        // The anonymous TypeToken subclass keeps the full generic type
        // APIResponse<V3PromosGetResponseDto> at runtime so Gson can deserialize the nested data
        // type.
        TypeToken<APIResponse<V3PromosGetResponseDto>> typeToken = new TypeToken<APIResponse<V3PromosGetResponseDto>>() {};

        TypedAsyncHttpResponseHandler<V3PromosGetResponseDto> handler = new TypedAsyncHttpResponseHandler<V3PromosGetResponseDto>(typeToken, new PromoMacroResolver()) {
            @Override
            public void onSuccess(APIResponse<V3PromosGetResponseDto> content) {
                V3PromosGetResponseDto responseDto = content.getData();
                // A successful reply with no data object becomes an ExceptionPromo failure, so
                // onPromosGetComplete never receives a null DTO; promoMessages itself is passed
                // through unchecked and may still be null or empty.
                if (responseDto == null) {
                    promosGetListener.onPromosGetFailure(new ExceptionPromo("Null promo list in response"));
                } else {
                    promosGetListener.onPromosGetComplete(responseDto.promoMessages);
                }
            }

            @Override
            public void onFailure(Throwable throwable, APIResponse<V3PromosGetResponseDto> error) {
                // The parsed error body is dropped; only the throwable reaches the listener.
                promosGetListener.onPromosGetFailure(throwable);
            }
        };

        APIAsyncClient.run(request, handler);

        return this;
    }

    /**
     * Fetches one promo by id and reports through PromosGetListener, so its result arrives the
     * same way as the inbox fetch.
     */
    public PromoDataSource getPromo(int promoId) {
        if (promosGetListener == null) throw new IllegalArgumentException("set promosGetListener");

        V3PromoGetRequestDto requestDto = new V3PromoGetRequestDto(promoId);
        APIRequest request = requestDto.toAPIRequest();

        TypeToken<APIResponse<V3PromoMessageDto>> typeToken = new TypeToken<APIResponse<V3PromoMessageDto>>() {
        };

        TypedAsyncHttpResponseHandler<V3PromoMessageDto> handler = new TypedAsyncHttpResponseHandler<V3PromoMessageDto>(typeToken, new PromoMacroResolver()) {
            @Override
            public void onSuccess(APIResponse<V3PromoMessageDto> content) {
                V3PromoMessageDto responseDto = content.getData();
                if (responseDto == null) {
                    promosGetListener.onPromosGetFailure(new ExceptionPromo("Null promo list in response"));
                } else {
                    // Wrapping the single message in a one-element list lets the same
                    // onPromosGetComplete callback serve both the inbox request and the
                    // single-promo request.
                    ArrayList<V3PromoMessageDto> promoMessageDtos = new ArrayList<V3PromoMessageDto>();
                    promoMessageDtos.add(responseDto);
                    promosGetListener.onPromosGetComplete(promoMessageDtos);
                }
            }

            @Override
            public void onFailure(Throwable throwable, APIResponse<V3PromoMessageDto> error) {
                promosGetListener.onPromosGetFailure(throwable);
            }
        };

        APIAsyncClient.run(request, handler);

        return this;
    }

    /**
     * Sends a caller-built JSON string as the PUT body unchanged; nothing is serialized here.
     */
    public PromoDataSource putReport(String json) {
        if (promoPutListener == null) throw new IllegalArgumentException("set promoPutListener");

        V3PromosPutRequestDto requestDto = new V3PromosPutRequestDto(json);
        APIRequest request = requestDto.toAPIRequest();

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode, String responseBody) {
                // The status code and raw body go to the listener as they are, so the listener
                // decides what counts as accepted.
                promoPutListener.onPromoPutComplete(statusCode, responseBody);
            }

            public void onFailure(Throwable e, String responseBody) {
                promoPutListener.onPromoPutFailure(e);
            }
        };

        APIAsyncClient.run(request, handler);

        return this;
    }

    /**
     * Posts a V3PromosPostRequestDto that carries promoId and its fixed request type.
     */
    public PromoDataSource forcePromo(int promoId) {
        if (promoPostListener == null) throw new IllegalArgumentException("set promoPostListener");

        V3PromosPostRequestDto requestDto = new V3PromosPostRequestDto(promoId);
        APIRequest request = requestDto.toAPIRequest();

        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // This overload receives no status code, so -1 is reported in its place, which
                // lets a listener tell the two success paths apart.
                promoPostListener.onPromoPostComplete(-1, response);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                promoPostListener.onPromoPostComplete(statusCode, response);
            }

            public void onFailure(Throwable e, String responseBody) {
                // As in the other failure paths, the response body is dropped and only the
                // throwable is passed on.
                promoPostListener.onPromoPostFailure(e);
            }
        };

        APIAsyncClient.run(request, handler);
        return this;
    }
}
