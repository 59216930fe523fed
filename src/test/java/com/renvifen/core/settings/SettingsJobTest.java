package com.renvifen.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.renvifen.core.Res;
import com.renvifen.core.util.Config;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import start.Host;
import start.WithServer;

/**
 * Settings from Home's menu: user name, email and password go to the server (the validators refuse
 * an empty or invalid value), the switches are kept, the links open, the version shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest extends WithServer {

    @Test
    public void changeAccountSwitchesAndLinks() throws Exception {
        SignedIn.account("rollo@example.com");
        Host host = SignedIn.launch("settings");
        host.step("menu menu_settings");
        assertTrue(host.current() instanceof SettingsActivity);
        PreferenceFragment fragment = (PreferenceFragment) host.current().getFragmentManager()
                .findFragmentById(android.R.id.content);

        Preference version = fragment.findPreference(Res.getString(R.string.settings_preference_key_version));
        assertEquals(Config.GAME_NAME + " - 4.21.3 (" + Config.VERSION_CODE + ")", version.getSummary().toString());

        // user name: the empty name is refused in the dialog, a good one is stored on the server
        click(fragment, R.string.settings_preference_key_username);
        host.step("type id:dialog_edit_text1 ");
        host.step("tap id:positive_button");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.step("type id:dialog_edit_text1 Rollo");
        host.step("tap id:positive_button");
        assertTrue(SignedIn.await(host, 10000, () -> "Rollo".equals(Preferences.getInstance().getName())));

        // email: an invalid address is refused, a valid one is stored on the server
        click(fragment, R.string.settings_preference_key_email);
        host.step("type id:dialog_edit_text1 not-an-email");
        host.step("tap id:positive_button");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.step("type id:dialog_edit_text1 rollo2@example.com");
        host.step("tap id:positive_button");
        assertTrue(SignedIn.await(host, 10000, () -> "rollo2@example.com".equals(Preferences.getInstance().getEmail())));

        // password: too short is refused, then it is asked again and must match
        click(fragment, R.string.settings_preference_key_password);
        host.step("type id:dialog_edit_text1 abc");
        host.step("tap id:positive_button");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.step("type id:dialog_edit_text1 secret12");
        host.step("tap id:positive_button");
        host.step("type id:dialog_edit_text1 secret13");
        host.step("tap id:positive_button");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.step("type id:dialog_edit_text1 secret12");
        host.step("tap id:positive_button");
        assertTrue(SignedIn.await(host, 10000, () -> signsIn("rollo2@example.com", "secret12")));

        // game sounds and notifications are switched off and read back by the program
        assertTrue(SettingsController.areGameplaySoundsEnabled());
        click(fragment, R.string.settings_preference_key_sounds);
        assertFalse(SettingsController.areGameplaySoundsEnabled());
        click(fragment, R.string.settings_preference_key_notification);
        assertFalse(SettingsController.areNotificationsEnabled());
        click(fragment, R.string.settings_preference_key_notification_sounds);
        assertFalse(SettingsController.areNotificationSoundsEnabled());

        // terms and privacy open their pages
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drops what was started before
        }
        click(fragment, R.string.settings_preference_key_tos);
        Intent tos = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tos.getAction());
        assertEquals(Res.getString(R.string.TERMS_AND_CONDITIONS_URL), tos.getDataString());
        click(fragment, R.string.settings_preference_key_privacy_policy);
        assertEquals(Res.getString(R.string.PRIVACY_URL), shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Clicks the preference with the key string {@code key} in the settings list, as a tap would. */
    static void click(PreferenceFragment fragment, int key) {
        Preference preference = fragment.findPreference(Res.getString(key));
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no preference " + Res.getString(key) + " shown");
    }

    /** Whether the server stand-in opens a session for this email and password. */
    private boolean signsIn(String email, String password) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/v2/sessions/").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"Email\":\"" + email + "\",\"Password\":\"" + password + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                in.transferTo(body);
            }
            return body.toString("UTF-8").contains("\"IsSuccess\":true");
        } catch (Exception e) {
            return false;
        }
    }
}
