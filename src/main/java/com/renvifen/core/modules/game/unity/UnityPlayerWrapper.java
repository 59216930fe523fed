package com.renvifen.core.modules.game.unity;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

/* Wraps the Unity player so that a no-op stand-in can take its place. */
public interface UnityPlayerWrapper {
    /**
     * May return null, as NoOpUnityPlayer does, so callers must check the result.
     */
    public View getView(Activity activity);
    /**
     * Also null under NoOpUnityPlayer.
     */
    public Activity getCurrentActivity();
    public void pause();
    public void resume();
    public void unitySendMessage(String unityGameObject, String unityMessage, String message);
    public void quit();
    public void configurationChanged(Configuration newConfig);
    public void windowFocusChanged(boolean hasFocus);
}
