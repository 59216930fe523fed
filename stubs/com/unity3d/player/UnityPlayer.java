// Stand-in for the Unity engine player (Unity itself is not available): only the members this program uses.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The Unity player as the app's Java side sees it. No game runs: the player is a plain, focusable,
 * empty view; it holds the activity that hosts it in {@link #currentActivity}; and every message
 * the Java side sends to a Unity game object is recorded in {@link #sentMessages}, in order, so an
 * example or a test can read what Unity would have received.
 */
public class UnityPlayer extends FrameLayout {

    /** The activity hosting the player, as Unity keeps it; null until a player is created. */
    public static Activity currentActivity;

    /** One message sent to a Unity game object. */
    public static final class Message {
        public final String gameObject;
        public final String methodName;
        public final String message;

        Message(String gameObject, String methodName, String message) {
            this.gameObject = gameObject;
            this.methodName = methodName;
            this.message = message;
        }

        @Override
        public String toString() {
            return gameObject + "." + methodName + "(" + message + ")";
        }
    }

    /** Every message passed to {@link #UnitySendMessage}, oldest first. */
    public static final List<Message> sentMessages = Collections.synchronizedList(new ArrayList<Message>());

    private boolean paused;
    private boolean quit;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        sentMessages.add(new Message(gameObject, methodName, message));
    }

    public View getView() {
        return this;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        if (!quit) {
            paused = false;
        }
    }

    public void quit() {
        quit = true;
        paused = true;
        if (currentActivity == getContext()) {
            currentActivity = null;
        }
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            requestFocus();
        }
    }
}
