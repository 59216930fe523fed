package com.cydero.diceunity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.cydero.coherentstorage.CoherentStorageManager;
import com.cydero.unity.DiceUnityApplication;
import com.renvifen.core.Application;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.storage.IStorage;
import com.renvifen.core.storage.StorageProxy;
import com.renvifen.core.util.LimitedEvent;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Unity app reads what the Java app kept in its storage (a limited event and the
 * cached user) and in its default preferences (the login and the Settings screen's values).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DiceUnityApplication.class)
public class LegacyMigrationTest {

    @Test
    public void unityReadsTheJavaAppsStoredStateAndUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();

        // The Java app's process: its storage, opened with its key, keeps a limited event (as
        // LimitedEvent.occur does) and the player's profile (as User.save does).
        newProcess();
        IStorage storage = StorageProxy.getInstance(context, new Application().getKey());
        LimitedEvent.State firstTurn = new LimitedEvent.State(null);
        firstTurn.occur();
        storage.put("wb_limited_eventsfirst_turn_overlay", firstTurn.toString());
        User user = new User();
        user.setUserId(42L);
        user.setDisplayName("Ada");
        storage.put(user.getUserId(), user);
        awaitOnDisk(context, "SharedPreferencesString", "wb_limited_eventsfirst_turn_overlay");
        awaitOnDisk(context, "SharedPreferencesUser", "42");
        // Its login and its Settings screen keep the account and the switches under the Settings' keys.
        storeJavaAppSettings(context);

        // The Unity app's process reads it from the files.
        newProcess();
        Activity activity = Robolectric.buildActivity(DiceUnityActivity.class).setup().get();
        assertEquals("wb_limited_eventsfirst_turn_overlay=" + firstTurn + "\n", LegacyStorage.getLegacyFtueStates(activity));
        assertEquals("Ada", LegacyStorage.getDisplayName(42L, activity));
        assertEquals("ada@example.com|Ada||||42|tok-42|null|null|null|null|false|false|true|false|false|false|false|false|false|false|false|0|0|secret12",
                LegacyStorage.getLegacyUserInfo(activity));
    }

    /** A process starts with no storage singletons: everything is read from the files. */
    private static void newProcess() {
        ReflectionHelpers.setStaticField(CoherentStorageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(StorageProxy.class, "INSTANCE", null);
    }

    /** The Java app's login and Settings screen keep Ada's account and the switches under the Settings' keys. */
    static void storeJavaAppSettings(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(Preferences.USER_ID, 42L)
                .putString(Preferences.SESSION_TOKEN, "tok-42")
                .putString(context.getString(R.string.settings_preference_key_username), "Ada")
                .putString(context.getString(R.string.settings_preference_key_email), "ada@example.com")
                .putString(context.getString(R.string.settings_preference_key_password), "secret12")
                .putBoolean(context.getString(R.string.settings_preference_key_sounds), false)
                .putBoolean(context.getString(R.string.settings_preference_key_opponent_dice), false)
                .putBoolean(context.getString(R.string.settings_preference_key_promoted_buddies), false).commit();
    }

    /** The storage writes its files on a worker thread. */
    private static void awaitOnDisk(Context context, String file, String key) throws InterruptedException {
        for (int i = 0; i < 500 && !context.getSharedPreferences(file, Context.MODE_PRIVATE).contains(key); i++) {
            Thread.sleep(10);
        }
    }
}
