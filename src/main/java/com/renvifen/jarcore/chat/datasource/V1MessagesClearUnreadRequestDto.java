/*
 * Describes a POST that resets the unread message count for one game and user. Both values go into
 * the URL path rather than a body; for example, game "abc" and user 42 give
 * /GameService/ResetMessageCount/abc/42.
 */
package com.renvifen.jarcore.chat.datasource;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.enums.HttpMethod;

import java.util.Locale;

@SuppressWarnings("UnusedDeclaration")
public class V1MessagesClearUnreadRequestDto extends APIRequestWrapper {
    private static final String TAG = V1MessagesClearUnreadRequestDto.class.getCanonicalName();

    @Expose
    final String gameId;
    @Expose
    final long userId;

    public V1MessagesClearUnreadRequestDto(String gameId, long userId) {
        this.gameId = gameId;
        this.userId = userId;
    }

    @Override
    public APIRequest toAPIRequest() {
        return new APIRequest(HttpMethod.POST,
                String.format(Locale.US, "/GameService/ResetMessageCount/%s/%s", gameId, userId));
    }
}
