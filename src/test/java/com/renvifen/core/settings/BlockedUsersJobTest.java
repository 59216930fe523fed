/*
 * Signs up a second player straight through the server's HTTP API, then signs in on the device and
 * opens Blocked users from Settings. The player's name is entered through the action bar search,
 * and the list is checked to hold just that player. A long press on the row then empties the list.
 * Each list check polls with SignedIn.await, because the server replies after the step that asked.
 */
package com.renvifen.core.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceFragment;
import android.view.Window;
import android.widget.ListView;
import android.widget.SearchView;

import com.renvifen.core.settings.api.BlockListItem;
import com.renvifen.dice.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import start.Host;
import start.WithServer;

/** Settings -> Blocked users: a player blocked by name is listed (names have 4-20 letters or digits), and a long press unblocks them. */
@RunWith(RobolectricTestRunner.class)
public class BlockedUsersJobTest extends WithServer {

    @Test
    public void blockListAndUnblock() throws Exception {
        // Another player, signed up on another device.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + "/v2/users/").openConnection();
        // A plain JSON POST to the users endpoint, with IsGuest false, creates a full account. The
        // name Samwise is within the 4-20 letters or digits that names allow.
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"IsGuest\":false,\"Email\":\"sam@example.com\",\"Password\":\"secret12\",\"Name\":\"Samwise\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        // A 200 response confirms the account exists before the device searches for it.
        assertEquals(200, c.getResponseCode());

        Host host = SignedIn.home("blocked");
        host.step("menu menu_settings");
        PreferenceFragment settings = (PreferenceFragment) host.current().getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The shared click helper finds the row by its key string and performs the item click that
        // a tap would.
        SettingsJobTest.click(settings, R.string.settings_preference_key_blocked_users);
        host.settle();
        assertTrue(host.current() instanceof BlockedUserActivity);

        // The search action of the action bar takes the name.
        RoboMenu menu = new RoboMenu(host.current());
        // Asking the activity to fill a RoboMenu with its options menu is what makes the search
        // item, and its SearchView, reachable.
        host.current().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Passing true submits the query, not just sets the text.
        search.setQuery("Samwise", true);
        final ListView list = host.current().findViewById(R.id.blockedList);
        // The list is final so the lambda can read it. The wait ends once the adapter has a first
        // item, within 10 seconds.
        assertTrue(SignedIn.await(host, 10000, () -> list.getAdapter().getItem(0) != null));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Samwise", ((BlockListItem) list.getAdapter().getItem(0)).getName());

        // A long press on the row unblocks.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // Unblocking is done when the adapter no longer has an item at position 0.
        assertTrue(SignedIn.await(host, 10000, () -> list.getAdapter().getItem(0) == null));
        host.show();
    }
}
