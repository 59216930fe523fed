/*
 * Gson target for a batch reply: per-request results keyed by the UUIDs issued in
 * BatchedRequestDto, plus log messages that default to an empty list.
 */
package com.renvifen.core.api.batching;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BatchedResponseDto {
    private static final String TAG = BatchedResponseDto.class.getCanonicalName();

    @Expose
    private Map<UUID, BatchedResponseElement> responses;

    @Expose
    private List<String> logMessages = new ArrayList<String>();

    public Map<UUID, BatchedResponseElement> getResponses() {
        return responses;
    }
}
