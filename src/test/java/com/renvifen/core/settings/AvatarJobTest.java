package com.renvifen.core.settings;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceFragment;

import com.renvifen.core.settings.facebook.FacebookAlbumsActivity;
import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import start.Host;
import start.WithServer;

/**
 * Settings -> Picture opens the photo picker (through the Facebook stand-in); the cropped picture
 * it hands back is uploaded to the server, and the account then has a picture.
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

        // The picker hands back the cropped 512x512 picture, as it does after the crop screen.
        File cropped = File.createTempFile("out_", ".jpg");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        host.current().setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
        host.current().finish();
        shadowOf(settings).receiveResult(new Intent(settings, FacebookAlbumsActivity.class), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(cropped)));
        host.settle();

        assertTrue(SignedIn.await(host, 10000, () -> Preferences.getInstance().getMediumUrl() != null));
    }
}
