package com.renvifen.core.settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceFragment;

import com.android.camera.CropImage;
import com.renvifen.core.settings.facebook.FacebookAlbumsActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;
import start.WithServer;

/**
 * Settings -> Picture opens the photo picker (through the Facebook stand-in): the album, its
 * picture, the crop screen's Save; the cropped picture is uploaded to the server, and the account
 * then has a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobTest extends WithServer {

    @Test
    public void pictureIsUploaded() throws Exception {
        SignedIn.account("pic@example.com");
        Host host = SignedIn.launch("avatar");
        host.step("menu menu_settings");
        Activity settings = host.current();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        assertNull(Preferences.getInstance().getMediumUrl());

        SettingsJobTest.click(fragment, R.string.settings_preference_key_picture);
        assertTrue(SignedIn.await(host, 10000, () -> host.current() instanceof FacebookAlbumsActivity));
        // the album, then its picture, which is downloaded and shown on the crop screen
        host.step("row id:thumbnails_grid 0");
        host.step("row id:thumbnails_grid 0");
        assertTrue(SignedIn.await(host, 10000, () -> host.current() instanceof CropImage));
        host.step("tap text:Save");

        assertTrue(SignedIn.await(host, 10000, () -> Preferences.getInstance().getMediumUrl() != null));
        assertSame(settings, host.current());
        assertTrue(server.requests().contains("POST /v2/users/" + Preferences.getInstance().getUserId() + "/picture"));
    }
}
