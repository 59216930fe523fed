/*
 * Loads one game from the server without blocking and delivers it through a GameListener callback.
 * getGame picks the request format from the API version held by GameContext. It builds a GET
 * request with V2GameGetRequestDto and lets a typed handler parse the reply into
 * V2GameGetResponseDto. That object is turned into a Game through its Game.Builder build method
 * before the listener is called.
 */
package com.renvifen.jarcore.game.datasource;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.api.APIAsyncClient;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.TypedAsyncHttpResponseHandler;
import com.renvifen.jarcore.GameContext;
import com.renvifen.jarcore.chat.datasource.MessagesDataSource;
import com.renvifen.jarcore.game.model.Game;

public class GameDataSource {

    private static final String TAG = MessagesDataSource.class.getCanonicalName();

    public interface GameListener {
        public void onGameLoaded(Game game);
    }

    public static void getGame(String gameId, final GameListener gameListener) {
        // Read on every call, so a version change in GameContext takes effect on the next load;
        // only version 2 has a request format here.
        int apiVersion = GameContext.getInstance().getApi().version;

        switch (apiVersion) {
            case 2:
                APIRequest request = new V2GameGetRequestDto(gameId).toAPIRequest();
                // The anonymous subclass keeps the full generic type
                // APIResponse<V2GameGetResponseDto> at runtime, which Gson needs to parse the
                // nested data field.
                TypeToken<APIResponse<V2GameGetResponseDto>> typeToken = new TypeToken<APIResponse<V2GameGetResponseDto>>() {
                };
                TypedAsyncHttpResponseHandler<V2GameGetResponseDto> handler = new TypedAsyncHttpResponseHandler<V2GameGetResponseDto>(typeToken) {
                    @Override
                    public void onSuccess(APIResponse<V2GameGetResponseDto> content) {
                        V2GameGetResponseDto v2game = content.getData();
                        // A reply whose data is null ends the callback here, so the listener is
                        // not called at all for it.
                        if (v2game == null) {
                            return;
                        }
                        Game game = v2game.build();
                        gameListener.onGameLoaded(game);
                    }
                };
                APIAsyncClient.run(request, handler);
                return;
            default:
                // Any other version fails at once on the caller's thread, before a request is
                // sent; for version 3 the message reads "<TAG>: Unknown API_VERSION=3".
                throw new IllegalArgumentException(String.format("%s: Unknown API_VERSION=%d", TAG, apiVersion));
        }
    }
}
