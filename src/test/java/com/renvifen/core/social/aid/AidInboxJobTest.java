package com.renvifen.core.social.aid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.store.LoggedInHome;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AidInboxJobTest {
    private GameServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        host = new Host(System.out, new File("target/screens/AidInboxJobTest"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Aid inbox: the inbox opens with the ask-for-aid dialog; asking goes out as a Facebook request. */
    @Test
    public void askForAid() {
        Activity screen = LoggedInHome.open(host, "dice://store/aid/open");
        assertEquals(AidInboxActivity.class, screen.getClass());
        host.step("tap text:Send");
    }
}
