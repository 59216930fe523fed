/*
 * Link action that opens the achievements screen with pageIndex 1; the params given to the
 * constructor are passed up but not read here.
 */
package com.renvifen.core.vanity.vanitydice;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class VanityDiceLink extends LinkAction {

    public VanityDiceLink(Map<String, String> params) {
        super(params);
    }

    @Override
    public Intent toIntent() {
        return new Intents.Builder("achievements.VIEW")
                .toIntent()
                .putExtra("pageIndex", 1);
    }
}
