/*
 * Keeps the player's vanity dice and frames in one lazily created singleton and keeps them in step
 * with the server and the local inventory. For each known domain it fetches the full catalog. It
 * splits that catalog into unlocked items (from inventory line items) and locked items (everything
 * else), then fetches which item is equipped. It rebuilds the commodity-to-achievement map along
 * the way. Every change is published as a VanityItemsChangeEvent: a sorted, deduplicated snapshot
 * that the UI reads instead of the live maps. Event-bus handlers for inventory, achievement,
 * login, account-switch and content events re-run parts of this pipeline. A stored set of
 * commodity keys records which unlocked items the player has already seen.
 */
package com.renvifen.core.vanity;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.LruCache;

import com.android.internal.util.Predicate;
import com.google.gson.reflect.TypeToken;
import com.cydero.core.LoginService;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.Intents;
import com.renvifen.core.Res;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.achievements.datasource.AchievementRewardDto;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.AsyncHttpResponseHandler;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.core.chat.ChatFragment;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentManager;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.inventory.InventoryManager;
import com.renvifen.core.inventory.api.CommodityCategoryKey;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.inventory.api.InventoryGetResponse;
import com.renvifen.core.inventory.api.InventoryLineItem;
import com.renvifen.core.inventory.interfaces.InventoryEvent;
import com.renvifen.core.newGameMenu.api.v2.DicePlayer;
import com.renvifen.core.suggestions.SuggestedUser;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.api.CommodityListGetRequest;
import com.renvifen.core.vanity.api.EquipItemPostRequest;
import com.renvifen.core.vanity.api.EquippedItemGetRequest;
import com.renvifen.core.vanity.api.EquippedItemGetResponse;
import com.renvifen.core.vanity.api.UnequipItemDeleteRequest;
import com.renvifen.core.vanity.api.VanityItemsInventoryGetRequest;
import com.renvifen.core.vanity.api.models.EquippedVanityItems;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanitydice.VanityDiceMetadata;
import com.renvifen.core.vanity.vanityframes.VanityFramesMetadata;
import com.renvifen.core.widgets.toaster.Toast;
import com.renvifen.core.widgets.toaster.Toaster;
import com.renvifen.core.widgets.toaster.ToasterCentral;
import com.renvifen.core.widgets.toaster.views.SlideInView;
import com.renvifen.dice.analytics.DiceEvents;
import com.renvifen.dice.free.R;
import com.renvifen.jarcore.login.UserController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * All state lives in per-domain maps that asynchronous response handlers replace or mutate, so
 * readers should go through the getters each time rather than hold on to a returned map.
 */
public class VanityItemManager {
    /**
     * Created on the first getInstance call; the constructor immediately starts network fetches.
     */
    private static VanityItemManager sInstance;
    /**
     * Static, so it is shared across fragments; set by the toaster listener when unlock toasts
     * appear and cleared when they are dismissed, so a second call cannot stack another toaster
     * while one is visible.
     */
    private static boolean unlockMomentShowing = false;
    /**
     * Full catalog per domain, keyed by commodity key; a successful fetch replaces the whole inner
     * map rather than merging into it.
     */
    private Map<VanityDomain, Map<CommodityKey, VanityItem>> allVanityItems = new HashMap<>();
    /**
     * Built from inventory line items whose category matches the domain; it may contain keys that
     * are absent from the catalog.
     */
    private Map<VanityDomain, Map<CommodityKey, VanityItem>> unlockedVanityItems = new HashMap<>();
    /**
     * Catalog minus unlocked keys; it stays empty until the catalog for that domain has arrived.
     */
    private Map<VanityDomain, Map<CommodityKey, VanityItem>> lockedVanityItems = new HashMap<>();
    /**
     * Currently filled with the same items as the locked map, unsorted; the dice snapshot sorts
     * this very list in place.
     */
    private Map<VanityDomain, List<VanityItem>> featuredItems = new HashMap<>();
    /**
     * Domain to equipped commodity key; replaced by the server's map on fetch, and edited only
     * after an equip or unequip request succeeds.
     */
    private Map<VanityDomain, CommodityKey> equippedVanityItemCommodityKeys = new HashMap<>();
    /**
     * Unlocked items of other users, at most 5 users per domain, so viewing a sixth user evicts
     * the least recently used entry.
     */
    private Map<VanityDomain, LruCache<Long, List<VanityItem>>> otherPlayersVanityItems = new HashMap<>();
    /**
     * Commodity key to the achievement that rewards it; entries are added or overwritten but never
     * removed.
     */
    private Map<CommodityKey, AchievementWithProgressDto> commodityAchievementsMap = new HashMap<>();

    /**
     * Empty marker event; its handler refreshes achievements, content and every domain's catalog.
     */
    public static class VanityItemsUpdateEvent {

    }

    /**
     * Immutable-looking snapshot that the UI consumes, carrying the owner's user id so listeners
     * can ignore other users' lists.
     */
    public static class VanityItemsChangeEvent {
        private VanityDomain vanityDomain;
        private long userId;
        private List<VanityItem> lockedItems;
        private List<VanityItem> unlockedItems;
        private List<VanityItem> featuredItems;

        /**
         * Builds the current user's snapshot from the manager's maps. The domain must be one of
         * the known domains, otherwise the map lookups return null and values() throws. Locked and
         * unlocked are fresh copies. Featured is the manager's own list, so the dice sort reorders
         * it in place.
         */
        public VanityItemsChangeEvent(VanityDomain vanityDomain) {
            this.vanityDomain = vanityDomain;
            this.userId = Preferences.getInstance().getUserId();
            this.lockedItems = new ArrayList<>(VanityItemManager.getInstance().getLockedVanityItems(vanityDomain).values());
            this.unlockedItems = new ArrayList<>(VanityItemManager.getInstance().getUnlockedVanityItems(vanityDomain).values());
            this.featuredItems = VanityItemManager.getInstance().getFeaturedVanityItems(vanityDomain);
            // Dice order: featured by descending feature priority; locked with the social die
            // first, then by achievement order; unlocked with the classic die first, then by
            // unlock date.
            if (vanityDomain.equals(VanityDomain.VanityDice)) {
                Collections.sort(featuredItems, VanityItemManager.featuredDiceComparator);
                Collections.sort(lockedItems, lockedDiceComparator);
                Collections.sort(unlockedItems, unlockedDiceComparator);
            } else if (vanityDomain.equals(VanityDomain.VanityFrames)) {
                // Sorting before deduplication decides which level survives: locked is sorted
                // ascending, so the lowest level of each frame name is kept, while unlocked is
                // sorted descending, so the highest is kept. For example, locked Gold levels 4, 2,
                // 3 sort to 2, 3, 4 and reduce to Gold 2.
                Collections.sort(lockedItems, lockedFramesComparator);
                VanityItemManager.removeFramesWithTheSameFrameName(lockedItems);
                Collections.sort(unlockedItems, unlockedFramesComparator);
                VanityItemManager.removeFramesWithTheSameFrameName(unlockedItems);

                // Only the locked list shrinks here, so an empty locked list has nothing to prune.
                if (lockedItems.size() > 0) {
                    // Iterate over the unlocked list of vanity frames and remove the
                    // vanity frames in the locked list that isnt higher level and with the same name.
                    for (VanityItem unlockedFrame : unlockedItems) {
                        // A null unlocked entry or one without frame metadata leaves this null,
                        // and the null check below then keeps every locked frame for it.
                        VanityFramesMetadata unlockedFrameMetaData = null;
                        if (unlockedFrame != null) {
                            unlockedFrameMetaData = unlockedFrame.getMetadataAs(VanityFramesMetadata.class);
                        }
                        // An index loop is used because elements are removed mid-iteration; the
                        // decrement after removal revisits the element that shifted into slot i,
                        // which a for-each loop would instead reject with
                        // ConcurrentModificationException.
                        for (int i = 0; i < lockedItems.size(); i++) {
                            VanityFramesMetadata lockedFrameMetaData = null;
                            if (lockedItems.get(i) != null) {
                                lockedFrameMetaData = lockedItems.get(i).getMetadataAs(VanityFramesMetadata.class);
                            }

                            if (unlockedFrameMetaData != null && lockedFrameMetaData != null
                                    && unlockedFrameMetaData.getFrameName() != null && lockedFrameMetaData.getFrameName() != null) {
                                if (unlockedFrameMetaData.getFrameName().equals(lockedFrameMetaData.getFrameName())) {
                                    // Now lets make sure that the frame level is actually one higher then the unlocked frame.
                                    if (unlockedFrameMetaData.getFrameLevel() + 1 != lockedFrameMetaData.getFrameLevel()) {
                                        lockedItems.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Prepended after sorting and deduplication so the default item is always at index 0
            // and never pruned; it is not stored in the unlocked map, which is why it is added
            // here.
            if (vanityDomain.equals(VanityDomain.VanityDice)) {
                unlockedItems.add(0, VanityItem.CLASSIC_DIE);
            } else if (vanityDomain.equals(VanityDomain.VanityFrames)) {
                unlockedItems.add(0, VanityItem.DEFAULT_FRAME);
            }

        }

        /**
         * Used for other players' lists, where locked and featured are passed as null; the getters
         * turn null into an empty list.
         */
        public VanityItemsChangeEvent(VanityDomain vanityDomain,
                                      long userId,
                                      List<VanityItem> lockedItems,
                                      List<VanityItem> unlockedItems,
                                      List<VanityItem> featuredItems) {
            this.vanityDomain = vanityDomain;
            this.userId = userId;
            this.lockedItems = lockedItems;
            this.unlockedItems = unlockedItems;
            this.featuredItems = featuredItems;
        }

        public long getUserId() {
            return userId;
        }

        /**
         * A null field yields a new empty list on each call, so items added to that result are not
         * kept.
         */
        public List<VanityItem> getLockedItems() {
            return lockedItems != null ? lockedItems : new ArrayList<VanityItem>();
        }

        public List<VanityItem> getUnlockedItems() {
            return unlockedItems != null ? unlockedItems : new ArrayList<VanityItem>();
        }

        public List<VanityItem> getFeaturedItems() {
            return featuredItems != null ? featuredItems : new ArrayList<VanityItem>();
        }

        public VanityDomain getVanityDomain() {
            return vanityDomain;
        }
    }

    /**
     * onSuccess receives the domain's freshly built catalog map before the unlocked and locked
     * maps are rebuilt from it.
     */
    public interface GetAllVanityItemsCallback {
        void onSuccess(Map<CommodityKey, VanityItem> vanityItems);

        void onFailure();
    }

    /**
     * onSuccess receives the same map object the manager stores as the equipped keys.
     */
    public interface GetEquippedVanityItemsCallback {
        void onSuccess(Map<VanityDomain, CommodityKey> vanityItems);

        void onFailure();
    }

    /**
     * onFailure is raised only from the HTTP failure path; equip and unequip handlers define no
     * error override.
     */
    public interface VanityItemActionCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Keeps only items whose related achievement exists and is active; items with no related
     * achievement are excluded.
     */
    public static Predicate<VanityItem> expiredVanityItemExclusionFilter = new Predicate<VanityItem>() {
        @Override
        public boolean apply(VanityItem vanityItem) {
            return vanityItem.getRelatedAchievement() != null && vanityItem.getRelatedAchievement().isActive();
        }
    };

    /**
     * Higher feature priority sorts first: with priorities 5 (left) and 2 (right), 2 - 5 = -3, so
     * the priority-5 item comes first. Null metadata is ordered by Utils.nullableCompare.
     */
    public static Comparator<VanityItem> featuredDiceComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(VanityItem left, VanityItem right) {
            final VanityDiceMetadata leftMetadata = left.getMetadataAs(VanityDiceMetadata.class);
            final VanityDiceMetadata rightMetadata = right.getMetadataAs(VanityDiceMetadata.class);
            return Utils.nullableCompare(leftMetadata, rightMetadata, new Comparator<VanityDiceMetadata>() {
                @Override
                public int compare(VanityDiceMetadata left, VanityDiceMetadata right) {
                    return right.getFeaturePriority() - left.getFeaturePriority();
                }
            }, false);
        }
    };

    /**
     * The social frame always comes first. The other frames sort by ascending level: with levels 3
     * and 1, 3 - 1 = 2 is positive, so level 1 comes first.
     */
    public static Comparator<VanityItem> lockedFramesComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(VanityItem left, VanityItem right) {

            // Move the default social frame to be first in the list
            if (left.getCommodityKey().equals(VanityItem.SOCIAL_FRAME_COMMODITY_KEY)) {
                return -1;
            } else if (right.getCommodityKey().equals(VanityItem.SOCIAL_FRAME_COMMODITY_KEY)) {
                return 1;
            }

            final VanityFramesMetadata leftMetadata = left.getMetadataAs(VanityFramesMetadata.class);
            final VanityFramesMetadata rightMetadata = right.getMetadataAs(VanityFramesMetadata.class);
            return Utils.nullableCompare(leftMetadata, rightMetadata, new Comparator<VanityFramesMetadata>() {
                @Override
                public int compare(VanityFramesMetadata left, VanityFramesMetadata right) {
                    return left.getFrameLevel() - right.getFrameLevel();
                }
            }, false);
        }
    };

    /**
     * Descending level, which lets the deduplication in the change event keep the highest unlocked
     * level of each frame name.
     */
    public static Comparator<VanityItem> unlockedFramesComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(VanityItem left, VanityItem right) {
            final VanityFramesMetadata leftMetadata = left.getMetadataAs(VanityFramesMetadata.class);
            final VanityFramesMetadata rightMetadata = right.getMetadataAs(VanityFramesMetadata.class);
            return Utils.nullableCompare(leftMetadata, rightMetadata, new Comparator<VanityFramesMetadata>() {
                @Override
                public int compare(VanityFramesMetadata left, VanityFramesMetadata right) {
                    return right.getFrameLevel() - left.getFrameLevel();
                }
            }, false);
        }
    };

    /**
     * The classic die sorts first; other dice are ordered by unlock date through
     * Utils.nullableCompare, which also handles missing dates.
     */
    static Comparator<VanityItem> unlockedDiceComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(VanityItem left, VanityItem right) {
            if (left.equals(VanityItem.CLASSIC_DIE)) {
                return -1;
            } else if (right.equals(VanityItem.CLASSIC_DIE)) {
                return 1;
            } else {
                Date leftDate = left.getUnlockDate();
                Date rightDate = right.getUnlockDate();
                return Utils.nullableCompare(leftDate, rightDate, false);
            }
        }
    };

    /**
     * The social die sorts first; other dice follow their related achievement's order via
     * AchievementWithProgressDto.ORDER_COMPARATOR, with missing achievements placed by
     * Utils.nullableCompare.
     */
    static Comparator<VanityItem> lockedDiceComparator = new Comparator<VanityItem>() {
        @Override
        public int compare(VanityItem left, VanityItem right) {
            // We only want the social die at the very top of the list
            if (left.getCommodityKey().equals(VanityItem.SOCIAL_DIE_COMMODITY_KEY)) {
                return -1;
            } else if (right.getCommodityKey().equals(VanityItem.SOCIAL_DIE_COMMODITY_KEY)) {
                return 1;
            } else {
                AchievementWithProgressDto leftAchievement = left.getRelatedAchievement();
                AchievementWithProgressDto rightAchievement = right.getRelatedAchievement();
                return Utils.nullableCompare(leftAchievement, rightAchievement, new Comparator<AchievementWithProgressDto>() {
                    @Override
                    public int compare(AchievementWithProgressDto left, AchievementWithProgressDto right) {
                        return Utils.multiDimensionalCompare(left, right, AchievementWithProgressDto.ORDER_COMPARATOR);
                    }
                }, false);
            }
        }
    };

    /**
     * Every known domain gets empty containers up front, so the getters and the change event never
     * see a null map for a known domain, even before any response arrives.
     */
    private VanityItemManager() {
        for (VanityDomain domain : VanityDomain.knownDomains) {
            allVanityItems.put(domain, new HashMap<CommodityKey, VanityItem>());
            unlockedVanityItems.put(domain, new HashMap<CommodityKey, VanityItem>());
            lockedVanityItems.put(domain, new HashMap<CommodityKey, VanityItem>());
            featuredItems.put(domain, new ArrayList<VanityItem>());
            otherPlayersVanityItems.put(domain, new LruCache<Long, List<VanityItem>>(5));
        }

        // Registration must come before the fetch so the login and account-switch events can retry
        // when credentials are missing at startup.
        Application.getEventBus().register(this);
        fetchAllVanityItems();
    }

    /**
     * Lazy creation means the first caller also triggers the initial catalog requests.
     */
    public static VanityItemManager getInstance() {
        if (sInstance == null) {
            sInstance = new VanityItemManager();
        }
        return sInstance;
    }

    /**
     * Returns the stored map itself; callers mutating it change manager state, and the reference
     * goes stale once a later fetch replaces it.
     */
    public Map<CommodityKey, VanityItem> getAllVanityItems(VanityDomain domain) {
        return allVanityItems.get(domain);
    }

    public Map<CommodityKey, VanityItem> getLockedVanityItems(VanityDomain domain) {
        return lockedVanityItems.get(domain);
    }

    public Map<CommodityKey, VanityItem> getUnlockedVanityItems(VanityDomain domain) {
        return unlockedVanityItems.get(domain);
    }

    public List<VanityItem> getFeaturedVanityItems(VanityDomain domain) {
        return featuredItems.get(domain);
    }

    /**
     * Null when no achievement rewards the key; the classic die always has a synthetic entry once
     * the achievement map has been built.
     */
    public AchievementWithProgressDto getAchievementForCommodityKey(CommodityKey commodityKey) {
        return commodityAchievementsMap.get(commodityKey);
    }

    /**
     * Resolves the equipped key against the catalog, so it returns null if nothing is equipped or
     * the catalog for that domain has not loaded yet.
     */
    public VanityItem getEquippedVanityItem(VanityDomain vanityDomain) {
        return (equippedVanityItemCommodityKeys != null && equippedVanityItemCommodityKeys.containsKey(vanityDomain))
                ? getAllVanityItems(vanityDomain).get(equippedVanityItemCommodityKeys.get(vanityDomain)) : null;
    }

    /**
     * Reads another player's equipped snapshot; null items, a null inner map or a missing domain
     * all give null instead of throwing.
     */
    public VanityItem getEquippedVanityItemFromList(EquippedVanityItems items, VanityDomain vanityDomain) {
        CommodityKey commodityKey;
        VanityItem equippedVanityItem = null;

        if (items != null && items.getItems() != null) {
            commodityKey = items.getItems().get(vanityDomain);

            if (commodityKey != null) {
                equippedVanityItem = getAllVanityItems(vanityDomain).get(commodityKey);
            }
        }

        return equippedVanityItem;
    }

    /**
     * Never returns null: it falls back to the domain's default item.
     */
    public VanityItem getEquippedVanityItemForDicePlayer(DicePlayer player, VanityDomain vanityDomain) {
        EquippedVanityItems items = player.getEquippedVanityItems();

        VanityItem vanityItem = getEquippedVanityItemFromList(items, vanityDomain);
        if (vanityItem == null) {
            vanityItem = getDefaultVanityItemForDomain(vanityDomain);
        }

        return vanityItem;
    }

    public VanityItem getEquippedVanityItemForSuggestedUser(SuggestedUser suggestedUser, VanityDomain vanityDomain) {
        EquippedVanityItems items = suggestedUser.getEquippedVanityItems();

        VanityItem vanityItem = getEquippedVanityItemFromList(items, vanityDomain);
        if (vanityItem == null) {
            vanityItem = getDefaultVanityItemForDomain(vanityDomain);
        }

        return vanityItem;
    }

    /**
     * Uses the DicePlayer cached in local storage; if that user is not cached, the domain default
     * is returned.
     */
    public VanityItem getEquippedVanityItemForUserId(long userId, VanityDomain vanityDomain) {
        VanityItem vanityItem = null;

        DicePlayer player = Application.getStorage().get(userId, DicePlayer.class);
        if (player != null) {
            vanityItem = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(player, vanityDomain);
        }

        if (vanityItem == null) {
            vanityItem = getDefaultVanityItemForDomain(vanityDomain);
        }

        return vanityItem;
    }

    /**
     * The device user is answered from the manager's own equipped state. For anyone else it tries
     * the user's equipped list, then the cached DicePlayer, then the default. The final fallback
     * only runs when no cached player exists, because the DicePlayer path already substitutes the
     * default.
     */
    public VanityItem getEquippedVanityItemForUser(User user, VanityDomain vanityDomain) {
        VanityItem vanityItem;

        if (user.getUserId() == Preferences.getInstance().getDeviceUser().getUserId()) {
            vanityItem = getEquippedVanityItemForCurrentPlayer(vanityDomain);
        } else {
            EquippedVanityItems items = user.getEquippedVanityItems();

            vanityItem = getEquippedVanityItemFromList(items, vanityDomain);
            if (vanityItem == null) {
                DicePlayer player = Application.getStorage().get(user.getUserId(), DicePlayer.class);
                if (player != null) {
                    vanityItem = VanityItemManager.getInstance().getEquippedVanityItemForDicePlayer(player, vanityDomain);
                }
            }

            if (vanityItem == null) {
                vanityItem = getDefaultVanityItemForDomain(vanityDomain);
            }
        }

        return vanityItem;
    }

    public VanityItem getEquippedVanityItemForCurrentPlayer(VanityDomain vanityDomain) {
        VanityItem vanityItem = getEquippedVanityItem(vanityDomain);
        if (vanityItem == null) {
            vanityItem = getDefaultVanityItemForDomain(vanityDomain);
        }

        return vanityItem;
    }

    /**
     * Domains other than dice and frames also get the classic die, because of the initial value.
     */
    public VanityItem getDefaultVanityItemForDomain(VanityDomain vanityDomain) {
        VanityItem vanityItem = VanityItem.CLASSIC_DIE;
        if (vanityDomain.equals(VanityDomain.VanityDice)) {
            vanityItem = VanityItem.CLASSIC_DIE;
        } else if (vanityDomain.equals(VanityDomain.VanityFrames)) {
            vanityItem = VanityItem.DEFAULT_FRAME;
        }

        return vanityItem;
    }

    /**
     * Any domain other than frames gets the dice placeholder drawable.
     */
    public int getVanityItemEmptySlotResId(VanityDomain vanityDomain) {
        int emptySlotResId = R.drawable.vanity_dice_empty;
        if (vanityDomain.equals(VanityDomain.VanityFrames)) {
            emptySlotResId = R.drawable.vanity_frame_empty;
        }

        return emptySlotResId;
    }

    /**
     * Asynchronous; the maps and the change event update only when the catalog response arrives.
     */
    public void update(final VanityDomain domain) {
        fetchAllVanityItems(domain);
    }

    /**
     * Called on inventory changes, so locked and unlocked are rebuilt from the existing catalog
     * without a new request.
     */
    private void updateVanityItemMaps() {
        for (VanityDomain domain : VanityDomain.knownDomains) {
            updateVanityItemsMaps(domain);
        }
    }

    /**
     * Must run after the catalog for the domain has been stored, because locked items are derived
     * by subtracting unlocked keys from the catalog.
     */
    public void updateVanityItemsMaps(final VanityDomain domain) {
        List<InventoryLineItem> lineItems = FP.filter(new Predicate<InventoryLineItem>() {
            @Override
            public boolean apply(InventoryLineItem inventoryLineItem) {

                // Unknown domains fall back to the dice category.
                CommodityCategoryKey commodityType = CommodityCategoryKey.VanityDice;

                if (domain.equals(VanityDomain.VanityDice)) {
                    commodityType = CommodityCategoryKey.VanityDice;
                } else if (domain.equals(VanityDomain.VanityFrames)) {
                    commodityType = CommodityCategoryKey.VanityFrames;
                }

                return inventoryLineItem != null &&
                        inventoryLineItem.getCategoryKey() != null &&
                        inventoryLineItem.getCategoryKey().equals(commodityType);
            }
        }, InventoryManager.getLineItems());

        // The old map is cleared before being replaced, so any caller still holding the previous
        // reference sees it empty rather than stale.
        unlockedVanityItems.get(domain).clear();
        Map<CommodityKey, VanityItem> unlockedItemsMap = new HashMap<>();
        for (InventoryLineItem lineItem : lineItems) {
            // If two line items share a commodity key, the later one wins.
            unlockedItemsMap.put(lineItem.getCommodityKey(), VanityItem.fromInventoryLineItem(lineItem));
        }
        unlockedVanityItems.put(domain, unlockedItemsMap);

        lockedVanityItems.get(domain).clear();
        Map<CommodityKey, VanityItem> lockedItemsMap = new HashMap<>();
        // Example: catalog {A, B, C} with inventory {B, D} gives locked {A, C}; D stays unlocked
        // even though the catalog does not contain it.
        lockedItemsMap.putAll(getAllVanityItems(domain));
        lockedItemsMap.keySet().removeAll(unlockedVanityItems.get(domain).keySet());
        lockedVanityItems.put(domain, lockedItemsMap);

        featuredItems.get(domain).clear();
        // Featured mirrors locked at this point; ordering is applied only when a change event is
        // built.
        List<VanityItem> featuredItems = new ArrayList<>(lockedVanityItems.get(domain).values());
        this.featuredItems.put(domain, featuredItems);

        // Runs before the event is posted, but the auto-equip it may trigger is asynchronous and
        // posts its own event later.
        if (domain.equals(VanityDomain.VanityFrames)) {
            equipIfLatestFrameIsHigherLevel(getEquippedVanityItem(domain), unlockedItemsMap);
        }

        Application.getEventBus().post(new VanityItemsChangeEvent(domain));
    }

    /**
     * Upgrades the equipped frame to any unlocked frame with the same name and a higher level.
     * Nothing happens when no frame is equipped or the equipped frame lacks metadata. Each
     * matching frame starts its own equipItem call with no callback.
     */
    private void equipIfLatestFrameIsHigherLevel(VanityItem currentlyEquipped, Map<CommodityKey, VanityItem> unlockedItemsMap) {
        // If we already have the currently equipped frame and this list is not empty
        if (currentlyEquipped != null && unlockedItemsMap != null && !unlockedItemsMap.isEmpty()) {
            VanityFramesMetadata currentMetaData = currentlyEquipped.getMetadataAs(VanityFramesMetadata.class);
            // If we have frame metadata
            if (currentMetaData != null) {
                for (VanityItem newVanityItem : unlockedItemsMap.values()) {
                    VanityFramesMetadata newMetaData = newVanityItem.getMetadataAs(VanityFramesMetadata.class);
                    // if theres new frame metadata
                    if (newMetaData != null
                            && currentMetaData.getFrameName() != null
                            && newMetaData.getFrameName() != null
                            && currentMetaData.getFrameName().compareTo(newMetaData.getFrameName()) == 0
                            && currentMetaData.getFrameLevel() < newMetaData.getFrameLevel()) {
                        // Let's equip the item
                        equipItem(VanityDomain.VanityFrames, newVanityItem, null);
                    }
                }
            }
        }
    }

    /**
     * Fills the map in order of precedence. First comes the synthetic classic-die entry, which has
     * a description but no progress. Achievements in progress are keyed by their primary reward
     * and overwrite older entries. Then all achievements are added for every reward key not yet
     * present, so an in-progress achievement is never replaced by a finished or inactive one.
     */
    private void updateAchievementMap() {
        AchievementWithProgressDto ach = new AchievementWithProgressDto();
        ach.setDescription(Res.getString(R.string.vanity_dice_classic_description));
        ach.setShowProgress(false);
        commodityAchievementsMap.put(VanityItem.CLASSIC_DIE_COMMODITY_KEY, ach);

        List<AchievementWithProgressDto> achievements = AchievementManager.getInstance().getAllAchievementsInProgress();
        for (AchievementWithProgressDto achievement : achievements) {
            AchievementRewardDto primaryReward = achievement.getPrimaryReward();
            if (primaryReward != null) {
                commodityAchievementsMap.put(primaryReward.getCommodityKey(), achievement);
            }
        }

        List<AchievementWithProgressDto> allAchievements = AchievementManager.getInstance().getAllAchievements();

        for (AchievementWithProgressDto achievement : allAchievements) {
            for (AchievementRewardDto achievementRewardDto : achievement.getAchievementRewards()) {
                if (!commodityAchievementsMap.containsKey(achievementRewardDto.getCommodityKey())) {
                    commodityAchievementsMap.put(achievementRewardDto.getCommodityKey(),achievement);
                }
            }
        }

        // Let's update to make sure we refresh the UI for feature vanity dices
        for (VanityDomain domain : VanityDomain.knownDomains) {
            Application.getEventBus().post(new VanityItemsChangeEvent(domain));
        }

    }


    /**
     * Sends one catalog request per known domain.
     */
    public void fetchAllVanityItems() {
        for (VanityDomain domain : VanityDomain.knownDomains) {
            fetchAllVanityItems(domain);
        }
    }

    private void fetchAllVanityItems(final VanityDomain domain) {
        fetchAllVanityItems(null, domain);
    }

    /**
     * Without credentials it returns before any request and does not invoke the callback, so
     * callers waiting on it receive neither success nor failure.
     */
    private void fetchAllVanityItems(final GetAllVanityItemsCallback callback, final VanityDomain domain) {
        if (!Preferences.haveCredentials()) {
            Timber.d("Skipping commodity list fetch without credentials");
            return;
        }

        CommodityListGetRequest commodityListGetRequest = new CommodityListGetRequest(domain);
        APIAsyncClient.run(commodityListGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<List<VanityItem>>(new TypeToken<APIResponse<List<VanityItem>>>() {
        }) {
            @Override
            public void onSuccess(int code, APIResponse<List<VanityItem>> response) {
                // A response with no data changes nothing and does not notify the callback.
                if (response != null && response.getData() != null) {
                    List<VanityItem> allVanityItemsList = response.getData();
                    Map<CommodityKey, VanityItem> allVanityItemsMap = new HashMap<>();
                    for (VanityItem vanityItem : allVanityItemsList) {
                        // Duplicate commodity keys in the response collapse to the last item.
                        allVanityItemsMap.put(vanityItem.getCommodityKey(), vanityItem);
                    }
                    allVanityItems.put(domain, allVanityItemsMap);

                    if (callback != null) {
                        callback.onSuccess(allVanityItemsMap);
                    }

                    // The order matters: maps need the new catalog, and the equipped lookup in the
                    // upgrade step needs both. Because this runs per domain, each domain's success
                    // sends its own equipped-items request.
                    updateVanityItemsMaps(domain);
                    updateAchievementMap();
                    fetchEquippedVanityItems();
                }
            }

            @Override
            public void onFailure(APIResponse<List<VanityItem>> response) {
                super.onFailure(response);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // Unlike the equipped-items fetch, a transport error here does not reach the callback.
            @Override
            public void onError(Throwable error) {
                super.onError(error);
            }
        });
    }

    private void fetchEquippedVanityItems() {
        fetchEquippedVanityItems(null);
    }

    /**
     * Replaces the whole equipped map with the server's map, requests content for each equipped
     * item and marks each as seen, so equipped items never count as new.
     */
    private void fetchEquippedVanityItems(final GetEquippedVanityItemsCallback callback) {
        EquippedItemGetRequest equippedItemGetRequest = new EquippedItemGetRequest();
        APIAsyncClient.run(equippedItemGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<EquippedItemGetResponse>(new TypeToken<APIResponse<EquippedItemGetResponse>>() {
        }) {
            @Override
            public void onSuccess(int code, APIResponse<EquippedItemGetResponse> response) {
                EquippedItemGetResponse equippedItemGetResponse = response.getData();
                if (equippedItemGetResponse != null) {
                    equippedVanityItemCommodityKeys = response.getData().getItems();

                    for (CommodityKey commodityKey : equippedVanityItemCommodityKeys.values()) {
                        Content.acquire(ContentType.VanityItems, commodityKey, true, false, null, null);
                        markItemAsSeen(commodityKey);
                    }

                    if (callback != null) {
                        callback.onSuccess(equippedVanityItemCommodityKeys);
                    }
                }
            }

            @Override
            public void onFailure(APIResponse<EquippedItemGetResponse> response) {
                super.onFailure(response);
                if (callback != null) {
                    callback.onFailure();
                }
            }

            // Transport errors are reported to the callback the same way as HTTP failures.
            @Override
            public void onError(Throwable error) {
                super.onError(error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * The local equipped key changes only after the POST succeeds, while the analytics event is
     * logged immediately after the request is started, whatever its outcome. The event records the
     * current unlocked count and false for unequip.
     */
    public void equipItem(final VanityDomain domain, final VanityItem vanityItem, final VanityItemActionCallback callback) {
        EquipItemPostRequest equipItemPostRequest = new EquipItemPostRequest(domain, vanityItem);
        APIAsyncClient.run(equipItemPostRequest.toAPIRequest(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, String response) {
                equippedVanityItemCommodityKeys.put(domain, vanityItem.getCommodityKey());
                Application.getEventBus().post(new VanityItemsChangeEvent(domain));

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        Application.getAnalytics().log(new DiceEvents.VanityItemEquipped(vanityItem.getCommodityKey().getKey(), getUnlockedVanityItems(domain).size(), false, domain.getKey()));
    }

    /**
     * After success the domain has no equipped key, so isItemEquipped then reports the domain
     * default as equipped.
     */
    public void unequipItem(final VanityDomain domain, final VanityItemActionCallback callback) {
        UnequipItemDeleteRequest unequipItemDeleteRequest = new UnequipItemDeleteRequest(domain);
        APIAsyncClient.run(unequipItemDeleteRequest.toAPIRequest(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int code, String response) {
                equippedVanityItemCommodityKeys.remove(domain);
                Application.getEventBus().post(new VanityItemsChangeEvent(domain));

                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
        // Logged with a null key and the unequip flag set, again regardless of the request
        // outcome.
        Application.getAnalytics().log(new DiceEvents.VanityItemEquipped(null, getUnlockedVanityItems(domain).size(), true, domain.getKey()));
    }

    /**
     * For the current user the event is built from the manager's own maps. For other users it uses
     * the LRU cache or fetches their inventory, caches the result and posts the event. A failed
     * fetch posts nothing and caches nothing, so the next call retries.
     */
    public void acquireUnlockedVanityItemsForUser(final long userId, final VanityDomain domain) {
        if (userId == Preferences.getInstance().getUserId()) {
            Application.getEventBus().post(new VanityItemsChangeEvent(domain));
        } else if (otherPlayersVanityItems.get(domain).get(userId) != null) {
            Application.getEventBus().post(new VanityItemsChangeEvent(domain, userId, null, otherPlayersVanityItems.get(domain).get(userId), null));
        } else {
            VanityItemsInventoryGetRequest vanityDiceInventoryGetRequest = new VanityItemsInventoryGetRequest(userId, domain);
            APIAsyncClient.run(vanityDiceInventoryGetRequest.toAPIRequest(), new TypedAsyncHttpResponseHandler<InventoryGetResponse>(new TypeToken<APIResponse<InventoryGetResponse>>() {
            }) {
                @Override
                public void onSuccess(int code, APIResponse<InventoryGetResponse> response) {
                    List<VanityItem> unlockedVanityItems = new ArrayList<>();
                    for (InventoryLineItem lineItem : response.getData().getItems()) {
                        unlockedVanityItems.add(VanityItem.fromInventoryLineItem(lineItem));
                    }
                    otherPlayersVanityItems.get(domain).put(userId, unlockedVanityItems);
                    Application.getEventBus().post(new VanityItemsChangeEvent(domain, userId, null, unlockedVanityItems, null));
                }

                @Override
                public void onFailure(APIResponse<InventoryGetResponse> response) {
                    super.onFailure(response);
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                }
            });
        }
    }

    /**
     * Switches to the social die or frame only when the player is on the default, which includes
     * having nothing equipped; a chosen custom item is left alone.
     */
    public void equipSocialItems(Context context) {
        if (VanityItemManager.getInstance().isItemEquipped(VanityItem.CLASSIC_DIE, VanityDomain.VanityDice)) {
            equipAndAcquireItem(context, VanityDomain.VanityDice, VanityItem.SOCIAL_DIE);
        }

        if(VanityItemManager.getInstance().isItemEquipped(VanityItem.DEFAULT_FRAME, VanityDomain.VanityFrames)) {
            equipAndAcquireItem(context, VanityDomain.VanityFrames, VanityItem.SOCIAL_FRAME);
        }
    }

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException.
     * Equipping and content download run independently; the extra change event on download lets
     * the UI redraw once the asset file exists.
     */
    private void equipAndAcquireItem(Context context, final VanityDomain vanityDomain, final VanityItem vanityItem) {
        VanityItemManager.getInstance().equipItem(vanityDomain, vanityItem, null);

        Content.acquire(ContentType.VanityItems, vanityItem.getCommodityKey(), false, true, (Activity) context, new ContentManager.ContentListener() {

            @Override
            public void onFailure(ContentManager.Reason reason) {

            }

            @Override
            public void onReceived(File targetFile) {
                Application.getEventBus().post(new VanityItemsChangeEvent(vanityDomain));
            }

            @Override
            public void onDownloading() {

            }

        });
    }

    /**
     * Domains other than dice and frames leave the message text empty. The chat intent carries the
     * current user and the given id as extras, along with the prefilled compliment.
     */
    public void compliment(Context context, VanityDomain domain, VanityItem vanityItem, long recipientId) {
        String messageText = "";
        if (domain.equals(VanityDomain.VanityDice)) {
            messageText = Res.phrase(R.string.fragment_vanity_dice_compliment_message).put("name", vanityItem.getName()).format().toString();
        } else if (domain.equals(VanityDomain.VanityFrames)) {
            messageText = Res.phrase(R.string.fragment_vanity_frame_compliment_message).put("name", vanityItem.getName()).format().toString();
        }

        context.startActivity(new Intents.Builder("chat.VIEW")
                .add("com.renvifen.core.chat.Chat.extra_recipient_id", Preferences.getInstance().getUserId())
                .add("com.renvifen.core.chat.Chat.extra_sender_id", recipientId)
                .add(ChatFragment.EXTRA_PREPOPULATED_TEXT, messageText)
                .toIntent());
    }

    /**
     * Example: with nothing equipped for frames, isItemEquipped(DEFAULT_FRAME, VanityFrames) is
     * true, and any other frame is false.
     */
    public boolean isItemEquipped(VanityItem vanityItem, VanityDomain domain) {
        VanityItem equippedItem = getEquippedVanityItem(domain);
        return (equippedItem != null && equippedItem.equals(vanityItem))
                || (equippedItem == null && domain.equals(VanityDomain.VanityDice) && vanityItem.equals(VanityItem.CLASSIC_DIE))
                || (equippedItem == null && domain.equals(VanityDomain.VanityFrames) && vanityItem.equals(VanityItem.DEFAULT_FRAME));
    }

    /**
     * Compares commodity keys rather than whole items, so any item carrying the social key
     * qualifies.
     */
    public boolean isSocialItem(VanityItem vanityItem, VanityDomain domain) {
        return (domain.equals(VanityDomain.VanityDice) && vanityItem.getCommodityKey().equals(VanityItem.SOCIAL_DIE_COMMODITY_KEY))
                || (domain.equals(VanityDomain.VanityFrames) && vanityItem.getCommodityKey().equals(VanityItem.SOCIAL_FRAME_COMMODITY_KEY));
    }

    /**
     * True if any known domain reports the item unlocked.
     */
    public boolean isItemUnlocked(VanityItem vanityItem) {
        for (VanityDomain domain : VanityDomain.knownDomains) {
            if (isItemUnlocked(vanityItem, domain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The two default items count as unlocked in every domain, even though they never appear in
     * the unlocked map.
     */
    private boolean isItemUnlocked(VanityItem vanityItem, VanityDomain domain) {
        return getUnlockedVanityItems(domain).containsKey(vanityItem.getCommodityKey())
                || vanityItem.equals(VanityItem.CLASSIC_DIE)
                || vanityItem.equals(VanityItem.DEFAULT_FRAME);
    }

    /**
     * True if any known domain considers the item new.
     */
    public boolean isItemNew(VanityItem vanityItem) {
        for (VanityDomain domain : VanityDomain.knownDomains) {
            if (isItemNew(vanityItem, domain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An item is new only if every check passes: it is unlocked, not equipped, not a default, and
     * its key is absent from the seen set. A frame also must not have a higher level of the same
     * name unlocked. Example: unlocked and unseen Gold 1 stops being new once Gold 2 is unlocked.
     */
    private boolean isItemNew(VanityItem vanityItem, VanityDomain domain) {
        final HashSet<CommodityKey> keys = Application.getStorage().get("SEEN_VANITY_ITEM", HashSet.class);

        // A frame is never new once a higher level of it is unlocked
        return (!VanityDomain.VanityFrames.equals(domain) || !isFrameHigherLevelUnlocked(vanityItem))
                && isItemUnlocked(vanityItem, domain)
                && !isItemEquipped(vanityItem, domain)
                && !vanityItem.equals(VanityItem.CLASSIC_DIE)
                && !vanityItem.equals(VanityItem.DEFAULT_FRAME)
                && (keys == null || !keys.contains(vanityItem.getCommodityKey()));
    }

    /**
     * Scans the unlocked frames for the same frame name at a strictly higher level; items without
     * metadata or a frame name never match.
     */
    private boolean isFrameHigherLevelUnlocked(VanityItem vanityItem) {
        boolean isHigherLevelUnlocked = false;

        VanityFramesMetadata currentMetaData = vanityItem.getMetadataAs(VanityFramesMetadata.class);
        if(currentMetaData != null) {
            // Check whether a higher level of the same frame is unlocked
            for(VanityItem item : getUnlockedVanityItems(VanityDomain.VanityFrames).values()) {
                VanityFramesMetadata otherMetaData = item.getMetadataAs(VanityFramesMetadata.class);
                if(otherMetaData != null && currentMetaData.getFrameName() != null && otherMetaData.getFrameName() != null) {
                    if(currentMetaData.getFrameName().equals(otherMetaData.getFrameName()) ) {
                        if(currentMetaData.getFrameLevel() < otherMetaData.getFrameLevel()){
                            isHigherLevelUnlocked = true;
                            break;
                        }
                    }
                }
            }
        }

        return isHigherLevelUnlocked;
    }

    /**
     * An item with no related achievement is never limited-time.
     */
    public boolean isItemLimitedTime(VanityItem vanityItem) {
        AchievementWithProgressDto achievementWithProgressDto = vanityItem.getRelatedAchievement();
        return achievementWithProgressDto != null && achievementWithProgressDto.isSeasonal();
    }

    public boolean isVanityDiceAwardingAchievement(AchievementWithProgressDto achievement) {
        return isVanityItemAwardingAchievement(achievement, VanityDomain.VanityDice);
    }

    public boolean isVanityFramesAwardingAchievement(AchievementWithProgressDto achievement) {
        return isVanityItemAwardingAchievement(achievement, VanityDomain.VanityFrames);
    }

    public boolean isVanityItemAwardingAchievement(AchievementWithProgressDto achievement) {
        for (VanityDomain domain : VanityDomain.knownDomains) {
            if (isVanityItemAwardingAchievement(achievement, domain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks only the primary reward, and only against the loaded catalog, so it returns false
     * until the catalog arrives.
     */
    private boolean isVanityItemAwardingAchievement(AchievementWithProgressDto achievement, VanityDomain domain) {
        AchievementRewardDto achievementRewardDto = achievement.getPrimaryReward();
        return achievementRewardDto != null && getAllVanityItems(domain).containsKey(achievementRewardDto.getCommodityKey());
    }

    public boolean hasNewItems() {
        for (VanityDomain domain : VanityDomain.knownDomains) {
            if (hasNewItems(domain)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An empty or missing unlocked map is treated as having nothing new.
     */
    private boolean hasNewItems(VanityDomain domain) {
        if (getUnlockedVanityItems(domain) == null || getUnlockedVanityItems(domain).size() <= 0) {
            return false;
        }

        for (VanityItem vanityItem : getUnlockedVanityItems(domain).values()) {
            if (isItemNew(vanityItem, domain)) {
                return true;
            }
        }

        return false;
    }

    public void markItemAsSeen(VanityItem vanityItem) {
        markItemAsSeen(vanityItem.getCommodityKey());
    }

    /**
     * Read-modify-write of the whole stored set; a missing set starts empty, so the first mark
     * stores a one-element set.
     */
    private void markItemAsSeen(CommodityKey key) {
        HashSet<CommodityKey> keys = Application.getStorage().get("SEEN_VANITY_ITEM", HashSet.class);
        if (keys == null) {
            keys = new HashSet<>();
        }
        keys.add(key);
        Application.getStorage().put("SEEN_VANITY_ITEM", keys);
    }

    /**
     * Nothing is written when no set has been stored yet.
     */
    public void clearItemAsSeen(CommodityKey key) {
        HashSet<CommodityKey> keys = Application.getStorage().get("SEEN_VANITY_ITEM", HashSet.class);
        if(keys != null) {
            keys.remove(key);
            Application.getStorage().put("SEEN_VANITY_ITEM", keys);
        }
    }

    /**
     * Copies the queue into a set, dropping duplicates, and clears the queue before showing, so
     * the same unlocks are not shown again. The flag only becomes true once the toaster is shown,
     * not when it is enqueued.
     */
    public static void showQueuedVanityDiceUnlockMoments(Fragment fragment) {
        if (!unlockMomentShowing && AchievementManager.getInstance().getQueuedUnlockedVanityItems().size() > 0) {
            Set<VanityItem> unlockedVanityDice = new HashSet<>(AchievementManager.getInstance().getQueuedUnlockedVanityItems());
            AchievementManager.getInstance().clearQueuedUnlockedVanityItems();

            new Toaster(SlideInView.newInstance(fragment.getActivity()), ToasterCentral.getFragmentController(fragment))
            .enqueue(ToasterCentral.getVanityItemsUnlockedToasts(fragment.getActivity(), unlockedVanityDice))
            .withListener(new Toaster.Listener() {
                @Override
                public void onShown(Toaster toaster) {
                    unlockMomentShowing = true;
                }
                @Override
                public void onToastSwapped(Toaster toaster, Toast toastShown, Toast nextToastAboutToBeShown) {

                }
                @Override
                public void onDismissed(Toaster toaster) {
                    unlockMomentShowing = false;
                }
            }).show();
        }
    }

    /**
     * The event-bus handlers below run because the constructor registers this instance.
     */
    public void onEvent(InventoryEvent event) {
        updateVanityItemMaps();
    }

    public void onEvent(AchievementManager.AchievementEvent event) {
        updateAchievementMap();
    }

    /**
     * Login and account switch both rerun the full fetch, which the credentials check may have
     * skipped at startup.
     */
    public void onEvent(LoginService.LoginCompleteEvent event) {
        fetchAllVanityItems();
    }

    public void onEvent(UserController.AccountSwitchEvent event) {
        fetchAllVanityItems();
    }

    /**
     * Requests content again for every equipped item after content changes.
     */
    public void onEvent(Content.ContentUpdatedEvent event) {
        for (CommodityKey commodityKey : equippedVanityItemCommodityKeys.values()) {
            Content.acquire(ContentType.VanityItems, commodityKey, true, false, null, null);
        }
    }

    /**
     * Refreshes achievements and content, then each domain's catalog; the catalog callbacks
     * rebuild the maps and the achievement map once responses arrive.
     */
    public void onEvent(VanityItemManager.VanityItemsUpdateEvent vanityItemsUpdateEvent) {
        AchievementManager.getInstance().update(true);
        Content.update(true);
        for (VanityDomain domain : VanityDomain.knownDomains) {
            getInstance().update(domain);
        }
    }

    /**
     * Keeps the first occurrence of each frame name and removes later ones, so the caller's prior
     * sort decides which level survives. Example: [Gold 3, Silver 1, Gold 1] becomes [Gold 3,
     * Silver 1]. Null items and frames without a name are never removed.
     */
    public static void removeFramesWithTheSameFrameName(List<VanityItem> vanityFrames) {
        for (int i = 0; i < vanityFrames.size(); ++i) {

            VanityFramesMetadata leftFrameMetaData = null;
            if (vanityFrames.get(i) != null) {
                leftFrameMetaData = vanityFrames.get(i).getMetadataAs(VanityFramesMetadata.class);
            }

            for (int j = i + 1; j < vanityFrames.size(); ++j) {
                VanityFramesMetadata rightFrameMetaData = null;
                if (vanityFrames.get(j) != null) {
                    rightFrameMetaData = vanityFrames.get(j).getMetadataAs(VanityFramesMetadata.class);
                }

                // if theres frame metadata
                if (leftFrameMetaData != null && rightFrameMetaData != null
                    && leftFrameMetaData.getFrameName() != null
                    && rightFrameMetaData.getFrameName() != null) {
                    if (leftFrameMetaData.getFrameName().compareTo(rightFrameMetaData.getFrameName()) == 0) {
                        // The decrement re-examines the element that shifted into index j after
                        // the removal.
                        vanityFrames.remove(j);
                        --j;
                    }
                }
            }
        }
    }

    /**
     * Searches the whole frame catalog, locked or unlocked, for an exact name and level match; a
     * null frameName throws because equals is called on it.
     */
    public VanityItem getVanityFrameWithLevel(final String frameName, final int level) {

        return FP.find(new Predicate<VanityItem>() {
            @Override
            public boolean apply(VanityItem input) {
                VanityFramesMetadata metaData = input.getMetadataAs(VanityFramesMetadata.class);
                return metaData != null && level == metaData.getFrameLevel() && frameName.equals(metaData.getFrameName());
            }
        }, getAllVanityItems(VanityDomain.VanityFrames).values());

    }


}
