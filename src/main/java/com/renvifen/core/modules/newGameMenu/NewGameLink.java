/*
 * Handles a deep link by showing the create-game prompt for the friend named in the link's query
 * string, instead of launching an activity.
 */
package com.renvifen.core.modules.newGameMenu;

import android.content.Intent;

import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.GameCreatePrompt;
import com.renvifen.core.modules.shared.BaseActivity;
import com.renvifen.core.util.dispatch.LinkAction;

public class NewGameLink extends LinkAction {
    public static final String PARAMETER_USER_ID = "UserId";
    public static final String PARAMETER_USER_NAME = "UserName";
    private static final String TAG = NewGameLink.class.getCanonicalName();

    @Override
    public Intent toIntent() {
        return null;
    }

    @Override
    public boolean execute(BaseActivity caller) {
        // UserName may be absent, in which case fbId is null and passed to the prompt as is.
        String fbId = link.getUri().getQueryParameter(PARAMETER_USER_NAME);
        long userId = 0;
        try {
            String strId = link.getUri().getQueryParameter(PARAMETER_USER_ID);
            // If UserId is missing, parseLong receives null and also throws NumberFormatException.
            // A link without a valid numeric id therefore returns false and shows nothing.
            userId = Long.parseLong(strId);
        } catch (NumberFormatException ex) {
            return false;
        }
        GameCreatePrompt.getDefaultCreatePrompt(caller, userId, fbId, Enums.StartContext.Friend).show();
        return true;
    }


}
