package com.renvifen.core.plum;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.leanplum.LeanplumTrigger;
import com.renvifen.core.store.LoggedInHome;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromoTemplatesJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/PromoTemplatesJobTest"));
    }

    /** Promos: the custom interstitial message template Plum registers runs when a campaign triggers it, over Home. */
    @Test
    public void customInterstitialShowsWhenTriggered() {
        LoggedInHome.open(host, null);
        assertTrue(LeanplumTrigger.trigger("CyderoCustomInterstitial"));
        host.settle();
        host.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull(shown);
        assertTrue(shown.isShowing());
    }
}
