/*
 * Builds Toaster controllers that attach the toaster container to a host's view tree when shown
 * and remove it when dismissed, plus factories that turn achievement data into toast lists. The
 * fragment controller uses the parent of the fragment's root view, and the activity controller
 * uses the content view; both add the container at full width and 70 dp tall and turn off child
 * clipping on the host. The factories ask VanityItemManager whether an achievement awards dice or
 * frames to choose a vanity-unlocked toast.
 */
package com.renvifen.core.widgets.toaster;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.util.Utils;
import com.renvifen.core.vanity.VanityItemManager;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.core.widgets.toaster.views.AchievementToast;
import com.renvifen.core.widgets.toaster.views.VanityItemUnlockedToast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ToasterCentral {

    public static Toaster.Listener getFragmentController(final Fragment fragment) {
        return new Toaster.Listener() {
            @Override
            public void onShown(Toaster toaster) {
                // Nothing is attached when the fragment has no view or its view has no ViewGroup
                // parent.
                ViewGroup parent = getParent(fragment);
                if(parent != null) {
                    // With clipping off, the host lets its children draw outside their bounds, so
                    // animated toast content can reach past the 70 dp strip.
                    parent.setClipChildren(false);
                    parent.addView(toaster.getViewGroup(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getToasterHeight()));
                }
            }

            @Override
            public void onDismissed(Toaster toaster) {
                ViewGroup parent = getParent(fragment);
                if(parent != null) {
                    parent.removeView(toaster.getViewGroup());
                }
            }


            // Returns null for a null fragment, a fragment without a view, or a view whose parent
            // is not a ViewGroup.
            private ViewGroup getParent(Fragment fragment) {
                ViewGroup parent = null;
                if (fragment != null) {
                    View view = fragment.getView();

                    if (view != null) {
                        ViewParent tempParent = view.getParent();
                        if (tempParent != null && tempParent instanceof ViewGroup) {
                            parent = (ViewGroup) tempParent;
                        }
                    }
                }
                return parent;
            }

            // Swaps need no change to the host view tree.
            @Override
            public void onToastSwapped(Toaster toaster, Toast oldToast, Toast newToast) {
            }
        };
    }

    public static Toaster.Listener getActivityController(final Activity activity) {
        return new Toaster.Listener() {
            @Override
            public void onShown(Toaster toaster) {
                // android.R.id.content is the activity's content root, the view that receives the
                // container.
                View view = activity.findViewById(android.R.id.content);
                if (view != null && view instanceof ViewGroup) {
                    ((ViewGroup) view).setClipChildren(false);
                    ((ViewGroup) view).addView(toaster.getViewGroup(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getToasterHeight()));
                }
            }

            @Override
            public void onDismissed(Toaster toaster) {
                View view = activity.findViewById(android.R.id.content);
                if (view != null && view instanceof ViewGroup) {
                    ((ViewGroup) view).removeView(toaster.getViewGroup());
                }
            }

            @Override
            public void onToastSwapped(Toaster toaster, Toast oldToast, Toast newToast) {
            }
        };
    }

    /**
     * 70 dp converted to pixels through Utils.
     */
    private static int getToasterHeight() {
        return Utils.pixelsFromDp(70f);
    }

    /**
     * An item yields a toast only when its related achievement is present and active and awards
     * dice or frames, with dice checked first. So three items, one of them with an inactive
     * achievement, give at most two toasts, and an empty collection gives an empty list.
     */
    public static List<Toast> getVanityItemsUnlockedToasts(Context ctx, Collection<VanityItem> vanityItems) {

        List<Toast> toasts = new ArrayList<Toast>();

        for(VanityItem vanityItem : vanityItems) {
            VanityDomain vanityDomain = VanityDomain.VanityDice;
            AchievementWithProgressDto relatedAchievement = vanityItem.getRelatedAchievement();

            if (relatedAchievement != null && relatedAchievement.isActive()) {
                if (VanityItemManager.getInstance().isVanityDiceAwardingAchievement(relatedAchievement)) {
                    vanityDomain = VanityDomain.VanityDice;
                    toasts.add(new VanityItemUnlockedToast(vanityItem.getRelatedAchievement(), vanityDomain, ctx));
                } else if (VanityItemManager.getInstance().isVanityFramesAwardingAchievement(relatedAchievement)) {
                    vanityDomain = VanityDomain.VanityFrames;
                    toasts.add(new VanityItemUnlockedToast(vanityItem.getRelatedAchievement(), vanityDomain, ctx));
                }
            }
        }

        return toasts;
    }

    /**
     * Gives one toast per achievement in list order, and an empty list for null input.
     */
    public static List<Toast> getAchievementCompletedToasts(Context ctx, List<AchievementWithProgressDto> achievements) {
        List<Toast> toasts = new ArrayList<Toast>();
        if (achievements != null) {
            for (AchievementWithProgressDto achievement : achievements) {
                // Dice wins when an achievement counts as both; an achievement awarding neither
                // gets a plain AchievementToast.
                if (VanityItemManager.getInstance().isVanityDiceAwardingAchievement(achievement)) {
                    toasts.add(new VanityItemUnlockedToast(achievement, VanityDomain.VanityDice, ctx));
                } else if (VanityItemManager.getInstance().isVanityFramesAwardingAchievement(achievement)) {
                    toasts.add(new VanityItemUnlockedToast(achievement, VanityDomain.VanityFrames, ctx));
                } else {
                    toasts.add(new AchievementToast(achievement, ctx));
                }
            }
        }
        return toasts;
    }



}
