package com.renvifen.core.achievements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.store.LoggedInHome;
import com.renvifen.dice.free.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import start.Host;
import start.WithServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AwardsJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, new File("target/screens/AwardsJobTest"));
    }

    /** Awards: achievements with progress from the server, and the XP leaderboards global and buddies. */
    @Test
    public void awardsAndLeaderboards() {
        Activity screen = openAwards();
        assertEquals(AwardsActivity.class, screen.getClass());
        assertTrue(AchievementManager.getInstance().getAllAchievements().size() > 0);
        assertNotNull(host.find("id:achievementsList"));
        // the leaderboards' tab, then its buddies and global boards
        host.step("child id:tabIndicator 3");
        // a swipe to the buddies board selects its button, not the global one's
        host.step("swipe id:fragment_root left");
        host.settle(1000);
        assertTrue(host.find("id:btn_right").isSelected());
        assertFalse(host.find("id:btn_left").isSelected());
        host.step("tap text:Buddies");
        host.step("tap text:Global");
        // the global XP leaderboard lists the player
        assertNotNull(host.find("text:" + com.renvifen.core.util.Preferences.getInstance().getName()));
    }

    /**
     * Awards: connecting Facebook from its achievement reaches it; its Claim button credits the reward. On a taller
     * screen: on the default 470dp one the list has no room beside the award animations.
     */
    @Test
    @Config(qualifiers = "h640dp")
    public void claimAnAchievement() {
        openAwards();
        host.step("scroll id:achievementsList text:Connect to Facebook");
        host.step("tap text:Connect to Facebook");
        host.settle(3000);
        int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        // reached: its row shows Claim; the tap starts the award's particle animation and claims it
        host.step("scroll id:achievementsList text:Claim");
        host.step("tap text:Claim");
        host.settle(2000);
        assertTrue(server.requests().stream().anyMatch("POST /v4/achievements/dice/complete"::equalsIgnoreCase));
        assertEquals(rolls + 2, InventoryManager.getQuantity(CommodityKey.BonusRolls));
    }

    /** The day's achievement is listed among the awards with the time it has left (a daily's timer); on a taller screen, as above. */
    @Test
    @Config(qualifiers = "h640dp")
    public void dailyAchievement() {
        openAwards();
        host.step("scroll id:achievementsList text:Daily Game");
        assertTrue(((android.widget.TextView) host.find("id:achievement_timer")).getText().toString().endsWith("left"));
        assertEquals(1, AchievementManager.getInstance().getDailyAchievements().size());
    }

    /** Opens the awards with the link and waits for its pages (the first start in a run takes longer). */
    private Activity openAwards() {
        Activity screen = LoggedInHome.open(host, "dice://game/achievements/open");
        for (int i = 0; i < 20 && screen.findViewById(R.id.achievementsList) == null; i++) {
            screen = host.settle(1000);
        }
        return screen;
    }
}
