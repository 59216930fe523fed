/*
 * Adapts the typed handler to responses whose data is raw JSON. Each constructor passes an
 * anonymous TypeToken subclass, which keeps the generic type APIResponse<JsonElement> available to
 * Gson at runtime; one constructor also takes a macro resolver, which is applied before parsing.
 * The parsed success and failure callbacks turn the data element into its JSON text, or null when
 * it is absent, and pass it with the HTTP status to the two abstract string callbacks.
 */
package com.renvifen.core.api.handlers;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.util.MacroResolver;

public abstract class AsyncHttpResponseHandler extends TypedAsyncHttpResponseHandler<JsonElement> {

    protected AsyncHttpResponseHandler() {
        super(new TypeToken<APIResponse<JsonElement>>() {
        });
    }

    protected AsyncHttpResponseHandler(MacroResolver macroResolver) {
        super(new TypeToken<APIResponse<JsonElement>>() {
        }, macroResolver);
    }

    @Override
    public void onSuccess(int httpStatus, APIResponse<JsonElement> content) {
        JsonElement data = content.getData();
        String responseString = data == null ? null : data.toString();
        onSuccess(httpStatus, responseString);
    }

    @Override
    public void onFailure(APIResponse<JsonElement> response) {
        JsonElement data = response.getData();
        String responseString = data == null ? null : data.toString();
        onFailure(response.getStatusCode(), responseString);
    }


    public abstract void onFailure(int httpStatus, String content);

    public abstract void onSuccess(int httpStatus, String content);

}
