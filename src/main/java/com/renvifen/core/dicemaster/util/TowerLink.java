/*
 * Resolves a tower deep link into an intent for the tower screen or, as a fallback, the submenu
 * screen.
 */
package com.renvifen.core.dicemaster.util;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.dicemaster.DiceMasterManager;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class TowerLink extends LinkAction{

    public TowerLink(Map<String, String> params) {
        super(params);
    }

    /**
     * Converts to a Dicemaster entry point
     */
    @Override
    public Intent toIntent() {
        final String towerId = params.get("towerid");
        // Opens the tower screen with DMS_TOWER_ID only when a towerid param is given and the
        // manager knows that tower; a missing or unknown id falls back to the submenu.
        if (towerId != null && DiceMasterManager.getInstance().getTower(towerId) != null) {
            return new Intents.Builder("diceMasterTower.VIEW").add("DMS_TOWER_ID", towerId).toIntent();
        }

        return new Intents.Builder("dmsSubmenu.VIEW").toIntent();
    }
}
