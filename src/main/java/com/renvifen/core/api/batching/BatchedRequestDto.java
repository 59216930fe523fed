/*
 * Collects APIRequests into one batch whose JSON form becomes the body of a POST to /batch. Each
 * added request is prepared in batched form and stored under a fresh random UUID. The caller keeps
 * that UUID to declare dependencies, and BatchedRequest uses it to route each reply entry back.
 */
package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BatchedRequestDto extends APIRequestWrapper {
    private static final String TAG = BatchedRequestDto.class.getCanonicalName();

    @Expose
    private Map<String, String> headers = new HashMap<String, String>();

    @Expose
    private Map<UUID, BatchedRequestElement> requests = new HashMap<UUID, BatchedRequestElement>();

    @Expose
    private String queryString;

    @Expose
    private boolean log;

    public BatchedRequestDto() {
        // The default parameters travel once here for the whole batch, because batched elements do
        // not carry them in their URLs.
        queryString = Preferences.getInstance(5000L).toDefaultParams();
        headers.put("Content-Type", "application/json");
        log = Config.DEBUG;
    }

    public UUID addRequest(APIRequest request) {
        UUID uuid = UUID.randomUUID();
        requests.put(uuid, BatchedRequestElement.fromAPIRequest(request));
        return uuid;
    }

    /**
     * dependsOn is stored as given; nothing here checks that it is a key in requests.
     */
    public UUID addRequest(UUID dependsOn, APIRequest request) {
        UUID uuid = UUID.randomUUID();
        BatchedRequestElement batchedRequest = BatchedRequestElement.fromAPIRequest(request);
        batchedRequest.setDependsOn(dependsOn);
        requests.put(uuid, batchedRequest);
        return uuid;
    }

    public BatchedRequestElement getRequest(UUID request) {
        return requests.get(request);
    }

    public Map<UUID, BatchedRequestElement> getRequests() {
        return requests;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The DTO is serialized when this runs, so requests added afterwards are missing from the
        // body of the returned request.
        return new APIRequest(HttpMethod.POST, "/batch", this);
    }
}
