/*
 * Builds the request that asks the server to create a dice game against a user id, a name, a
 * random opponent or within a tournament. Callers set options through the constructors, factories
 * and setters, then toAPIRequest wraps the object as a POST to the dice games endpoint.
 */
package com.renvifen.core.modules.newGameMenu.api.v2;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.api.enums.ServerAffinity;

public class V2GameCreateRequest extends APIRequestWrapper
{
    private final static String ENDPOINT = "/v2/dice/games/";

    @Expose private boolean allowDuplicate;
    @Expose private int expectedEntryCost;
    @Expose private boolean fembotLove;
    @Expose private boolean isRandom;
    @Expose private boolean isTutorialGame;
    @Expose private Enums.StartContext startContext;
    @Expose private String tournamentId;
    @Expose private Long opponentUserId;
    @Expose private String opponentName;

    public V2GameCreateRequest()
    {
    }

    public V2GameCreateRequest(long opponentUserId)
    {
        this.opponentUserId = opponentUserId;
    }
    public V2GameCreateRequest(String opponentName)
    {
        this.opponentName = opponentName;
    }

    /**
     * A rematch targets a known opponent and sets allowDuplicate.
     */
    public static V2GameCreateRequest rematchRequest(long opponentUserId)
    {
        V2GameCreateRequest request = new V2GameCreateRequest(opponentUserId);
        request.setAllowDuplicate(true);
        return request;
    }

    public static V2GameCreateRequest randomGame()
    {
        V2GameCreateRequest game = new V2GameCreateRequest();
        game.setRandom(true);
        return game;
    }
    
    /**
     * Sets opponentUserId to 0 rather than leaving it null, alongside the tournament id and
     * expected entry cost.
     */
    public static V2GameCreateRequest tournamentGame(String tournamentId, int expectedEntryCost)
    {
        V2GameCreateRequest game = new V2GameCreateRequest();
        game.expectedEntryCost = expectedEntryCost;
        game.tournamentId = tournamentId;
        game.opponentUserId = 0l;
        return game;
    }

    public void setRandom(boolean isRandom)
    {
        this.isRandom = isRandom;
    }

    public void setAllowDuplicate(boolean allowDuplicate)
    {
        this.allowDuplicate = allowDuplicate;
    }

    public void setOpponentUserId(long opponentUserId)
    {
        this.opponentUserId = opponentUserId;
    }

    public void setFembotLove(boolean fembotLove)
    {
        this.fembotLove = fembotLove;
    }
    
    public void setTutorialGame(boolean tutorialGame)
    {
        isTutorialGame = tutorialGame;
    }
    
    public void setStartContext(Enums.StartContext startContext)
    {
        this.startContext = startContext;
    }

    /**
     * Sends this object as the body, routes it with GAMES server affinity and marks the request to
     * be signed.
     */
    @Override
    public APIRequest toAPIRequest()
    {
        APIRequest result = new APIRequest(HttpMethod.POST, ENDPOINT, this);
        result.setServerAffinity(ServerAffinity.GAMES);
        result.setSigned(true);
        return result;
    }
}
