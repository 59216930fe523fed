/*
 * Maps a vanity-frames link to an intent for the achievements.VIEW screen opened on page index 0.
 */
package com.renvifen.core.vanity.vanityframes;

import android.content.Intent;

import com.renvifen.core.Intents;
import com.renvifen.core.util.dispatch.LinkAction;

import java.util.Map;

public class VanityFramesLink extends LinkAction
{
    public VanityFramesLink(Map<String, String> queryParams)
    {
        super(queryParams);
    }

    @Override
    public Intent toIntent()
    {
        // The intent is the same whatever query parameters were passed to the constructor.
        return new Intents.Builder("achievements.VIEW").toIntent().putExtra("pageIndex", 0);
    }
}
