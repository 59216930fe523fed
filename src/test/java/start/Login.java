package start;

import android.app.Activity;
import android.app.Dialog;

import com.renvifen.core.util.Preferences;
import com.renvifen.dice.free.R;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Shared steps for job tests: a fresh install, the login picker on screen, and a fresh install taken to
 * Home logged in as a guest through the program's own screens.
 */
public final class Login {
    private Login() {
    }

    /** The program's own reset of everything it stored: no session, the tutorial not finished. */
    public static void freshInstall() {
        Preferences.resetPreferences(false, false);
    }

    /** The shown login picker (the dialog holding the picker's buttons), or null. */
    public static Dialog picker() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog.findViewById(R.id.skipButton) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Declines every dialog on top of the login picker (the autologin offer: "Not me") and closes the
     * rest by their positive button, until the picker is on top.
     */
    public static void declineDialogsOverPicker(Host host) {
        for (int i = 0; i < 10; i++) {
            Dialog top = host.topDialog();
            if (top == null || top.findViewById(R.id.skipButton) != null) {
                return;
            }
            android.view.View no = top.findViewById(R.id.negative_button);
            host.step(no != null && no.isShown() ? "tap id:negative_button" : "tap id:positive_button");
        }
    }

    /**
     * Closes every shown dialog on top of the login picker by its positive button (on a device without
     * a Google account, the Google sign-in the picker starts by itself ends in an error dialog, one for
     * each login picker running; those of a screen under the top one aren't seen).
     */
    public static void closeDialogsOverPicker(Host host) {
        for (int i = 0; i < 10; i++) {
            Dialog top = host.topDialog();
            if (top == null || top.findViewById(R.id.skipButton) != null || top.findViewById(R.id.positive_button) == null) {
                return;
            }
            host.step("tap id:positive_button");
        }
    }

    /**
     * From a fresh install to Home logged in as a guest: launch, skip the tutorial, close the Google
     * sign-in error, pick "play as guest" and keep the name the server gave.
     */
    public static Activity guestAtHome(Host host) {
        host.launch(null);
        host.step("tap id:skip");
        closeDialogsOverPicker(host);
        host.step("tap id:skipButton");
        host.step("tap id:positive_button");
        return host.settle(3000);
    }
}
