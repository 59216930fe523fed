/*
 * Redeems an offer code against the server and shows outcomes as toasts. redeemOfferCode posts the
 * code through V2OfferPostRequestDto and reports success with the parsed V2OfferPostResponseDto
 * and failure with an error text through OfferListener. The toast helpers are separate and left
 * for callers to invoke.
 */
package com.renvifen.jarcore.offers.datasource;

import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.R;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.core.util.Config;

public class OfferDataSource {

    private static final String TAG = OfferDataSource.class.getCanonicalName();

    public interface OfferListener {
        public void onOfferRedeemed(V2OfferPostResponseDto response);
        public void onOfferFailed(String error);
    }

    public static void redeemOfferCode(String offerCode, final OfferListener listener) {
        APIRequest request = new V2OfferPostRequestDto(offerCode).toAPIRequest();
        // The anonymous subclass keeps the generic reply type at runtime so Gson can parse the
        // data field into V2OfferPostResponseDto.
        TypeToken<APIResponse<V2OfferPostResponseDto>> typeToken = new TypeToken<APIResponse<V2OfferPostResponseDto>>(){};
        TypedAsyncHttpResponseHandler<V2OfferPostResponseDto> handler = new TypedAsyncHttpResponseHandler<V2OfferPostResponseDto>(typeToken) {

            @Override
            public void onSuccess(APIResponse<V2OfferPostResponseDto> content) {
                V2OfferPostResponseDto response = content.getData();
                listener.onOfferRedeemed(response);
            }

            @Override
            public void onFailure(Throwable throwable, APIResponse<V2OfferPostResponseDto> error) {
                // Prefers the server's error message; a missing response or a missing error object
                // falls back to the fixed text "Redemption failed".
                if (error != null && error.getError() != null) {
                    listener.onOfferFailed(error.getError().getMessage());
                } else {
                    listener.onOfferFailed("Redemption failed");
                }
            }
        };
        APIAsyncClient.run(request, handler);
    }

    public static void toastSuccess(int dollars) {
        // The string resource receives the amount and the currency name chosen for that amount, so
        // dollars 5 passes 5 and getName(5); Toast needs a thread with a Looper, such as the main
        // thread.
        String toastText = String.format(Application.getContext().getString(R.string.offer_you_just_earned), dollars, Config.CURRENCY.getName(dollars));
        Toast.makeText(Application.getContext(), toastText, Toast.LENGTH_LONG).show();
    }

    public static void toastFailure() {
        String toastText = String.format(Application.getContext().getString(R.string.offer_reward_fail), Config.CURRENCY.getName(1));
        Toast.makeText(Application.getContext(), toastText, Toast.LENGTH_LONG).show();
    }
}
