package com.renvifen.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.renvifen.core.Res;
import com.renvifen.core.splash.SplashActivity;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Host;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.GameContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

import start.WithServer;

/**
 * A debug build shows debug options in Settings: the log file the debug build writes is sent by email
 * or cleared, and switching the server host clears the data and restarts at the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = DebugOptionsJobTest.DebugBuild.class)
public class DebugOptionsJobTest extends WithServer {

    /** The program started as a debug build: its resources say DEBUG (src/debug/res) when Config reads them. */
    public static class DebugBuild extends com.renvifen.core.Application {
        private Resources debug;

        @Override
        public Resources getResources() {
            if (debug == null) {
                Resources res = super.getResources();
                debug = new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public boolean getBoolean(int id) {
                        return id == R.bool.DEBUG || super.getBoolean(id);
                    }
                };
            }
            return debug;
        }
    }

    @After
    public void stopServer() throws Exception {
        mode(null);
    }

    /** The build mode, read from the MODE string resource ("production" here; "test" in debug builds). */
    private static void mode(String mode) throws Exception {
        Field field = Config.class.getDeclaredField("MODE");
        field.setAccessible(true);
        field.set(null, mode == null ? Res.getString(R.string.MODE) : mode);
    }

    @Test
    public void logsAndServerSwitch() throws Exception {
        start.Host host = SignedIn.home("debug");
        mode("test");
        assertTrue(Preferences.getInstance().isFinishedTutorial());
        // the debug build's log goes to the file
        GameContext.getInstance().log().i("Dice", "started");
        File logs = new File(Environment.getExternalStorageDirectory(), "/Download/logs.txt");
        assertTrue(logs.length() > 0);

        host.step("menu menu_settings");
        PreferenceFragment fragment = (PreferenceFragment) host.current().getFragmentManager()
                .findFragmentById(android.R.id.content);
        assertEquals(logs.length() + " bytes",
                fragment.findPreference(Res.getString(R.string.settings_preference_key_clear_logs)).getSummary().toString());

        // send: an email chooser with the log file attached
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what was started before
        }
        SettingsJobTest.click(fragment, R.string.settings_preference_key_send_logs);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(logs.getPath(), send.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());

        // clear: the file is emptied
        SettingsJobTest.click(fragment, R.string.settings_preference_key_clear_logs);
        assertEquals(0, logs.length());
        assertEquals("0 bytes",
                fragment.findPreference(Res.getString(R.string.settings_preference_key_clear_logs)).getSummary().toString());

        // server host: picking another one clears the data and restarts at the splash screen
        assertTrue(Preferences.haveCredentials());
        // The list of hosts offers the three base URLs; the one picked is handed to the preference's listener.
        ListPreference server = (ListPreference) fragment.findPreference(Preferences.SERVER_URL);
        assertEquals(Host.values().length, server.getEntryValues().length);
        String preview = server.getEntryValues()[Host.PREVIEW.ordinal()].toString();
        assertTrue(server.getOnPreferenceChangeListener().onPreferenceChange(server, preview));
        assertFalse(Preferences.haveCredentials());
        assertTrue("tutorial flag kept: instance " + Preferences.getInstance().isFinishedTutorial(),
                Preferences.getBoolean(Preferences.FINISHED_TUTORIAL));
        // the Server row reads the host picked
        assertEquals(Host.PREVIEW, Preferences.getHost());
        assertTrue(host.current().isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }
}
