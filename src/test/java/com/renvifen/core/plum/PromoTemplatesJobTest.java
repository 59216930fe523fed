package com.renvifen.core.plum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.leanplum.LeanplumTrigger;
import com.renvifen.core.game.JobSetup;
import com.renvifen.core.lobby.GuestSession;
import com.renvifen.core.sitandgo.SitAndGoManager;
import com.renvifen.core.store.LoggedInHome;
import com.renvifen.core.tournaments.submenu.TournamentSubmenuActivity;
import com.renvifen.core.widgets.ViewPagerContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;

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

    /** Declining the custom interstitial (its cancel button) closes it without running its Accept action (a storefront). */
    @Test
    public void customInterstitialCancelSkipsAcceptAction() {
        System.setProperty("gameserver.storefronts", "all");
        try {
            LoggedInHome.open(host, null);
            host.settle(2000);
            host.step("message CyderoCustomInterstitial Title.Text=Weekend offer; Accept button.Text=Show me; Cancel button.Text=Later; Accept action=PromotedStorefront");
            Dialog shown = host.topDialog();
            assertNotNull(shown);
            host.step("tap text:Later");
            host.settle(2000);
            assertFalse(shown.isShowing());
            assertSame(shown, ShadowDialog.getLatestDialog());
        } finally {
            System.clearProperty("gameserver.storefronts");
        }
    }

    /** The HTML interstitial a campaign triggers shows its page, and its close button, once shown, closes it. */
    @Test
    public void htmlInterstitialClosesByItsButton() {
        LoggedInHome.open(host, null);
        host.step("message CyderoHtmlInterstitial HTML Source=src/test/resources/scripts/store-promo-message.html; Close Btn Delay=1000");
        Dialog shown = host.topDialog();
        assertNotNull(shown);
        host.step("tap text:Close");
        assertFalse(shown.isShowing());
    }

    /**
     * A campaign's PromotedStorefront message offers the storefront of its price category (22, the
     * gameboard's), stocked by the server with the bonus-roll packs.
     */
    @Test
    public void promotedStorefrontOffersItsPacks() {
        System.setProperty("gameserver.storefronts", "22");
        try {
            LoggedInHome.open(host, null);
            host.settle(2000);
            assertTrue(LeanplumTrigger.trigger("PromotedStorefront", Map.of("PriceCategoryId", "22", "Title", "Out of rolls?")));
            host.settle();
            host.show();
            assertEquals(3, ((ListView) ShadowDialog.getLatestDialog().findViewById(com.renvifen.dice.free.R.id.three_part_dialog_body)).getCount());
        } finally {
            System.clearProperty("gameserver.storefronts");
        }
    }

    /**
     * After a turn, the end-of-turn view's promo cards are pages of a pager, in a random order: a person
     * swipes on to the Fast play card, and its Enter now! opens the tournaments.
     */
    @Test
    public void endOfTurnPromoCard() {
        // the managers fetch afresh (an earlier test's sit-and-go tiers are not this server's)
        GuestSession.startAfresh();
        JobSetup.Remote.guest(server.getBaseUrl(), "Bob");
        JobSetup.challenge("Bob");
        host.launch(null);
        // the Fast play card is offered once Home has the sit-and-go tiers
        JobSetup.await("the sit-and-go tiers", () -> !SitAndGoManager.getInstance().getActiveTiersList().isEmpty(), 10000);
        JobSetup.chanceTurn(host, "Bob");
        ViewPager cards = ((ViewPagerContainer) host.find("id:pager_container")).getViewPager();
        for (int i = 0; i < cards.getAdapter().getCount() && !onScreen(cards, "Fast play"); i++) {
            host.step("swipe id:pager_container left");
        }
        assertTrue(onScreen(cards, "Fast play"));
        host.step("tap text:Enter now!");
        assertEquals(TournamentSubmenuActivity.class, host.current().getClass());
    }

    /** Whether the card with that title is the one the pager shows (a neighbour's edge may show beside it). */
    private static boolean onScreen(ViewPager cards, String title) {
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (card.getLeft() == cards.getScrollX()
                    && title.equals(((TextView) card.findViewById(com.renvifen.dice.free.R.id.title)).getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
