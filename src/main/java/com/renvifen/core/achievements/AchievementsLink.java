/*
 * Turns an achievements link into an Intent for "achievements.VIEW" with a "pageIndex" extra of 2;
 * the link parameters go to LinkAction and are not read here.
 */
package com.renvifen.core.achievements;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class AchievementsLink extends LinkAction {

    public AchievementsLink(Map<String, String> linkParams) {
        super(linkParams);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("achievements.VIEW")
                .toIntent()
                .putExtra("pageIndex", 2);
    }
}
