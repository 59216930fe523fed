package com.renvifen.core.scratchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renvifen.core.ads.AdsJobTest;
import com.renvifen.core.home.HomeActivity;
import com.renvifen.core.store.LoggedInHome;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import start.Host;
import start.WithServer;

import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.dice.free.R;
import com.tapjoy.TJAdUnitActivity;
import com.tapjoy.TJPlacement;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratcherJobTest extends WithServer {
    private Host host;

    @Before
    public void setUp() throws Exception {
        // the start option -Dads.fill=true: the ad network stand-in fills with a placeholder ad
        System.setProperty(TJPlacement.FILL_OPTION, "true");
        host = new Host(System.out, new File("target/screens/ScratcherJobTest"));
        AdsJobTest.adsOfThisStart();
        // A start is a new process, whose Application subscribes itself to the program's static event bus on the
        // bus's first use (its scratcher toast comes from there); an earlier test in this JVM left its own there
        EventBus bus = Application.getEventBus();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(bus, "typesBySubscriber");
        for (Object left : new ArrayList<>(subscribers.keySet())) {
            if (left instanceof Application && left != Application.getInstance()) {
                bus.unregister(left);
            }
        }
        if (!bus.isRegistered(Application.getInstance())) {
            bus.register(Application.getInstance());
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(TJPlacement.FILL_OPTION);
    }

    /**
     * Scratchers: a card earned by watching a rewarded video from the card's Get more (the placeholder ad kept
     * on screen past the network's 12 seconds, then closed; a pack's price tried first, unpaid), then claimed from the
     * toast over Home and scratched off on the card: the prize (the commodity priced in scratchers) is credited and the
     * card spent; the card's Get more then offers a video again.
     */
    @Test
    public void earnByVideoAndScratch() {
        LoggedInHome.open(host, null);
        // bonus rolls earned by a video before (its credit, as the program sends every video's, refers to "0")
        InventoryManager.incentivizedVideoBonusRoll();
        host.step("menu menu_scratchers");
        host.step("tap text:Get more");
        // a pack's price is the row's purchase button: its tap tries the purchase, which the billing stand-in
        // answers unpaid, and the dialog stays
        host.step("tap text:$0.99");
        assertEquals(Res.getString(R.string.purchasing_not_supported), ShadowToast.getTextOfLatestToast());
        assertTrue(host.step("tap id:scratchIncentivizedButton") instanceof TJAdUnitActivity);
        host.settle(12500);
        assertTrue(host.step("tap text:Close") instanceof HomeActivity);
        for (int i = 0; i < 20 && ScratcherController.getScratcherCount() == 0; i++) {
            host.settle(200);
        }
        assertEquals(1, ScratcherController.getScratcherCount());
        // the scratcher dialog that follows the video ("You earned 1 scratcher!"), closed
        host.step("tap id:closeButton");

        int rolls = InventoryManager.getQuantity(CommodityKey.BonusRolls);
        // the toast over Home ("You earned a scratcher! Tap to claim") opens the card
        host.step("tap text:Tap to claim");
        host.step("rub id:scratcher");
        for (int i = 0; i < 20 && InventoryManager.getQuantity(CommodityKey.BonusRolls) == rolls; i++) {
            host.settle(200);
        }
        assertEquals(0, ScratcherController.getScratcherCount());
        // the card tells the prize won, and that many bonus rolls are credited
        String won = ((TextView) host.current().getFragmentManager().findFragmentByTag(ScratcherDialog.TAG).getView()
                .findViewById(R.id.text2)).getText().toString();
        System.out.println("card: " + won);
        assertEquals(rolls + Integer.parseInt(won.replaceAll("\\D", "")), InventoryManager.getQuantity(CommodityKey.BonusRolls));
        // the card's own Get more, below the scratched card, offers a video again
        host.step("tap text:Get more");
        assertTrue(host.step("tap id:scratchIncentivizedButton") instanceof TJAdUnitActivity);
    }
}
