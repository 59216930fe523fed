/*
 * Base leaderboard for a community event; subclasses only pick the leaderboard type. onBundle
 * reads the event key, then at once requests the first page and the entries around the user. Both
 * fetches go through CommunityEventManager for that key. Rows built with the community layout show
 * their score as a number followed by the icon of the event's commodity.
 */
package com.renvifen.core.community.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;

import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.community.CommunityEventManager;
import com.renvifen.core.community.models.CommunityEvent;
import com.renvifen.core.community.view.CommunityEventLeaderboardEntryView;
import com.renvifen.core.content.Content;
import com.renvifen.core.content.ContentType;
import com.renvifen.core.inventory.InlineIconContent;
import com.renvifen.core.inventory.api.CommodityKey;
import com.renvifen.core.leaderboards.LeaderboardEntryView;
import com.renvifen.core.leaderboards.LeaderboardListener;
import com.renvifen.core.leaderboards.LeaderboardType;
import com.renvifen.core.leaderboards.fragments.LeaderboardFragment;
import com.renvifen.core.leaderboards.models.LeaderboardEntry;
import com.renvifen.core.util.views.ScalingImageSpan;
import com.renvifen.dice.free.R;

public abstract class CommunityLeaderboardFragment extends LeaderboardFragment {
    private String eventKey;

    @Override
    protected void fetchEntries(LeaderboardType leaderboardType, long start, long end, LeaderboardListener leaderboardListener) {
        // A null or empty key skips the fetch, so the listener is not called from here.
        if(eventKey != null && !eventKey.isEmpty()) {
            CommunityEventManager.fetchLeaderboardEntries(eventKey, start, end, leaderboardType, leaderboardListener);
        }
    }

    @Override
    protected void fetchNearbyEntries(LeaderboardType leaderboardType, LeaderboardListener aroundUserListener) {
        if(eventKey != null && !eventKey.isEmpty()) {
            CommunityEventManager.fetchNearbyLeaderboardEntries(eventKey, leaderboardType, aroundUserListener);
        }
    }

    @Override
    protected void onBundle(Bundle bundle, boolean fromLaunch, String action) {
        eventKey = bundle.getString(CommunityEventFragment.KEY);
        fb_context = Enums.FbConnectContext.FB_COMMUNITY_EVENT;
        // The first page covers entries 1 through FETCH_SIZE.
        fetchEntries(getLeaderboardType(), 1, FETCH_SIZE, leaderboardListener);
        fetchNearbyEntries(getLeaderboardType(), aroundUserListener);
    }

    @Override
    protected void preOnPostRecycle(LeaderboardEntryView view, ViewGroup parent, LeaderboardEntry leaderboardEntry) {
        // Only community rows get the quantity-and-icon text; other row views are left untouched
        // here.
        if(view instanceof CommunityEventLeaderboardEntryView) {
            CommunityEventManager manager = CommunityEventManager.getInstance();
            // The score is narrowed to int and shown with the icon of this event's commodity.
            CommunityEvent event = manager.getEvent(eventKey);
            ((CommunityEventLeaderboardEntryView) view).setScoreText(getQuantityAndIcon((int) leaderboardEntry.getScore(), event.getCommodityKey()));
        }
    }

    private CharSequence getQuantityAndIcon(int count, CommodityKey commodityKey) {
        // build up the string
        int inlineCommodityColor = getResources().getColor(R.color.fragment_achievements_entry_text_title);

        InlineIconContent currencyContent = new InlineIconContent(Content.getContent(ContentType.InlineIcons, commodityKey));
        Drawable drawable = currencyContent.getDrawable(2, true);
        // Two spaces are used, with the image span on the second one, leaving a plain space
        // between the number and the icon. For a count of 250, the text is "250", a space, then
        // the icon, five characters in all.
        SpannableString icon = new SpannableString("  ");
        icon.setSpan(new ScalingImageSpan(drawable), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder string = new SpannableStringBuilder().append(String.valueOf(count)).append(icon);
        // The color span covers the whole text, digits and icon slot alike.
        string.setSpan(new ForegroundColorSpan(inlineCommodityColor), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    @Override
    protected int getEntryLayout() {
        return R.layout.view_list_row_community_event_leaderboardentry;
    }

    /**
     * Any object delivered here, whatever its type, just triggers invalidateAndRefresh.
     */
    public void onEventMainThread(Object event) {
        invalidateAndRefresh();
    }
}
