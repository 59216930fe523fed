package com.cydero.diceunity;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the sign-in outcomes to the Unity game: a message to a method of a named game object.
 */
public class UnityInterface {

    public static void invokeSendMessage(String gameObject, String methodName, String message) {
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }
}
