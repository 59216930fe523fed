/*
 * Implements UnityPlayerWrapper without any player. getView and getCurrentActivity return null,
 * and every other call does nothing, so callers must cope with a null view and activity.
 */
package com.renvifen.core.modules.game.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

public class NoOpUnityPlayer implements UnityPlayerWrapper {
    @Override
    public View getView(Activity activity) {
        return null;
    }

    @Override
    public Activity getCurrentActivity() {
        return null;
    }

    @Override
    public void pause() {}

    @Override
    public void resume() {}

    @Override
    public void unitySendMessage(String unityGameObject, String unityMessage, String message) {}

    @Override
    public void quit() {}

    @Override
    public void configurationChanged(Configuration newConfig) {}

    @Override
    public void windowFocusChanged(boolean hasFocus) {}

}
