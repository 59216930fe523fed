package com.cydero.ads.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.Spinner;

import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.LogEntry;
import com.renvifen.core.settings.SignedIn;
import com.renvifen.core.util.Config;
import com.renvifen.dice.free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;
import start.WithServer;

/**
 * In a debug build Home's overflow menu holds "Ad Log", which lists what the ad layers logged and
 * filters it by layer, network, ad type and event.
 */
@RunWith(RobolectricTestRunner.class)
public class AdLogViewerJobTest extends WithServer {
    private boolean debug;

    @Before
    public void startServer() throws Exception {
        debug = Config.DEBUG;
    }

    @After
    public void stopServer() {
        Config.DEBUG = debug;
    }

    @Test
    public void adLogListsAndFilters() {
        Host host = SignedIn.home("adlog");
        // A debug build: Config.DEBUG comes from the DEBUG bool resource, false in this build.
        Config.DEBUG = true;
        host.current().invalidateOptionsMenu();
        host.step("menu menu_ad_log");
        assertTrue(host.current() instanceof LogActivity);

        ListView list = host.current().findViewById(R.id.listView);
        int all = AdLog.getLog().size();
        assertTrue("the ad layers logged nothing", all > 0);
        assertEquals(all, list.getAdapter().getCount());

        // Filter by the layer of the first entry: only that layer's entries stay.
        LogEntry first = AdLog.getLog().get(0);
        int sameLayer = 0;
        for (LogEntry entry : AdLog.getLog()) {
            sameLayer += entry.getLayer() == first.getLayer() ? 1 : 0;
        }
        Spinner layers = host.current().findViewById(R.id.spinner1);
        layers.setSelection(first.getLayer().ordinal() + 1);
        host.settle(500);
        assertEquals(sameLayer, list.getAdapter().getCount());

        // The "no filter" row shows every entry again.
        layers.setSelection(0);
        host.settle(500);
        assertEquals(AdLog.getLog().size(), list.getAdapter().getCount());
    }
}
