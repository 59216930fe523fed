/*
 * Runs one long scripted session that makes the Unity game's calls into DiceUnityActivity and the
 * Java plug-ins, printing each result instead of asserting it. Robolectric controllers and shadows
 * play Android's part: switching activities, delivering results and permission answers, firing
 * alarms and push intents. DeviceProcessState.follow ties the process's foreground state to the
 * activity lifecycle. The sections run in order and build on each other: the activity controller
 * is shared throughout, the Google sign-in made in one section is undone in the next, and storage
 * singletons are reset before the legacy data is written. Work that crosses threads is awaited
 * with bounded polling loops. The UnitySendMessage traffic is dumped at the end.
 */
package com.cydero.diceunity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.cydero.ActivityManagerFactory;
import com.cydero.ads.NimbusBridge;
import com.cydero.coherentstorage.CoherentStorageManager;
import com.cydero.ads.SoomlaBridge;
import com.cydero.ads.TapjoyBridge;
import com.cydero.ads.utils.NetworkMediatorBridge;
import com.cydero.messaging.MessagingEventManager;
import com.cydero.notification.NotificationFragment;
import com.cydero.notification.local.LocalNotificationReceiver;
import com.cydero.notification.push.FirebaseMessagingServiceProxy;
import com.cydero.notification.unity.NotificationUnityProxy;
import com.cydero.unity.AndroidNativeInfo;
import com.cydero.unity.CoreMessageBridge;
import com.cydero.unity.DiceUnityApplication;
import com.cydero.unity.ICoreAndroidMessage;
import com.cydero.unity.PermissionManager;
import com.cydero.unity.RateApp;
import com.cydero.unity.UnitySupport;
import com.google.android.gms.auth.api.signin.LocalSignInActivity;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.storage.StorageProxy;
import com.renvifen.core.util.LimitedEvent;
import com.solrolor.sdk.ads.max.MaxBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import start.DeviceNotificationManager;
import start.DevicePlayServices;
import start.DeviceProcessState;

/**
 * Does the Unity game's part, and no more, for the Java plug-ins of the Unity-hosted app: starts
 * DiceUnityActivity (the Unity player's activity) in DiceUnityApplication, calls what the game
 * calls, plays Android's part where an activity or the user answers, and prints what came back and
 * what reached Unity (through the receiver the game sets, and through UnitySendMessage).
 * Run it with: mvn -B -ntp test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DiceUnityApplication.class, shadows = {DevicePlayServices.class, DeviceNotificationManager.class})
public class UnityHostExample {

    /** The game's receiver of the Java side's messages (an AndroidJavaProxy in Unity). */
    private static final ICoreAndroidMessage UNITY_RECEIVER = new ICoreAndroidMessage() {
        // Every callback only prints, prefixed "Unity <-", so the output separates what came
        // through the receiver from what came through UnitySendMessage.
        @Override
        public void AndroidMessage(String className, String methodName, String methodInput) {
            print("  Unity <- AndroidMessage", className + "." + methodName + "(" + methodInput + ")");
        }

        @Override
        public void HandleNativeOpenUrl(String url) {
            print("  Unity <- HandleNativeOpenUrl", url);
        }

        @Override
        public void AndroidTrimMessage(int level) {
            print("  Unity <- AndroidTrimMessage", level);
        }

        @Override
        public void OnPermissionDeniedShowRationale(String permissionName) {
            print("  Unity <- OnPermissionDeniedShowRationale", permissionName);
        }

        @Override
        public void OnPermissionDenied(String permissionName) {
            print("  Unity <- OnPermissionDenied", permissionName);
        }

        @Override
        public void OnPermissionGranted(String permissionName) {
            print("  Unity <- OnPermissionGranted", permissionName);
        }
    };

    @Test
    public void unityHostsTheJavaPlugins() throws Exception {
        // sentMessages is static; clearing it makes the final dump list only this run's messages.
        UnityPlayer.sentMessages.clear();
        // The device's part: the app's process is in the foreground only while one of its activities is on screen
        DeviceProcessState.follow(RuntimeEnvironment.getApplication());

        section("Start: the player's activity, opened with a link");
        ActivityController<DiceUnityActivity> unityActivity = Robolectric.buildActivity(DiceUnityActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("dice://game/open"))).setup();
        final DiceUnityActivity activity = unityActivity.get();
        print("UnityPlayer.currentActivity", UnityPlayer.currentActivity);
        // This runs before the game has set its receiver.
        activity.onTrimMemory(5);

        section("The game sets its receiver; the platform is ready; queued messages arrive");
        CoreMessageBridge.setInterfaceImplementation(UNITY_RECEIVER);
        // The flag is printed before it is set, so the output shows its starting value.
        print("getCyderoPlatformReady", UnitySupport.getCyderoPlatformReady());
        UnitySupport.setCyderoPlatformReady(true);
        // Pending messages are flushed only after both the receiver and the ready flag are in
        // place.
        CoreMessageBridge.getInstance().sendPendingMessages();
        NotificationFragment.start();
        // Runs whatever the calls above posted to the main looper.
        idle();

        section("Google sign-in (legacy) and Play Games");
        // The device's part: a Google account on the device, which the sign-in stand-in hands over, and
        // Google Play services installed (at the version the app needs), which Play Games signs in through.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        // Installed through the shadow PackageManager, so lookups for the com.google.android.gms
        // package find it.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        activity.startGooglePlay();
        activity.signInWithLegacyGoogleAuth("server-client-id");
        // getNextStartedActivity removes the intent from the shadow's queue; it is then handed to
        // a controller so GoogleAuthActivity gets the extras the player's activity set.
        Intent authIntent = shadowOf(activity).getNextStartedActivity();
        print("started", authIntent.getComponent().getShortClassName());
        // Android's part: the player's activity goes behind GoogleAuthActivity and comes back when it finishes
        unityActivity.pause().stop();
        ActivityController<GoogleAuthActivity> authActivity = Robolectric.buildActivity(GoogleAuthActivity.class, authIntent).setup();
        GoogleAuthActivity auth = authActivity.get();
        // Setting up GoogleAuthActivity makes it start the sign-in screen for a result, and the
        // test takes that request from its shadow.
        ShadowActivity.IntentForResult signIn = shadowOf(auth).getNextStartedActivityForResult();
        print("GoogleAuthActivity started for result", signIn.intent.getComponent().getShortClassName());
        // The sign-in screen runs on its own controller. Its result code and data are read from
        // its shadow after it is destroyed and passed to GoogleAuthActivity with the original
        // request intent, as Android would deliver onActivityResult.
        ActivityController<LocalSignInActivity> signInController = Robolectric.buildActivity(LocalSignInActivity.class, signIn.intent).setup();
        Activity signInScreen = signInController.get();
        signInController.pause().stop().destroy();
        shadowOf(auth).receiveResult(signIn.intent, shadowOf(signInScreen).getResultCode(),
                shadowOf(signInScreen).getResultIntent());
        // Bounded at 500 rounds of idle plus 10 ms; on timeout the loop ends and the finished flag
        // printed next shows false.
        for (int i = 0; i < 500 && !auth.isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        print("GoogleAuthActivity finished", auth.isFinishing());
        // The order follows Android's when an activity finishes over another: the leaving one
        // pauses, the returning one restarts and resumes, and only then is the leaving one stopped
        // and destroyed.
        authActivity.pause();
        unityActivity.restart().resume();
        authActivity.stop().destroy();
        idle();

        final GoogleAuthenticator authenticator = GoogleAuthenticator.build();
        // Connects with the same client id used for the legacy sign-in, reporting to the
        // GooglePlayGamesManager game object.
        authenticator.connect(activity, "GooglePlayGamesManager", "server-client-id");
        for (int i = 0; i < 500 && !authenticator.isConnected(); i++) {
            idle();
            Thread.sleep(10);
        }
        print("GoogleAuthenticator.isConnected", authenticator.isConnected());
        // The same Callable is used again after sign-out, so the two printed auth codes differ
        // only by the sign-out.
        Callable<Object> authCode = new Callable<Object>() {
            @Override
            public Object call() {
                return authenticator.getAuthCode();
            }
        };
        // getAuthCode runs on a separate thread because it must not block the main thread;
        // onUnityThread waits for its result.
        print("GoogleAuthenticator.getAuthCode", onUnityThread(authCode));
        print("isLoggedInGoogle", activity.isLoggedInGoogle());
        // These Play Games calls run while connected, so their screens and log lines show up
        // below.
        activity.sendToGoogleLeaderboard("leaderboard-1", 1200);
        activity.showLeaderboard("leaderboard-1");
        activity.showAchievements();
        activity.claimAchievement("achievement-1");
        activity.setStepsForAchievement("achievement-2", 3);
        print("DiceUnityActivity log", logs("DiceUnityActivity"));
        print("Play Games log", logs("Games"));
        // Play Games' own screens, in the order they were asked for (Robolectric hands the newest first)
        List<ShadowActivity.IntentForResult> shown = new ArrayList<>();
        // Each call removes one entry, so the loop drains the queue and stops on null. Inserting
        // at index 0 reverses the newest-first order: requests A, B, C come out as C, B, A and end
        // up as A, B, C. Only entries with a request code of zero or more are kept.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode >= 0) {
                shown.add(0, next);
            }
        }
        for (ShadowActivity.IntentForResult screen : shown) {
            print("started for result " + screen.requestCode, screen.intent);
        }
        // Static call that does not need the activity.
        print("GetWebViewVersion", DiceUnityActivity.GetWebViewVersion());

        section("Google sign-out (legacy); Play Games then reports not signed in");
        // Clearing ShadowLog makes the logs printed in this section hold only what happens after
        // the sign-out starts.
        ShadowLog.clear();
        activity.signOutWithLegacyGoogleAuth();
        Intent signOutIntent = shadowOf(activity).getNextStartedActivity();
        // The sign-out request is told apart by a boolean "logout" extra, read here with false as
        // the default.
        print("started", signOutIntent.getComponent().getShortClassName() + " logout=" + signOutIntent.getBooleanExtra("logout", false));
        unityActivity.pause().stop();
        ActivityController<GoogleAuthActivity> signOutActivity = Robolectric.buildActivity(GoogleAuthActivity.class, signOutIntent).setup();
        // Polls for GoogleAuthActivity to finish itself, bounded the same way as the sign-in.
        for (int i = 0; i < 500 && !signOutActivity.get().isFinishing(); i++) {
            idle();
            Thread.sleep(10);
        }
        print("GoogleAuthActivity finished", signOutActivity.get().isFinishing());
        // Same lifecycle order as after sign-in: pause the leaving activity, bring back the
        // player's, then stop and destroy the leaving one.
        signOutActivity.pause();
        unityActivity.restart().resume();
        signOutActivity.stop().destroy();
        idle();
        print("isLoggedInGoogle", activity.isLoggedInGoogle());
        // The authenticator's own signOut is separate from the legacy sign-out above, so both are
        // done before the calls below.
        authenticator.signOut();
        print("GoogleAuthenticator.isConnected after signOut", authenticator.isConnected());
        print("GoogleAuthenticator.getAuthCode after signOut", onUnityThread(authCode));
        activity.sendToGoogleLeaderboard("leaderboard-1", 1300);
        activity.showLeaderboard("leaderboard-1");
        activity.showAchievements();
        activity.claimAchievement("achievement-3");
        print("DiceUnityActivity log", logs("DiceUnityActivity"));
        print("Play Games log", logs("Games"));
        // Unlike the sign-in section, these are printed in the order the queue hands them out,
        // newest first.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (next.requestCode >= 0) {
                print("started for result " + next.requestCode, next.intent);
            }
        }

        section("Data of the Java app (LegacyStorage, called by name as Unity does)");
        // The device's part: what the Java app left in its storage (opened with its key): a limited
        // event, as LimitedEvent.occur keeps it, and the player's profile, as User.save keeps it.
        // (This process starts with no storage singletons, whatever ran in this JVM before.)
        ReflectionHelpers.setStaticField(CoherentStorageManager.class, "instance", null);
        // Nulling both static singletons makes the next getInstance build fresh objects that read
        // from the preference files.
        ReflectionHelpers.setStaticField(StorageProxy.class, "INSTANCE", null);
        // Opened with the key of com.renvifen.core.Application, the same key LegacyMigrationTest
        // uses for the Java app's storage.
        IStorage javaAppStorage = StorageProxy.getInstance(activity, new com.renvifen.core.Application().getKey());
        // A State built from null and occurring once; its toString is the exact value stored under
        // the limited-event key.
        LimitedEvent.State firstTurn = new LimitedEvent.State(null);
        firstTurn.occur();
        javaAppStorage.put("wb_limited_eventsfirst_turn_overlay", firstTurn.toString());
        User player = new User();
        player.setUserId(42L);
        player.setDisplayName("Ada");
        // The user is stored under its id, so the "42" key awaited in SharedPreferencesUser marks
        // it as written.
        javaAppStorage.put(player.getUserId(), player);
        // Its login and its Settings screen kept the account and the switches under the Settings' keys.
        LegacyMigrationTest.storeJavaAppSettings(activity);
        // The storage writes on a worker thread, so this polls until both files hold their keys,
        // up to 500 rounds of 10 ms; on timeout the calls below still run.
        for (int i = 0; i < 500 && !(activity.getSharedPreferences("SharedPreferencesUser", 0).contains("42")
                && activity.getSharedPreferences("SharedPreferencesString", 0).contains("wb_limited_eventsfirst_turn_overlay")); i++) {
            Thread.sleep(10);
        }
        // The class is looked up by name, the way Unity calls it; if it is absent, callByName
        // prints that instead of failing.
        callByName("com.cydero.diceunity.LegacyStorage", "getLegacyFtueStates", new Class<?>[] {Activity.class}, activity);
        callByName("com.cydero.diceunity.LegacyStorage", "getDisplayName", new Class<?>[] {long.class, Activity.class}, 42L, activity);
        callByName("com.cydero.diceunity.LegacyStorage", "getLegacyUserInfo", new Class<?>[] {Activity.class}, activity);

        section("Device info");
        // The returned array is printed with Arrays.toString so its elements show rather than the
        // array's identity.
        print("getNativeProperties", Arrays.toString(AndroidNativeInfo.getNativeProperties(activity)));
        print("checkIsEmulator", AndroidNativeInfo.checkIsEmulator(activity));
        print("getPushEnabled", AndroidNativeInfo.getPushEnabled(activity));
        // The fully qualified name picks the AndroidNativeInfo class in
        // com.cydero.androidnativeinfo, which differs from the imported com.cydero.unity one.
        print("androidnativeinfo brand/model/version", com.cydero.androidnativeinfo.AndroidNativeInfo.getDeviceBrand() + " / "
                + com.cydero.androidnativeinfo.AndroidNativeInfo.getDeviceModel() + " / "
                + com.cydero.androidnativeinfo.AndroidNativeInfo.getAppVersionName(activity));

        section("Permissions: the game asks for notifications; the user allows");
        // Printed before the request, so it shows the permission state before the user answers.
        print("hasPermission POST_NOTIFICATIONS", PermissionManager.hasPermission(Manifest.permission.POST_NOTIFICATIONS));
        NotificationUnityProxy.tryToApproveNotifications();
        idle();
        // The request code is taken from the shadow's last permission request so the answer
        // matches the request the plug-in made.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The grant is recorded in the shadow app before the result callback, so any permission
        // check made inside the callback already sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        PermissionManager.showAppInfo();
        // Prints the intent showAppInfo started, or null if it started none.
        print("showAppInfo started", shadowOf(activity).getNextStartedActivity());

        section("Rating (debug review manager)");
        new RateApp().rateApplication(true);
        // Idling lets posted work finish before the log is read.
        idle();
        print("log", logs("[SOLROLOR-SDK]"));

        section("Notifications: the game schedules a local one and goes to the background; its alarm fires; a remote one comes without a channelId");
        NotificationUnityProxy.scheduleLocalNotification("", "Your opponent rolled", 60, "",
                new String[] {"gameId"}, new String[] {"7"});
        // The shadow AlarmManager records the alarms the scheduling call set, so they can be
        // counted and fired by hand.
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(android.app.AlarmManager.class));
        print("alarms scheduled", alarms.getScheduledAlarms().size());
        // The saved intent of the alarm's PendingIntent is taken now and delivered later to the
        // receiver, which stands in for the alarm firing.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        // Printed while the player's activity is resumed; as the heading says, a local
        // notification arriving now would be dropped.
        print("game on screen (local notifications are then dropped)", ActivityManagerFactory.isInForeground());
        // Android's part: the user goes to the home screen; the player's activity stops
        unityActivity.pause().stop();
        print("game on screen after the user left it", ActivityManagerFactory.isInForeground());
        // Delivered only after the activity has stopped, so the game is no longer on screen when
        // the receiver handles it.
        new LocalNotificationReceiver().onReceive(activity, fired);
        // Firebase's part: a push message arrives for the app's messaging service, its data without a channelId
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT");
        push.putExtra("origin", "solrolor");
        push.putExtra("title", "Bobby played");
        push.putExtra("body", "Your turn against Bobby");
        push.putExtra("gameId", "7");
        // Creates the messaging service and starts it with the push intent, with flags 0 and start
        // id 1.
        Robolectric.buildService(FirebaseMessagingServiceProxy.class, push).create().startCommand(0, 1);
        android.app.NotificationManager notifications = activity.getSystemService(android.app.NotificationManager.class);
        // Waits until both the local and the push notification are posted, bounded at 500 rounds
        // of idle plus 10 ms.
        for (int i = 0; i < 500 && shadowOf(notifications).getAllNotifications().size() < 2; i++) {
            idle();
            Thread.sleep(10);
        }
        print("notifications shown", "");
        // Each notification's channel id is printed with its title and text, which shows the
        // channel the push without a channelId ended up on.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            print("  channel " + notification.getChannelId(), notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        print("notification log", logs("[NOTIFICATION-SDK]"));
        // Brings the game back to the foreground before the local notifications are cleared.
        unityActivity.restart().resume();
        idle();
        NotificationUnityProxy.clearLocalNotifications();
        // A count of zero here shows that clearing also cancelled the scheduled alarm.
        print("alarms after clear", alarms.getScheduledAlarms().size());

        section("A system dialog; the user taps the positive button");
        // The last argument is a JSON payload that goes with the dialog.
        MessagingEventManager.showSystemDialog("New game", "Start a rematch?", "Yes", "No", "{\"gameId\":7}");
        idle();
        // The dialog is shown through the main looper, so the idle above is needed before the
        // latest dialog can be read.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        print("dialog", shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        // Clicking the positive button runs its listener; the idle that follows lets any work it
        // posts finish.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        section("Ads: init, load, show through the bridges");
        // Same calls as AdBridgeLoadShowTest; their messages to Unity land in sentMessages and are
        // printed at the end.
        NetworkMediatorBridge.initNimbus("site-1", "app-1", false, 2.0);
        NetworkMediatorBridge.loadInterstitialNimbus("placement-1", 3f);
        NetworkMediatorBridge.showInterstitialNimbus();
        NetworkMediatorBridge.initTapjoy("tapjoy-key", "1", "user-1");
        NetworkMediatorBridge.loadOfferWall("offerwall");
        // Unlike the void calls above, these bridge methods return a value, which is printed.
        print("NimbusBridge.initNimbus", NimbusBridge.initNimbus("publisher", "api-key", false));
        print("NimbusBridge.loadRewardedNimbus", NimbusBridge.loadRewardedNimbus("placement-2", 0.5f));
        NimbusBridge.showRewardedNimbus();
        print("MaxBridge.initMax", MaxBridge.initMax("user-1", false, "[]", "[]"));
        print("MaxBridge.loadInterstitialMax", MaxBridge.loadInterstitialMax("unit-1"));
        print("MaxBridge.isInterstitialAvailableMax", MaxBridge.isInterstitialAvailableMax("unit-1"));
        MaxBridge.showInterstitialMax("unit-1", "home");
        print("TapjoyBridge.initTapjoy", TapjoyBridge.initTapjoy("tapjoy-key", "user-1", "offerwall"));
        print("TapjoyBridge.loadOfferWall", TapjoyBridge.loadOfferWall("offerwall"));
        TapjoyBridge.showOfferWall();
        print("SoomlaBridge.initSoomla", SoomlaBridge.initSoomla("soomla-key", "user-1"));

        section("Sent to Unity through UnityPlayer.UnitySendMessage");
        for (UnityPlayer.Message message : UnityPlayer.sentMessages) {
            print("  UnitySendMessage", message);
        }
        // The ready flag is static, so it is set back to false to keep later tests in the same JVM
        // from starting with it true.
        UnitySupport.setCyderoPlatformReady(false);
    }

    // getMethod finds only public methods; invoke with a null target calls a static method. A
    // missing class is reported separately from any other exception, which is printed as it is.
    private static void callByName(String className, String method, Class<?>[] types, Object... args) {
        try {
            Method m = Class.forName(className).getMethod(method, types);
            print(method, m.invoke(null, args));
        } catch (ClassNotFoundException e) {
            print(method, "not in this build: " + className);
        } catch (Exception e) {
            print(method, e);
        }
    }

    // Gives each message under the tag on its own indented line, or an empty string when there are
    // none.
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append("\n    ").append(item.msg);
        }
        return text.toString();
    }

    // Each call uses a fresh single-thread executor, shut down in finally even when the call
    // throws.
    private static Object onUnityThread(Callable<Object> call) throws Exception {
        ExecutorService unityThread = Executors.newSingleThreadExecutor();
        try {
            return unityThread.submit(call).get();
        } finally {
            unityThread.shutdown();
        }
    }

    // Runs only tasks already posted to the main looper; the polling loops add their own sleep.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void section(String title) {
        System.out.println();
        System.out.println("== " + title);
    }

    private static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }
}
