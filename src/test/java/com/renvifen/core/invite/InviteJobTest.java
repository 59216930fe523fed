package com.renvifen.core.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.renvifen.core.Res;
import com.renvifen.core.game.GameActivity;
import com.renvifen.core.store.LoggedInHome;
import com.renvifen.dice.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InviteJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/InviteJobTest"));
    }

    /**
     * Invite friends: the Facebook tab connects through the Facebook stand-in and lists a Facebook friend who
     * doesn't play yet; a tap sends them a Facebook game request and starts a (phantom) game with them.
     */
    @Test
    public void inviteFriends() {
        server.addFacebookFriend("Alex");
        Activity screen = LoggedInHome.open(host, "dice://game/invite");
        assertEquals(InviteActivity.class, screen.getClass());
        host.step("tap text:Connect To Facebook");
        host.settle(2000);
        // connected, the list replaces the connect container; the buddies tab shows no Facebook button either
        assertFalse(host.show().contains("(connectToFacebook)"));
        host.step("swipe id:pager left");
        assertFalse(host.show().contains("(facebookContainer)"));
        host.step("swipe id:pager right");
        host.step("tap text:Alex");
        host.settle(3000);
        assertEquals(Res.getString(R.string.fragment_invite_invitation_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().contains("POST /v4/dice/games/phantom"));
        assertEquals(GameActivity.class, host.current().getClass());
        // Alex hasn't signed in, so it is a phantom game: after the first turn the invite-sent dialog names him
        // and tells what the invitation earned (the incentive of the game's create answer)
        host.step("tap id:rollButton");
        host.step("tap id:chancerow");
        host.step("tap id:playButton");
        assertEquals("Alex", ((TextView) host.find("id:playerName")).getText().toString());
        assertTrue(((TextView) host.find("id:descriptionEarnedItems")).getText().toString().startsWith("Your game has started. You earned 2"));
    }
}
