/*
 * Shows a pager of vanity-frame detail pages, one VanityFramesDetailView per item in vanityItems,
 * with this dialog as each page's action listener. On its first creation it clears the seen flag
 * of every listed item, guarded by a stored flag. Whenever a frame is newly seen, it also marks
 * that frame's lower levels as seen. show packs the arguments into a Bundle and hands them to the
 * helper that opens the dialog under the shared detail-dialog tag.
 */
package com.renvifen.core.vanity.vanityframes.ui.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.renvifen.core.Application;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.shared.BaseFragment;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.VanityItemsDetailDialog;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.vanity.vanityframes.VanityFramesMetadata;
import com.renvifen.core.vanity.vanityframes.ui.views.VanityFramesDetailView;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.List;

public class VanityFramesDetailDialog extends VanityItemsDetailDialog
{
    // Stored flag so the one-time "seen" reset below only runs once
    private static final String HACK_KEY = VanityFramesDetailDialog.class.getCanonicalName() + ".hack_key";

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Boolean hack = Application.getStorage().get(HACK_KEY, Boolean.class);
        // A missing flag counts as not yet done. The flag is written before the loop, so later
        // creations skip the reset.
        if (hack == null || !hack)
        {
            Application.getStorage().put(HACK_KEY, true);
            //reset the "seen" flag of every item
            for (VanityItem vanityItem : vanityItems)
            {
                VanityItemManager.getInstance().clearItemAsSeen(vanityItem.getCommodityKey());
            }
        }
    }

    @Override
    public PagerAdapter getPagerAdapter()
    {
        return new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return vanityItems.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o)
            {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough.
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                VanityItem vanityItem = vanityItems.get(position);
                VanityFramesDetailView v = (VanityFramesDetailView)View.inflate(getActivity(), R.layout.vanity_frames_detail_view, null);
                v.setDetails(vanityItem, userId, hideComplimentButton);
                v.setActionListener(VanityFramesDetailDialog.this);
                // The first page has no previous arrow and the last page no next arrow; with a
                // single item, both are hidden.
                if (position == 0)
                {
                    v.hidePreviousArrow();
                }
                if (position == vanityItems.size() - 1)
                {
                    v.hideNextArrow();
                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View)object);
            }
        };
    }

    protected void onNewItemSeen(VanityItem currentlyViewingVanityItem)
    {
        super.onNewItemSeen(currentlyViewingVanityItem);

        VanityFramesMetadata frameMetadata = currentlyViewingVanityItem.getMetadataAs(VanityFramesMetadata.class);
        if (frameMetadata != null)
        {
            // Covers levels 1 up to one below the current level. For a level-3 frame it marks
            // levels 1 and 2 of the same frame name; for level 1 or lower it marks nothing. Levels
            // the manager returns null for are skipped.
            for (int level = 1; level < frameMetadata.getFrameLevel(); level++)
            {
                String frameName = frameMetadata.getFrameName();
                VanityItem frame = VanityItemManager.getInstance().getVanityFrameWithLevel(frameName, level);
                if (frame != null)
                {
                    VanityItemManager.getInstance().markItemAsSeen(frame);
                }
            }
        }
    }

    public static void show(BaseActivity activity, long userId, List<VanityItem> vanityItems, VanityItem currentItem, boolean hideComplimentButton)
    {
        if (activity != null && !activity.isFinishingOrDestroyed())
        {
            Bundle args = new Bundle();
            // The list is copied into an ArrayList because putParcelableArrayList only accepts
            // that type.
            args.putParcelableArrayList("vanityItems", new ArrayList<VanityItem>(vanityItems));
            args.putParcelable("currentItem", currentItem);
            args.putLong("userId", userId);
            args.putBoolean("hide.compliment", hideComplimentButton);

            BaseFragment.showDialogFragmentIfNotShowing(activity.getSupportFragmentManager(), VanityFramesDetailDialog.class, VanityItemsDetailDialog.TAG, args);
        }
    }
}
