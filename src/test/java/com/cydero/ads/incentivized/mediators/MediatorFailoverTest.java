/*
 * Runs StandardMediator against two in-memory providers that answer synchronously, one without
 * fill and one with, and checks failover. A load that fails on the first provider moves to the
 * next, and the caller hears exactly one ready or one failure. A show goes only to the provider
 * that loaded. Ad events raised along the way are recorded as "type network" strings so their
 * order can be asserted.
 */
package com.cydero.ads.incentivized.mediators;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedInvalidationListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderShowListener;
import com.cydero.ads.manager.enums.AdFailureReason;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.cydero.ads.utils.analytics.AdEvent;
import com.cydero.ads.utils.analytics.AdEventListener;
import com.cydero.ads.utils.analytics.AdEventManager;
import com.cydero.ads.utils.logging.enums.AdNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediatorFailoverTest {

    private final List<String> events = new ArrayList<>();
    /**
     * Appends each event as its eventType and network joined by a space, e.g. "AD_LOAD_REQUESTED
     * Tapjoy".
     */
    private final AdEventListener recorder = new AdEventListener() {
        @Override
        public void onReceiveEvent(AdEvent adEvent) {
            events.add(adEvent.eventType + " " + adEvent.network);
        }
    };

    @Before
    public void listen() {
        // AdEventManager is reached through static calls, so the recorder is added before each
        // test and removed after it; otherwise it would outlive its test and keep collecting
        // events.
        AdEventManager.addEventListener(recorder);
    }

    @After
    public void stopListening() {
        AdEventManager.removeEventListener(recorder);
    }

    @Test
    public void loadFailsOverToTheNextProviderAndShowsItsVideo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NetworkProvider noFill = new NetworkProvider(AdNetwork.Tapjoy, false);
        NetworkProvider fill = new NetworkProvider(AdNetwork.Vungle, true);
        StandardMediator mediator = new StandardMediator(RuntimeEnvironment.getApplication(), null);
        // The order in the list is the order tried: Tapjoy (no fill) first, then Vungle.
        mediator.providers.addAll(Arrays.asList(noFill, fill));

        final List<String> results = new ArrayList<>();
        mediator.loadIncentivized(activity, new IncentivizedProviderLoadListener() {
            @Override
            public void onIncentivizedReady() {
                results.add("ready");
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                results.add("failed " + reason);
            }
        });

        // Only one callback reaches the caller: Tapjoy's no-fill is handled inside the mediator,
        // not passed on.
        assertEquals(Arrays.asList("ready"), results);
        assertEquals(1, noFill.loads);
        assertEquals(1, fill.loads);
        // Tapjoy's failure event is expected last, after Vungle's load has already succeeded, so
        // any change in when the mediator records a failure changes this list.
        assertEquals(Arrays.asList("AD_LOAD_REQUESTED Tapjoy", "AD_LOAD_REQUESTED Vungle",
                "AD_LOAD_SUCCEEDED Vungle", "AD_LOAD_FAILED Tapjoy"), events);
        // Ready because Vungle's provider set its ready flag during the load.
        assertTrue(mediator.isIncentivizedReady());

        mediator.showIncentivized(activity, new IncentivizedProviderShowListener() {
            @Override
            public void onIncentivizedAdShown() {
                results.add("shown");
            }

            @Override
            public void onIncentivizedAdFinished() {
                results.add("finished");
            }

            @Override
            public void onReward(boolean rewarded) {
                results.add("reward " + rewarded);
            }

            @Override
            public void onRemoveAds(Context context) {
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                results.add("show failed " + reason);
            }
        });

        // The show callbacks follow the earlier "ready" in the order
        // NetworkProvider.showIncentivized fires them.
        assertEquals(Arrays.asList("ready", "shown", "finished", "reward true"), results);
        assertEquals(0, noFill.shows);
        assertEquals(1, fill.shows);
        // Showing cleared Vungle's ready flag, and Tapjoy never became ready, so no provider is
        // ready any more.
        assertFalse(mediator.isIncentivizedReady());
    }

    @Test
    public void loadFailsWhenEveryProviderHasNoFill() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StandardMediator mediator = new StandardMediator(RuntimeEnvironment.getApplication(), null);
        mediator.providers.addAll(Arrays.asList(new NetworkProvider(AdNetwork.Tapjoy, false),
                new NetworkProvider(AdNetwork.Vungle, false)));

        final List<AdFailureReason> failures = new ArrayList<>();
        mediator.loadIncentivized(activity, new IncentivizedProviderLoadListener() {
            @Override
            public void onIncentivizedReady() {
            }

            @Override
            public void onFailure(AdFailureReason reason) {
                failures.add(reason);
            }
        });

        // With both providers out of fill, the caller gets exactly one failure carrying
        // NO_AD_AVAILABLE, not one per provider.
        assertEquals(Arrays.asList(AdFailureReason.NO_AD_AVAILABLE), failures);
        assertFalse(mediator.isIncentivizedReady());
    }

    /**
     * A network that answers at once: with a video when it has fill, otherwise with no fill.
     */
    private static class NetworkProvider extends EmptyActivityLifecycleCallbacks implements IncentivizedAdProvider {
        final AdNetwork network;
        final boolean hasFill;
        /**
         * Set by a load with fill, cleared by a show or by invalidateIncentivized, and returned by
         * isIncentivizedReady.
         */
        boolean ready;
        /**
         * Counters the tests read to see which providers the mediator called.
         */
        int loads;
        int shows;

        NetworkProvider(AdNetwork network, boolean hasFill) {
            this.network = network;
            this.hasFill = hasFill;
        }

        @Override
        public void loadIncentivized(Activity activity, IncentivizedProviderLoadListener loadListener) {
            // Counted even on no fill, so a provider that was tried and failed shows loads == 1.
            loads++;
            if (hasFill) {
                ready = true;
                loadListener.onIncentivizedReady();
            } else {
                loadListener.onFailure(AdFailureReason.NO_AD_AVAILABLE);
            }
        }

        @Override
        public void showIncentivized(Activity activity, IncentivizedProviderShowListener showListener) {
            // Fires shown, finished and reward(true) synchronously and in that order, so the test
            // sees all three before showIncentivized returns.
            shows++;
            ready = false;
            showListener.onIncentivizedAdShown();
            showListener.onIncentivizedAdFinished();
            showListener.onReward(true);
        }

        @Override
        public boolean isIncentivizedReady() {
            return ready;
        }

        @Override
        public void invalidateIncentivized() {
            ready = false;
        }

        @Override
        public AdNetwork network() {
            return network;
        }

        /**
         * Keeps no listener, so this provider never reports an invalidation of its own.
         */
        @Override
        public void registerIncentivizedInvalidationListener(IncentivizedInvalidationListener invalidationListener) {
        }
    }
}
