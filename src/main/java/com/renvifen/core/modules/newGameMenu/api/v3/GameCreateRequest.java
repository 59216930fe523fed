/*
 * Builds the POST request that asks the server to create a game against one opponent, chosen by
 * user id, by name, or at random through randomGame. The fields marked with Gson's Expose are the
 * ones meant for the request body, and toAPIRequest passes this whole object as that body. Setters
 * let a caller fill in the start context, tutorial type and fembotLust before the conversion.
 */
package com.renvifen.core.modules.newGameMenu.api.v3;

import com.google.gson.annotations.Expose;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.enums.HttpMethod;
import com.renvifen.core.api.APIRequestWrapper;
import com.renvifen.core.api.Enums;
import com.renvifen.core.util.Config;

import java.util.Locale;

public class GameCreateRequest extends APIRequestWrapper {
    /**
     * The single %s slot is filled with Config.GAME in toAPIRequest.
     */
    public static String ENDPOINT = "/v3/games/%s";

    /**
     * Boxed so it stays null when the game is created by name or at random; only the long
     * constructor sets it.
     */
    @Expose
    private Long opponentUserId;
    @Expose
    private String opponentName;
    @Expose
    private Enums.StartContext startContext;
    @Expose
    private boolean isRandom;
    @Expose
    private Enums.TutorialType tutorialType;
    @Expose
    private boolean fembotLust;

    public GameCreateRequest(long opponentUserId) {
        this.opponentUserId = opponentUserId;
    }

    public GameCreateRequest(String opponentName) {
        this.opponentName = opponentName;
    }

    public GameCreateRequest() {
    }

    /**
     * Factory for a random opponent with no tutorial, isRandom true and the Random start context;
     * both opponent fields stay null.
     */
    public static GameCreateRequest randomGame() {
        GameCreateRequest request = new GameCreateRequest();
        request.setTutorialType(Enums.TutorialType.TUTORIAL_TYPE_NONE);
        request.setRandom(true);
        request.setStartContext(Enums.StartContext.Random);
        return request;
    }

    public void setTutorialType(Enums.TutorialType tutorialType) {
        this.tutorialType = tutorialType;
    }

    public void setStartContext(Enums.StartContext startContext) {
        this.startContext = startContext;
    }

    public void setFembotLust(boolean fembotLust) {
        this.fembotLust = fembotLust;
    }

    public void setRandom(boolean random) {
        isRandom = random;
    }

    @Override
    public APIRequest toAPIRequest() {
        // The request carries this object as its body, so only the exposed fields above are meant
        // to be serialized.
        return new APIRequest(HttpMethod.POST, String.format(Locale.US, ENDPOINT, Config.GAME), this);
    }
}
