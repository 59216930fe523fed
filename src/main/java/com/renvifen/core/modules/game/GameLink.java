/*
 * Turns a link into a "game.VIEW" intent that carries the link's GameId query value as game.id;
 * execute does nothing and returns false.
 */
package com.renvifen.core.modules.game;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

public class GameLink extends LinkAction {
    public static final String PARAMETER_GAMEID = "GameId";
    private static final String TAG = GameLink.class.getCanonicalName();

    @Override
    public Intent toIntent() {
        // A link without a GameId parameter yields a null game.id extra.
        String gameid = link.getUri().getQueryParameter(PARAMETER_GAMEID);
        return new Intents.Builder("game.VIEW").add("game.id", gameid).toIntent();
    }

    @Override
    public boolean execute(BaseActivity activity) {
        return false;
    }
}
