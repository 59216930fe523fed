/*
 * Checks that calls from the Java side to Unity are held in a queue while the platform is not
 * ready, and are released by sendPendingMessages once a receiver is set and the ready flag is
 * true. Readiness and the queue are static, so setUp first drains whatever earlier tests left, and
 * both setUp and tearDown end with the flag false. The Recorder turns each ICoreAndroidMessage
 * callback into one string, so the whole delivered sequence can be compared as a list.
 */
package com.cydero.unity;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Java-side events wait in CoreMessageBridge until Unity has set its receiver and the
 * platform is ready, then arrive on sendPendingMessages; after that they go straight through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DiceUnityApplication.class)
public class PendingMessagesTest {

    /**
     * Receives in call order; the throwaway Recorder built in setUp is a different instance, so it
     * never sees this test's messages.
     */
    private final Recorder unity = new Recorder();

    @Before
    public void setUp() {
        // Whatever other tests left queued goes to a throwaway receiver first.
        CoreMessageBridge.setInterfaceImplementation(new Recorder());
        // Draining needs both a receiver and the ready flag; the flag is cleared again right
        // after, so each test starts with an empty queue and an unready platform.
        UnitySupport.setCyderoPlatformReady(true);
        CoreMessageBridge.getInstance().sendPendingMessages();
        UnitySupport.setCyderoPlatformReady(false);
    }

    @After
    public void tearDown() {
        // The flag is static and outlives the test; leaving it true would send a later test's
        // messages straight through.
        UnitySupport.setCyderoPlatformReady(false);
    }

    @Test
    public void messagesWaitUntilThePlatformIsReady() {
        // A receiver alone is not enough: with the platform still unready, every call below is
        // queued.
        CoreMessageBridge.setInterfaceImplementation(unity);

        PendingEventManager.addEventsForUnity("NotificationNativeBridge", "HandleNativePushToken", "token-1");
        CoreMessageBridge.getInstance().handleNativeOpenUrl("dice://game/open");
        CoreMessageBridge.getInstance().onPermissionGranted("android.permission.POST_NOTIFICATIONS");
        CoreMessageBridge.getInstance().androidTrimMessage(15);
        // Zero here shows that all four kinds of call were held, not only the generic
        // AndroidMessage.
        assertEquals(0, unity.received.size());

        UnitySupport.setCyderoPlatformReady(true);
        CoreMessageBridge.getInstance().sendPendingMessages();
        // The trim message arrives before the permission one even though it was queued after it,
        // so the flush does not follow plain arrival order across kinds.
        assertEquals("[AndroidMessage NotificationNativeBridge.HandleNativePushToken(token-1),"
                + " HandleNativeOpenUrl(dice://game/open), AndroidTrimMessage(15),"
                + " OnPermissionGranted(android.permission.POST_NOTIFICATIONS)]", unity.received.toString());

        // With the platform ready this is delivered at once. The two-argument form uses
        // CyderoPlatform as the class, and it becomes the fifth entry, at index 4.
        PendingEventManager.addEventsForUnity("Category", "message");
        assertEquals("AndroidMessage CyderoPlatform.Category(message)", unity.received.get(4));
    }

    /**
     * Implements every callback so that any message that gets through, of whatever kind, shows up
     * in the list.
     */
    private static final class Recorder implements ICoreAndroidMessage {
        final List<String> received = new ArrayList<>();

        @Override
        public void AndroidMessage(String className, String methodName, String methodInput) {
            received.add("AndroidMessage " + className + "." + methodName + "(" + methodInput + ")");
        }

        @Override
        public void HandleNativeOpenUrl(String s) {
            received.add("HandleNativeOpenUrl(" + s + ")");
        }

        @Override
        public void AndroidTrimMessage(int i) {
            received.add("AndroidTrimMessage(" + i + ")");
        }

        @Override
        public void OnPermissionDeniedShowRationale(String permissionName) {
            received.add("OnPermissionDeniedShowRationale(" + permissionName + ")");
        }

        @Override
        public void OnPermissionDenied(String permissionName) {
            received.add("OnPermissionDenied(" + permissionName + ")");
        }

        @Override
        public void OnPermissionGranted(String permissionName) {
            received.add("OnPermissionGranted(" + permissionName + ")");
        }
    }
}
