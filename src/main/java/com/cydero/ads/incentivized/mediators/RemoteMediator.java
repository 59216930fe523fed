/*
 * Chooses the provider list from a JSON array of network names, downloaded at construction and
 * again on a load once the last request is more than a day old. The download runs asynchronously
 * and reports through onRemoteSuccess or onRemoteError, which only store the name order; providers
 * is rebuilt lazily in updateProviderListIfNeeded on the next activity creation or load. The first
 * rebuild uses the built-in default order; after that a stored remote order wins, and a failed
 * download reverts to the default. Names become provider objects through the Providers singleton,
 * and unknown names are logged and skipped.
 */
package com.cydero.ads.incentivized.mediators;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.cydero.ads.incentivized.interfaces.IncentivizedAdProvider;
import com.cydero.ads.incentivized.interfaces.IncentivizedProviderLoadListener;
import com.cydero.ads.manager.interfaces.AdManagerConfig;
import com.cydero.ads.networks.Providers;
import com.cydero.ads.utils.Utils;
import com.cydero.ads.utils.logging.AdLog;
import com.cydero.ads.utils.logging.enums.AdNetwork;
import com.cydero.analytics.model.AdType;
import com.cydero.ads.utils.logging.enums.EventType;
import com.cydero.ads.utils.logging.enums.SystemLayer;
import com.cydero.ads.utils.remote.HttpDownloadAsyncListener;
import com.cydero.ads.utils.remote.HttpDownloadAsyncTask;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Controls the processing of availability of incentivized ads from the managed ad providers.
 * If the request for remote control fails, pull from a default list of provider names
 */
public class RemoteMediator extends BaseMediator implements HttpDownloadAsyncListener {

    /**
     * Null means no usable remote order, so rebuilds use the default list; a response that fails
     * to parse leaves the previous value in place.
     */
    protected CopyOnWriteArrayList<String> remoteOrder;
    private AdManagerConfig config;
    private String packageName;
    private String deviceType;
    /**
     * Makes the first rebuild use the default order even if a remote order has already arrived.
     */
    private boolean initialized;
    /**
     * Time of the last request attempt, set even when the URL is invalid, so expiry counts from
     * the attempt.
     */
    private Date remoteLoadDate;

    public RemoteMediator(Application application,
                          AdManagerConfig config) {
        super();
        this.config = config;
        packageName = application.getPackageName();
        // Becomes a path segment of the config URL.
        deviceType = Utils.isTablet(application.getApplicationContext()) ? "tablet" : "phone";
        // The request starts here, but providers stays empty until an activity is created or a
        // load is requested.
        requestRemoteOrder();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        updateProviderListIfNeeded(activity);
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void loadIncentivized(Activity activity, IncentivizedProviderLoadListener listener) {

        // A refresh only starts the download; this load uses whatever order is already stored.
        if (isRemoteConfigExpired()) {
            requestRemoteOrder();
        }

        // Rebuilding before delegating makes the waterfall run over the current order.
        updateProviderListIfNeeded(activity);

        super.loadIncentivized(activity, listener);
    }

    @Override
    public void onRemoteSuccess(String response) {
        String[] providerNames;
        try {
            // Example: the response ["vungle","tapjoy"] gives a two-name array; a JSON object
            // instead of an array throws IllegalStateException and is caught below.
            providerNames = parseNetworkNames(response);
        } catch (JsonParseException | IllegalStateException | ClassCastException | UnsupportedOperationException e) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED, new Pair<String, Object>("Failed to Parse Remote Network Config", response));
            // Returning keeps the previous order instead of falling back to the default.
            return;
        }
        setProviderOrder(Arrays.asList(providerNames));
    }

    @Override
    public void onRemoteError(Exception e) {
        AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED, new Pair<String, Object>("Failed to load remote network config", e.toString()));
        // The default order takes effect at the next rebuild.
        remoteOrder = null;
    }

    public void setProviderOrder(List<String> providerNames) {
        // The names are copied; the new order only affects providers at the next
        // updateProviderListIfNeeded.
        remoteOrder = new CopyOnWriteArrayList<>(providerNames);
    }

    protected void updateProviderListIfNeeded(Activity activity) {

        if (!initialized) {
            setupProviderList(activity, getDefaultProviderOrder());
            initialized = true;
        } else if (remoteOrder == null) {
            setupProviderList(activity, getDefaultProviderOrder());
        } else {
            setupProviderList(activity, remoteOrder);
        }
    }

    protected void setupProviderList(Activity activity, List<String> providerNames) {
        // The list is rebuilt only when the order differs, so an unchanged order keeps the
        // existing provider objects.
        if (!providerOrderMatches(activity, providers, providerNames)) {
            // Only providers is replaced; readyProviders keeps any entries it already holds.
            providers.clear();
            Providers ps = Providers.getInstance();
            ArrayList<String> badNetworkNames = new ArrayList<>();
            for (String providerName : providerNames) {
                // A null lookup counts as an unknown name. Example: ["tapjoy", "foo"] with foo
                // unknown gives providers [tapjoy] and logs foo; the size check in
                // providerOrderMatches then mismatches on each later call, so the list is rebuilt
                // each time.
                IncentivizedAdProvider provider = ps.getIncentivizedByName(activity, providerName);
                if (provider != null) {
                    providers.add(provider);
                } else {
                    badNetworkNames.add(providerName);
                }
            }

            if (badNetworkNames.size() > 0) {
                AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED, new Pair<String, Object>("Error", String.format(Locale.US, "No networks with name(s): %s ", badNetworkNames.toString())));
            }

            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURED, new Pair<String, Object>("Networks", providers.toString()));
        }
    }

    /**
     * @return true if remote order is null. False if remote order is set
     */
    public boolean usingDefaultOrder() {
        return remoteOrder == null;
    }

    /**
     * Requests the provider order from the configured remote control URL
     */
    private void requestRemoteOrder() {
        remoteLoadDate = new Date();
        URL remoteUrl;
        try {
            // An absent or empty base URL makes buildConfigUrl return "", which throws
            // MalformedURLException, so no download starts.
            remoteUrl = new URL(buildConfigUrl());
        } catch (MalformedURLException e) {
            AdLog.log(SystemLayer.MEDIATOR, AdNetwork.None, AdType.INCENTIVIZED, EventType.AD_NETWORK_CONFIGURE_FAILED, new Pair<String, Object>("Error", String.format(Locale.US, "Remote URL invalid: %s",
                    config.getIncentivizedControlUrl())));
            return;
        }
        HttpDownloadAsyncTask downloadTask = new HttpDownloadAsyncTask(this);
        // The result comes back through onRemoteSuccess or onRemoteError.
        AsyncTaskInstrumentation.execute(downloadTask, remoteUrl);
    }

    private boolean providerOrderMatches(Activity activity, List<IncentivizedAdProvider> currentProviders, List<String> providerNames) {
        if (providerNames.size() != currentProviders.size()) {
            return false;
        }
        Providers ps = Providers.getInstance();
        for (int i = 0; i < providerNames.size(); i++) {
            // A match relies on Providers returning an equal object for the same name on repeated
            // lookups.
            if (!currentProviders.get(i).equals(ps.getIncentivizedByName(activity, providerNames.get(i)))) {
                return false;
            }
        }

        return true;
    }

    /**
     * A new list on each call, in default priority order.
     */
    protected List<String> getDefaultProviderOrder() {
        List<String> providerNames = new ArrayList<>();
        providerNames.add("tapjoy");
        providerNames.add("vungle");
        providerNames.add("applovin");
        providerNames.add("adcolony");
        return providerNames;
    }

    private String buildConfigUrl() {
        String baseUrl = config.getIncentivizedControlUrl();
        // Example: base B, package p on a tablet gives B/p/android/tablet/config.json.
        return baseUrl != null && !baseUrl.isEmpty()
                ? config.getIncentivizedControlUrl() + "/" + packageName + "/android/" + deviceType + "/config.json"
                : "";
    }

    private String[] parseNetworkNames(String response) throws JsonParseException,
            IllegalStateException, ClassCastException, UnsupportedOperationException {
        JsonElement jElement = new JsonParser().parse(response);
        JsonArray jArray = jElement.getAsJsonArray();
        String[] networks = new String[jArray.size()];

        for (int i = 0; i < jArray.size(); i++) {
            networks[i] = jArray.get(i).getAsString();
        }

        return networks;
    }

    private boolean isRemoteConfigExpired() {
        if (remoteLoadDate != null) {
            final Date now = new Date();
            // The limit is 86,400,000 ms, 24 hours; with no request ever made the config never
            // counts as expired.
            return (now.getTime() - remoteLoadDate.getTime()) > (86400 * 1000 /* Once a day */);
        } else {
            return false;
        }
    }
}
