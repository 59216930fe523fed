/*
 * Keeps one process-wide inventory in static fields, loaded lazily from app storage under a fixed
 * key, with "owned" as the default bucket for every convenience overload. Local changes go through
 * adjust, which changes the inventory, saves it, and then posts a change event. Server refreshes
 * and credit calls share one kind of response handler. On success that handler builds a fresh
 * inventory from the response, swaps it in, reapplies bonus rolls spent locally, saves, notifies
 * listeners, and then starts a one-at-a-time queue of content downloads that runs only on Wi-Fi.
 * SpendListener checks a balance before a spend and offers a purchase prompt or a dialog when the
 * balance is short.
 */
package com.renvifen.core.inventory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.gson.reflect.TypeToken;
import com.cydero.utils.network.ContentDownloader;
import com.cydero.utils.network.NetworkUtils;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIRequest;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.batching.BatchedRequest;
import com.renvifen.core.api.batching.BatchedRequestDto;
import com.renvifen.core.api.batching.BatchedResponseDto;
import com.renvifen.core.api.batching.BatchedResponseElement;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.game.manager.GameManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityCreditRequest;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetRequest;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.api.SubscriptionItem;
import com.renvifen.core.inventory.interfaces.InventoryChangeEvent;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.inventory.interfaces.InventoryStoreErrorEvent;
import com.renvifen.core.inventory.interfaces.InventoryUpdateListener;
import com.renvifen.core.purchasing.monetization.Monetization;
import com.renvifen.core.purchasing.monetization.StoreFront;
import com.renvifen.core.scratchers.ScratcherController;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.tournaments.fragments.NotEnoughCurrencyDialog;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.config.Settings;
import com.renvifen.dice.analytics.LeanPlumEvents;
import com.renvifen.dice.free.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class InventoryManager {
    /**
     * Null until the first getInventory call. It is replaced wholesale, not edited, on each
     * successful server response.
     */
    private static Inventory inventory; // do not access directly
    /**
     * Filled while a server response is processed and drained by startDownload. The list outlives
     * each update, so items left from an earlier response stay queued with the new ones.
     */
    private static List<ContentDownloader> queue = new ArrayList<ContentDownloader>();
    /**
     * Epoch milliseconds of the last request sent by update. It is only consulted when an
     * inventory request already appears to be running.
     */
    private static long lastUpdate;
    /**
     * Five minutes in milliseconds. update doubles it, so a request that still counts as running
     * blocks new ones for up to ten minutes.
     */
    private static long MAX_CACHE_AGE = TimeUnit.MINUTES.toMillis(5);

    /**
     * Falls back to an empty InventoryImpl when storage holds nothing, so callers never get null
     * from here.
     */
    public static Inventory getInventory() {
        if(inventory == null) {
            inventory = Application.getStorage().get("inventory_storage_key", InventoryImpl.class);
            if(inventory == null) inventory = new InventoryImpl();
        }
        return inventory;
    }
    /**
     * Writes the field directly rather than through getInventory, so it stores whichever instance
     * is currently held, including one just swapped in by a server response.
     */
    public static void saveInventory() {
        Application.getStorage().put("inventory_storage_key", inventory);
    }

    public static InventoryLineItem getLineItem(String bucket, CommodityKey commodityKey, CommodityCategoryKey categoryKey) {
        return getInventory().getItem(bucket, commodityKey, categoryKey);
    }
    /**
     * Overloads below fill in the "owned" bucket and a null category.
     */
    public static InventoryLineItem getLineItem(CommodityKey commodityKey, CommodityCategoryKey categoryKey) {
        return getLineItem("owned", commodityKey, categoryKey);
    }
    public static InventoryLineItem getLineItem(CommodityKey commodityKey) {
        return getLineItem(commodityKey, null);
    }

    public static List<InventoryLineItem> getLineItemsForCategory(String bucket, CommodityCategoryKey categoryKey) {
        return getInventory().getItems(bucket, categoryKey);
    }
    public static List<InventoryLineItem> getLineItemsForCategory(CommodityCategoryKey categoryKey) {
        return getLineItemsForCategory("owned", categoryKey);
    }

    /**
     * Passes a null category, so the lookup goes by commodity key alone.
     */
    public static int getQuantity(String bucket, CommodityKey commodityKey) {
        return getInventory().getQuantity(bucket, commodityKey, null);
    }

    public static int getQuantity(CommodityKey commodityKey) {
        return getQuantity("owned", commodityKey);
    }

    /**
     * Saves before posting the event, so listeners that react to the event see the persisted
     * value. A negative quantity debits.
     */
    public static void adjust(String bucket, CommodityKey commodityKey, CommodityCategoryKey categoryKey, int quantity) {
        getInventory().adjust(bucket, commodityKey, categoryKey, quantity);
        saveInventory();
        notifyInventoryChanged();
    }

    public static void adjust(CommodityKey commodityKey, CommodityCategoryKey categoryKey, int quantity) {
        // A null key is ignored here, while the bucket overload above passes it straight on to the
        // inventory.
        if (commodityKey != null) {
            adjust("owned", commodityKey, categoryKey, quantity);
        }
    }

    /**
     * Adds the item's quantity as given. subtract negates it, so an item with quantity 3 lowers
     * the balance by 3.
     */
    public static void add(String bucket, InventoryLineItem lineItem) {
        adjust(bucket, lineItem.getCommodityKey(), lineItem.getCategoryKey(), lineItem.getQuantity());
    }
    public static void add(InventoryLineItem lineItem) {
        add("owned", lineItem);
    }

    public static void subtract(String bucket, InventoryLineItem lineItem) {
        adjust(bucket, lineItem.getCommodityKey(), lineItem.getCategoryKey(), -lineItem.getQuantity());
    }
    public static void subtract(InventoryLineItem lineItem) {
        subtract("owned", lineItem);
    }

    /**
     * Non-forced refresh with no listener. It is skipped while another inventory request is
     * running, unless the last one was sent over ten minutes ago.
     */
    public static void update() {
        update(getResponseHandler(null), false);
    }

    /**
     * Sends a request even when one is already running.
     */
    public static void forceUpdate() {
        update(getResponseHandler(null), true);
    }

    /**
     * A new handler is built for each request, so the scratcher snapshot and the listener belong
     * to that one call. The listener may be null, and every caller in this class passes null.
     */
    private static TypedAsyncHttpResponseHandler<InventoryGetResponse> getResponseHandler(final InventoryUpdateListener listener) {
        return new TypedAsyncHttpResponseHandler<InventoryGetResponse>(new TypeToken<APIResponse<InventoryGetResponse>>(){}) {
            int scratcherBalanceBeforeUpdate;

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // The count is taken before the request goes out, so onSuccess can report how many
                // scratchers the refresh added or removed.
                scratcherBalanceBeforeUpdate = ScratcherController.getScratcherCount();
            }

            @Override
            public void onFailure(APIResponse<InventoryGetResponse> content) {
                if (listener != null) {
                    // The listener receives the response's own status code, and this path is also
                    // used when a response carries no data.
                    listener.onUpdateFailure(content.getStatusCode());
                }
            }

            @Override
            public void onSuccess(int statusCode, APIResponse<InventoryGetResponse> content) {
                InventoryGetResponse data = content.getData();
                if(data != null) {
                    List<InventoryLineItem> items = data.getItems();
                    // Only valid subscriptions are merged into the owned items. Invalid ones are
                    // dropped and never reach the new inventory.
                    for(SubscriptionItem subscription : data.getSubscriptions()) {
                        if(subscription.isValid()) {
                            // ensure that subscriptions show up if quantity not set
                            if(subscription.getQuantity() == 0) {
                                subscription.setQuantity(1);
                            }
                            items.add(subscription);
                        }
                    }

                    // The new state is built in a separate instance and swapped in only once it is
                    // complete. This depends on a new InventoryImpl already holding "gifts" and
                    // "owned" maps that get returns.
                    InventoryImpl returned = new InventoryImpl();
                    Map<CommodityKey, InventoryLineItem> newGifts = (Map<CommodityKey, InventoryLineItem>) returned.get("gifts");
                    Map<CommodityKey,InventoryLineItem> newOwned = (Map<CommodityKey,InventoryLineItem>) returned.get("owned");
                    newGifts.clear();
                    // Gifts are keyed by commodity key, so a later gift with the same key replaces
                    // an earlier one.
                    for(InventoryLineItem item : data.getGifts()) {
                        newGifts.put(item.getCommodityKey(), item);
                    }
                    newOwned.clear();
                    for(InventoryLineItem item : items) {
                        // Items without a key are dropped. For duplicate keys the last one wins,
                        // so a subscription appended above replaces a regular item with the same
                        // key.
                        if(item.getCommodityKey() != null) {
                            newOwned.put(item.getCommodityKey(), item);

                            enqueueContentDownloadIfNecessary(item);
                        }
                    }

                    // From here on, getInventory returns the server's state, and the previous
                    // local contents are discarded.
                    inventory = returned;

                    // pending spent bonus rolls
                    adjust(CommodityKey.BonusRolls, null, -GameManager.getPendingSpentBonusRolls());
                    saveInventory();
                    int endScratcherCount = ScratcherController.getScratcherCount();
                    InventoryChangeDetails details = new InventoryChangeDetails();
                    // Positive when the refresh added scratchers. For example, 3 before and 5
                    // after gives 2.
                    details.setScratcherBalanceChange(endScratcherCount - scratcherBalanceBeforeUpdate);
                    notifyInventoryChanged(details);

                    // Downloads start only after the new inventory has been saved and announced.
                    startDownload();

                    if (listener != null) {
                        listener.onUpdateSuccess();
                    }
                } else {
                    // data was null, call failure
                    onFailure(content);
                }
            }
            @Override
            public void onError(Throwable error) {
                if (listener != null) {
                    // No response exists here, so the listener is given the fixed code -100 in
                    // place of a status code.
                    listener.onUpdateFailure(-100);
                }
            }
        };
    }

    private static void update(final TypedAsyncHttpResponseHandler<InventoryGetResponse> onDone, boolean forceUpdate) {
        // Without stored credentials no request is sent and the handler is never called, so a
        // listener gets neither success nor failure.
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping inventory update without credentials");
        } else {
            InventoryGetRequest inventoryGetRequest = new InventoryGetRequest();
            // Example: a request sent 4 minutes ago and still running blocks this one. At 11
            // minutes, which is past 2 × 5, a second request is sent alongside it. forceUpdate
            // bypasses both checks.
            if (!APIAsyncClient.isRunning(InventoryGetRequest.class)
                || new Date().getTime() - lastUpdate > 2 * InventoryManager.MAX_CACHE_AGE
                || forceUpdate) {
                // The timestamp marks when the request is sent, not when it completes.
                lastUpdate = new Date().getTime();
                APIAsyncClient.run(inventoryGetRequest, onDone);
            }
        }
    }

    /**
     * Replaces the whole line item instead of adding to its quantity. Unlike adjust it saves but
     * posts no change event, and it ignores items with a null key.
     */
    public static void setLineItem(String bucket, InventoryLineItem lineItem) {
        if(lineItem.getCommodityKey() != null) {
            getInventory().clobber(bucket, lineItem.getCommodityKey(), lineItem);
            saveInventory();
        }
    }
    public static void setLineItem(InventoryLineItem lineItem) {
        setLineItem("owned", lineItem);
    }
    /**
     * Stores the item in the "gifts" bucket with the same replace semantics.
     */
    public static void setGift(InventoryLineItem item) {
        setLineItem("gifts", item);
    }


    // sends InventoryChangeEvent
    public static void notifyInventoryChanged(InventoryChangeDetails inventoryChangeDetails) {
        // Runs on every change notification, so onRemoveAdsPurchased can be called many times
        // while the item stays owned.
        InventoryLineItem item = getLineItem(CommodityKey.NoAds, null);
        // NoAds can be a subscription or consumable
        boolean isDashRemoved = item != null && (!(item instanceof SubscriptionItem) ? item.getQuantity() > 0 : ((SubscriptionItem)item).isValid());
        if(isDashRemoved) {
            Preferences.getInstance().onRemoveAdsPurchased();
        }
        sendInventoryChangeEvent(inventoryChangeDetails);
    }

    // sends InventoryChangeEvent
    public static void notifyInventoryChanged() {
        notifyInventoryChanged(null);
    }

    // sends InventoryStoreErrorEvent
    public static void notifyInventoryChangeError(){
        sendInventoryStoreErrorEvent();
    }

    /**
     * A null downloader means the item has nothing to predownload.
     */
    private static void enqueueContentDownloadIfNecessary(InventoryLineItem item) {
        ContentDownloader downloader = InventoryUtils.getContentDownloader(item);
        if (downloader != null) {
            queue.add(downloader);
        }
    }

    // initiates process to download the first thing in the queue. This will chain callbacks to process the rest of the queue
    private static void startDownload() {
        // Each completion, success or failure, calls this method again, so the queue drains one
        // item at a time. When Wi-Fi is off, the remaining items stay queued until a later
        // successful response calls this again.
        if(!queue.isEmpty() && NetworkUtils.isWifiOn(Application.getContext())) {
            // The item is removed before it is acquired, so a failed download is not retried by
            // this chain.
            ContentDownloader downloader = queue.remove(0);
            downloader.acquire(new ContentDownloader.ContentDownloadListener() {
                @Override
                public void onFailure() {
                    startDownload();
                }

                @Override
                public void onReceived(File file) {
                    startDownload();
                }

                @Override
                public void onDownloading() {
                    // nop
                }
            });
        }
    }

    private static void sendInventoryChangeEvent(InventoryChangeDetails inventoryChangeDetails) {
        InventoryEvent event = new InventoryChangeEvent(inventoryChangeDetails);
        Application.getEventBus().post(event);
    }

    private static void sendInventoryStoreErrorEvent() {
        InventoryEvent event = new InventoryStoreErrorEvent() {
        };
        Application.getEventBus().post(event);
    }

    public static List<InventoryLineItem> getLineItems(String bucket) {
        // The returned list is a new ArrayList, so adding to it or removing from it leaves the
        // bucket alone. The line items inside it are the stored objects.
        return new ArrayList<InventoryLineItem>(getInventory().getBucket(bucket).values());
    }
    public static List<InventoryLineItem> getLineItems() {
        return getLineItems("owned");
    }

    /**
     * The credit response goes to a new inventory handler. Null data there is treated as
     * failure.
     */
    public static void facebookCredit() {
        Context context = Application.getContext();
        CommodityCreditRequest creditRequest = new CommodityCreditRequest();
        creditRequest.setCommodityId(1);
        creditRequest.setMemo("NUF Facebook");
        // The credit quantity comes from an integer resource rather than from a line item.
        creditRequest.setQuantity(context.getResources().getInteger(R.integer.login_facebook_inventory_incentive_quantity));
        creditRequest.setLedgerEntryType(Enums.LedgerEntryType.FACEBOOK_CONNECT_BONUS);
        creditRequest.setReferenceId("0");
        // The response is parsed as an inventory response. When it carries data, it replaces the
        // local inventory, and null data counts as failure.
        APIAsyncClient.run(creditRequest, getResponseHandler(null));
    }

    /**
     * Unlike requestCredit, nothing is adjusted locally first. The balance changes only if the
     * server response carries inventory data.
     */
    public static void incentivizedVideoBonusRoll() {
        CommodityCreditRequest creditRequest = new CommodityCreditRequest();
        creditRequest.setCommodityKey(CommodityKey.BonusRolls);
        creditRequest.setMemo("Incentivized Video Bonus Roll");
        // The reward quantity is read through Settings, and incentivizedVideoScratcher uses the
        // same setting.
        creditRequest.setQuantity(Settings.getMutableInt(R.integer.incentivized_video_reward_quantity));
        creditRequest.setLedgerEntryType(Enums.LedgerEntryType.INCENTIVIZED_VIDEO_WATCHED);
        creditRequest.setReferenceId("0");
        APIAsyncClient.run(creditRequest, getResponseHandler(null));
    }

    public static void incentivizedVideoScratcher() {
        CommodityCreditRequest creditRequest = new CommodityCreditRequest();
        creditRequest.setCommodityKey(CommodityKey.UnknownScratcher);
        creditRequest.setMemo("Incentivized Video Scratcher");
        creditRequest.setQuantity(Settings.getMutableInt(R.integer.incentivized_video_reward_quantity));
        creditRequest.setLedgerEntryType(Enums.LedgerEntryType.INCENTIVIZED_VIDEO_WATCHED);
        creditRequest.setReferenceId("0");
        APIAsyncClient.run(creditRequest, getResponseHandler(null));
    }

    public static void requestCredit(String referenceId, InventoryLineItem... changes) {

        // Null or empty input returns early, changing nothing and sending nothing.
        if(changes == null || changes.length == 0) {
            Timber.w("requestCredit called with nothing to credit");
            return;
        }

        if(changes.length == 1) {
            InventoryLineItem lineItem = changes[0];
            // The balance changes locally before the server call. The handler does nothing on
            // failure, so the local change remains if the request fails.
            add(lineItem);
            // A single change is sent even when its quantity is zero. The batch path skips zero
            // quantities.
            APIRequest request = InventoryUtils.generateCreditRequestRequest(referenceId, lineItem);
            APIAsyncClient.run(request, getResponseHandler(null));
        }
        else {
            for (InventoryLineItem lineItem : changes) {
                // Every change is applied locally, including ones with zero quantity, which the
                // batch then leaves out.
                add(lineItem);
            }

            BatchedRequest batch = InventoryUtils.generateBatchedCreditRequestRequest(referenceId, changes, getResponseHandler(null));
            // In the batch, only the last request carries the inventory handler, so the local
            // inventory is refreshed at most once per batch.
            APIAsyncClient.HTTP_CLIENT.enqueue(batch);
        }
    }

    // attaches an inventory refresh request to a batch request.
    public static BatchedRequest batchWithInventoryUpdate(APIRequest request) {
        // The refresh request gets its own inventory handler, so its response replaces the local
        // inventory as update does.
        APIRequest inventoryGetRequest = new InventoryGetRequest().toAPIRequest();
        inventoryGetRequest.setHttpResponseHandler(getResponseHandler(null));

        BatchedRequestDto containerDto = new BatchedRequestDto();
        UUID uuid = containerDto.addRequest(request);
        // Registered against the caller's request id. This is the same two-argument linking form
        // that InventoryUtils uses to chain credit requests.
        final UUID inventoryId = containerDto.addRequest(uuid, inventoryGetRequest);
        BatchedRequest updateInventoryRequest = new BatchedRequest(containerDto) {

            /**
             * Puts the inventory response ahead of the other responses.
             */
            @Override
            protected Iterable<Map.Entry<UUID, BatchedResponseElement>> getResponseIterable(BatchedResponseDto batchedResponse) {
                Set<Map.Entry<UUID,BatchedResponseElement>> entries = batchedResponse.getResponses().entrySet();
                List<Map.Entry<UUID, BatchedResponseElement>> list = new ArrayList<Map.Entry<UUID, BatchedResponseElement>>(entries);
                Collections.sort(list, new Comparator<Map.Entry<UUID, BatchedResponseElement>>() {
                    @Override
                    public int compare(Map.Entry<UUID, BatchedResponseElement> lhs, Map.Entry<UUID, BatchedResponseElement> rhs) {
                        // Only the inventory entry is ordered first, and all other pairs compare
                        // equal. Collections.sort is stable, so the rest keep their entrySet
                        // order.
                        return lhs.getKey().equals(inventoryId) ? -1 : rhs.getKey().equals(inventoryId) ? 1 : 0;
                    }});
                return list;
            }
        };
        return updateInventoryRequest;
    }

    public static void spendCommodityIfAvailable(final CommodityKey commodity, final int amount, Activity activity, Enums.IapContext iapContext,
                                                 Enums.InsufficientCurrencyContext insufficientContext, StoreFront source, SpendListener response){
        // A null commodity always takes the available branch, with null passed on. Example: a
        // balance of 3 and an amount of 5 give a shortBy of 2.
        if (commodity != null && getQuantity(commodity) < amount) {
            int shortBy = amount - getQuantity(commodity);
            Application.getAnalytics().log(new LeanPlumEvents.InsufficientCurrencyForAction(null, source, commodity, amount, shortBy));
            response.onInsufficientCommodity(activity, commodity, shortBy, iapContext, insufficientContext, source);
        } else {
            // Reports availability only. The debit is left to the listener, for example by calling
            // debitLocally.
            response.onCommodityAvailable(commodity, amount);
        }
    }

    /**
     * Subclasses must implement onCommodityAvailable. The default shortage handling tries a
     * monetization prompt first and shows the currency dialog only if no prompt was shown.
     */
    public static abstract class SpendListener{
        /**
         * The user has enough commodity, you can go ahead with your purchase/subtraction/etc.
         * @param commodity The commodity that was requested to be debited.
         * @param amount The amount of the commodity requested to be debited.
         */
        public abstract void onCommodityAvailable(CommodityKey commodity, int amount);

        /**
         * The user does not have enough commodity to do what she was planning, you should inform them.
         * @param commodity The type of commodity that the user is short.
         * @param shortBy   The amount of commodity she is short by.
         */
        protected void onInsufficientCommodity(Activity activity, CommodityKey commodity, int shortBy, Enums.IapContext iapContext, Enums.InsufficientCurrencyContext actionContext, StoreFront source){
            if (!showMonetization(activity, shortBy, commodity, iapContext, source)){
                showNotEnoughCurrencyDialog(commodity, shortBy, actionContext, activity);
            }
        }

        /**
         * Presents a Monetization prompt if one is available
         * @return true if a Monetization prompt was shown, otherwise false
         */
        protected boolean showMonetization(Activity activity, int shortBy, CommodityKey commodity, Enums.IapContext iapContext, StoreFront source){
            // A null source is replaced by UnknownStorefront before the prompt is requested.
            return Monetization.showPromptIfAvailable(shortBy, commodity, source == null ? StoreFront.UnknownStorefront : source, activity, iapContext);
        }

        /**
         * Shows the insufficient currency dialog.
         */
        protected void showNotEnoughCurrencyDialog(CommodityKey commodity, int shortBy, Enums.InsufficientCurrencyContext actionContext, Activity activity){
            Bundle args = new Bundle();
            args.putInt("KEY_SHORT_BY", shortBy);
            args.putParcelable("KEY_COMMODITY_KEY", commodity);
            args.putSerializable("KEY_CONTEXT", actionContext);
            // The activity must be a BaseActivity, or the cast throws ClassCastException. The
            // dialog is not shown again while one with the same tag is already showing.
            BaseFragment.showDialogFragmentIfNotShowing(((BaseActivity) activity).getSupportFragmentManager(), NotEnoughCurrencyDialog.class, NotEnoughCurrencyDialog.TAG, args);
        }

        /**
         * Debits a local value only, does no communication to backend server
         */
        protected void debitLocally(CommodityKey commodity, int amount){
            // Null keys and non-positive amounts are ignored, so this can never credit. It goes
            // through adjust, so the change is saved and a change event is posted.
            if (commodity != null && amount > 0){
                InventoryManager.adjust(commodity, null, -amount);
            }
        }
    }

    public static boolean isNewCurrencyEnabled(){
        // Read as a mutable setting on each call rather than cached here.
        return Settings.getMutableBoolean(R.bool.new_currency_enabled);
    }
}
