/*
 * Checks the older Unity protocol used inside a screen. A BridgeData parsed from JSON must survive
 * toString and fromString with its codes intact, and JavaBridge.sendUnityString must split a
 * string into pieces of at most 1000 characters, followed by a DONE marker. Each piece goes to
 * UnityPlayer as a message for BridgeObject.PassString, and the test reads them back from
 * UnityPlayer's static sentMessages list.
 */
package com.renvifen.bridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.renvifen.core.api.Enums;
import com.renvifen.core.modules.game.api.v3.GenericRoundConfig;
import com.renvifen.core.modules.game.api.v3.GenericRoundResults;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The old in-screen Unity protocol: the JSON of a bridge message and how it is sent to Unity. */
@RunWith(RobolectricTestRunner.class)
public class JavaBridgeTest {

    @Before
    public void clearSent() {
        // sentMessages is static and collects every send, so it is cleared before each test and
        // each test counts only its own messages.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void endRoundMessageSurvivesToStringAndFromString() {
        // Numeric codes as Unity sends them: Message 6 is expected to be COMMAND_CLIENT_END_ROUND,
        // DeviceGameStatus 2 PLAYING and 5 DEVICE_WON, TutorialType 3 TUTORIAL_TYPE_3.
        String fromUnity = "{\"Message\":6,"
                + "\"Config\":{\"GameId\":\"g-17\",\"DeviceGameStatus\":2,\"TutorialType\":3},"
                + "\"Results\":{\"Scores\":[120,85],\"WinningPlayerId\":42,\"DeviceGameStatus\":5}}";

        BridgeData data = BridgeData.fromString(fromUnity);
        // Parsing the re-serialized form checks that toString writes out everything fromString
        // reads in.
        BridgeData again = BridgeData.fromString(data.toString());

        assertEquals(BridgeData.BridgeMessage.COMMAND_CLIENT_END_ROUND, again.getMessage());
        GenericRoundConfig config = (GenericRoundConfig) again.getRoundConfig();
        assertEquals("g-17", config.getGameId());
        assertEquals(Enums.DeviceGameStatus.PLAYING, config.getDeviceGameStatus());
        assertEquals(Enums.TutorialType.TUTORIAL_TYPE_3, config.getTutorialType());
        GenericRoundResults results = (GenericRoundResults) again.getRoundResults();
        assertArrayEquals(new int[]{120, 85}, results.getScores());
        assertEquals(42, results.getWinningPlayerId());
        assertEquals(Enums.DeviceGameStatus.DEVICE_WON, results.getDeviceGameStatus());
        // codes go out as numbers, as Unity reads them
        assertEquals(data.toString(), again.toString());
        assertEquals(true, again.toString().contains("\"Message\":6"));
    }

    @Test
    public void longStringGoesInChunksOfAThousandThenDone() {
        StringBuilder text = new StringBuilder();
        // 2500 letters cycling a to z, so a piece cut at the wrong offset would start with the
        // wrong letter.
        for (int i = 0; i < 2500; i++) {
            text.append((char) ('a' + i % 26));
        }

        JavaBridge.getSharedBridge().sendUnityString(text.toString());

        List<String> sent = new ArrayList<>();
        for (UnityPlayer.Message message : UnityPlayer.sentMessages) {
            // Every piece, the DONE marker included, goes to the same game object and method.
            assertEquals("BridgeObject", message.gameObject);
            assertEquals("PassString", message.methodName);
            sent.add(message.message);
        }
        // 2500 characters in pieces of 1000 give 1000, 1000 and 500, plus DONE: four messages.
        assertEquals(4, sent.size());
        assertEquals(text.substring(0, 1000), sent.get(0));
        assertEquals(text.substring(1000, 2000), sent.get(1));
        assertEquals(text.substring(2000), sent.get(2));
        assertEquals("DONE", sent.get(3));
    }

    @Test
    public void shortStringGoesWholeThenDone() {
        JavaBridge.getSharedBridge().sendUnityString("{\"Message\":1005}");

        // Sixteen characters fit in one piece, so one message and then DONE.
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertEquals("{\"Message\":1005}", UnityPlayer.sentMessages.get(0).message);
        assertEquals("DONE", UnityPlayer.sentMessages.get(1).message);
    }
}
