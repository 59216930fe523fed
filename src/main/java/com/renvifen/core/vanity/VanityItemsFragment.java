/*
 * Lists a user's vanity items for one domain, grouped into grid rows, with pull-to-refresh. After
 * its root view is built the fragment registers on the event bus and asks the item manager for the
 * user's items. It then rebuilds its rows whenever a matching change event arrives. The owner sees
 * both unlocked and locked items, while other users see only unlocked ones. Subclasses decide the
 * column count and the header.
 */
package com.renvifen.core.vanity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.functional.FP;
import com.renvifen.core.Application;
import com.renvifen.core.achievements.AchievementManager;
import com.renvifen.core.content.Content;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A class for a fragment that will show a list of Vanity Items
 */
public abstract class VanityItemsFragment extends BaseFragment implements OnRefreshListener {

    public static final String KEY_DISPLAY_VANITY_ITEM = VanityItemsFragment.class.getCanonicalName() + ".key.display_vanity_item";
    protected ListView vanityItemsGridView;
    protected long userId;
    /**
     * Defaults to dice; subclasses can assign another domain before the root view is created.
     */
    protected VanityDomain vanityDomain = VanityDomain.VanityDice;

    private PullToRefreshLayout pullToRefreshLayout;

    private ModelDrivenBaseAdapter<VanityItem> vanityItemsAdapter;

    private View noItemsTextView;

    /**
     * Keeps only featured items that have not expired; it is cleared and refilled on each matching
     * event and left for subclasses to use.
     */
    protected List<VanityItem> featuredItems = new ArrayList<VanityItem>();

    private List<VanityItem> lockedItems;
    private List<VanityItem> unlockedItems;

    private List<VanityItemsRowData> rows = new ArrayList<VanityItemsRowData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_vanity_items, null, false);

        vanityItemsGridView = (ListView) v.findViewById(R.id.vanity_items_grid);
        noItemsTextView = v.findViewById(R.id.no_items);
        pullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptrLayout);

        return v;
    }

    @Override
    protected void onRootCreated(View root, Bundle savedInstanceState) {
        super.onRootCreated(root, savedInstanceState);
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);

        // The adapter exists and the bus registration is in place before the items are requested,
        // so the change event that answers the request finds both ready.
        vanityItemsAdapter = VanityItemsAdapterFactory.newInstance((BaseActivity) getActivity(), rows);
        registerForEvents();

        if (getArguments() == null) {
            setUserId(Preferences.getInstance().getUserId(), vanityDomain);
        } else {
            // A missing "key.user_id" argument falls back to the signed-in user, the same as
            // having no arguments at all.
            long userId = getArguments().getLong("key.user_id", Preferences.getInstance().getUserId());
            setUserId(userId, vanityDomain);
        }

        setupHeader();
        vanityItemsGridView.setAdapter(vanityItemsAdapter);

        pullToRefreshLayout.setRefreshComplete();
    }

    private void setUserId(long userId, VanityDomain vanityDomain) {
        this.userId = userId;
        VanityItemManager.getInstance().acquireUnlockedVanityItemsForUser(userId, vanityDomain);
    }

    private void refreshAdapter(VanityDomain vanityDomain) {
        // The rows list is cleared and refilled in place rather than replaced, because this same
        // list object was given to the adapter factory.
        rows.clear();
        // The owner gets rows built from unlocked and locked items, while a visitor's rows come
        // from unlocked items only.
        if (Preferences.getInstance().getUserId() == userId) {
            rows.addAll(VanityItemsAdapterFactory.convertToRows(userId, vanityDomain, unlockedItems, lockedItems, getNumColumns(getActivity())));
        } else {
            rows.addAll(VanityItemsAdapterFactory.convertToRows(userId, vanityDomain, unlockedItems, getNumColumns(getActivity())));
        }
        vanityItemsAdapter.notifyDataSetChanged();
        setupHeader();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterForEvents();
    }

    private void registerForEvents() {
        Application.getEventBus().register(this);
    }

    private void unregisterForEvents() {
        Application.getEventBus().unregister(this);
    }

    @Override
    public void onRefreshStarted(View view) {
        // A pull forces updates of achievements, content and vanity items; the refresh indicator
        // is stopped later, when a change event arrives.
        AchievementManager.getInstance().update(true);
        Content.update(true);
        VanityItemManager.getInstance().update(vanityDomain);
    }

    public void onEventMainThread(VanityItemManager.VanityItemsChangeEvent event) {
        if (event.getUserId() == userId && event.getVanityDomain() == vanityDomain) {
            // Expired items are filtered out of the locked and featured lists but not the unlocked
            // list, so an item the user already owns stays visible.
            lockedItems = FP.filter(VanityItemManager.expiredVanityItemExclusionFilter, event.getLockedItems());
            unlockedItems = event.getUnlockedItems();
            featuredItems.clear();
            if (event.getFeaturedItems() != null) {
                featuredItems.addAll(FP.filter(VanityItemManager.expiredVanityItemExclusionFilter, event.getFeaturedItems()));
            }
            refreshAdapter(vanityDomain);
            // The empty message is shown only to visitors whose unlocked list is empty; the owner
            // always sees the grid, since it also holds locked items.
            if (userId != Preferences.getInstance().getUserId() && unlockedItems.size() == 0) {
                noItemsTextView.setVisibility(View.VISIBLE);
                vanityItemsGridView.setVisibility(View.GONE);
            } else {
                noItemsTextView.setVisibility(View.GONE);
                vanityItemsGridView.setVisibility(View.VISIBLE);
            }
        }

        // The indicator is stopped on every change event, even one for another user or domain, so
        // a pull never leaves it spinning.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.setRefreshComplete();
        }
    }

    abstract public void setupHeader();

    abstract public int getNumColumns(Activity activity);
}
