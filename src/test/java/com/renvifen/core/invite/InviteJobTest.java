package com.renvifen.core.invite;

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
public class InviteJobTest {
    private GameServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        server = new GameServer().start();
        host = new Host(System.out, new File("target/screens/InviteJobTest"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Invite friends: the Facebook tab connects through the sign-in stand-in. */
    @Test
    public void inviteFriends() {
        Activity screen = LoggedInHome.open(host, "dice://game/invite");
        assertEquals(InviteActivity.class, screen.getClass());
        host.step("tap text:Connect To Facebook");
    }
}
