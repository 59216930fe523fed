/*
 * Turns a user's unlocked and locked vanity items into grid rows tagged with a section group, and
 * wraps them in a grouped adapter that draws a text header for each group. Groups sort by rank,
 * with the owner's collection at rank 1 and the locked section at rank 2, and rows within a group
 * sort by the rows' own ordering. The owner group's title depends on whether the user is the
 * signed-in one and, for others, on whether a display name is known. The section constants are
 * built from string and drawable resources once, when VanityGroup is first loaded.
 */
package com.renvifen.core.vanity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenPopulatableProvider;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.cydero.fontain.utils.FontViewUtils;
import com.renvifen.core.Application;
import com.renvifen.core.Res;
import com.renvifen.core.home.api.v3.User;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.core.util.CommoditySequenceBuilder;
import com.renvifen.core.util.Preferences;
import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;
import com.renvifen.dice.free.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VanityItemsAdapterFactory {

    /**
     * Unlocked rows come first, then locked rows; a null or empty list adds nothing, so two empty
     * lists give an empty result. Each list goes to VanityItemsRowData.fromList with the column
     * count and its group.
     */
    public static List<VanityItemsRowData> convertToRows(final long userId, final VanityDomain domain, final List<VanityItem> unlockedDice, final List<VanityItem> lockedDice, final int columns) {
        final List<VanityItemsRowData> listOfRows = new ArrayList<>();
        if (unlockedDice != null && unlockedDice.size() > 0) {
            final VanityGroup vanityGroup = getYourVanityGroup(userId, domain);
            listOfRows.addAll(VanityItemsRowData.fromList(userId, domain, unlockedDice, columns, vanityGroup));
        }
        if (lockedDice != null && lockedDice.size() > 0) {
            final VanityGroup vanityGroup = getLockedVanityGroup(domain);
            listOfRows.addAll(VanityItemsRowData.fromList(userId, domain, lockedDice, columns, vanityGroup));
        }
        return listOfRows;
    }

    /**
     * Single-list form: every item goes under the owner group and no locked section is made.
     */
    public static List<VanityItemsRowData> convertToRows(final long userId, final VanityDomain domain, final List<VanityItem> diceList, final int columns) {
        return convertToRows(userId, domain, diceList, null, columns);
    }

    /**
     * The adapter takes the row provider for item rows, the comparator for ordering and the group
     * provider for headers.
     */
    public static ModelDrivenBaseAdapter newInstance(BaseActivity context, final List<VanityItemsRowData> vanityItemRows) {
        final VanityItemsViewProvider vanityDiceViewProvider = new VanityItemsViewProvider();
        return new GroupableAdapter<>(context, vanityItemRows, vanityDiceViewProvider, getGroupComparator(), getGroupProvider());
    }

    private static ModelDrivenViewProvider<VanityGroup, View> getGroupProvider() {
        return new ModelDrivenViewProviderImpl<VanityGroup, View>() {
            @Override protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.contact_alphabet_divider_center);
            }

            @Override public int getLayout(VanityGroup model) {
                return R.layout.contact_alphabet_divider_center;
            }

            @Override
            protected void onPostRecycle(View convertView, ViewGroup parent, VanityGroup vanityGroup) {
                // The header layout's root must be a LinearLayout whose first child is the
                // TextView for the group name, or these casts throw.
                LinearLayout ll = (LinearLayout) convertView;
                TextView view = (TextView) ll.getChildAt(0);
                view.setText(vanityGroup.getGroupName());
            }
        };
    }

    private static GroupComparator<VanityItemsRowData, VanityGroup> getGroupComparator() {
        return new GroupComparatorImpl<VanityItemsRowData, VanityGroup>() {
            @Override public VanityGroup getGroup(final VanityItemsRowData row) {
                return row.getVanityGroup();
            }

            // Groups sort by rank alone, so an owner group (1) comes before a locked group (2),
            // and two groups of equal rank compare equal.
            @Override protected int groupCompare(VanityGroup left, VanityGroup right) {
                return left.compareTo(right);
            }

            @Override protected int itemCompare(VanityItemsRowData left, VanityItemsRowData right) {
                return left.compareTo(right);
            }
        };
    }

    public static VanityGroup getYourVanityGroup(long userId, VanityDomain domain) {
        // Own collections get a shared constant: YourFrames for frames and YourDice for any other
        // domain.
        VanityGroup vanityGroup = VanityGroup.YourDice;

        // These are my Vanity Items.
        if (userId == Preferences.getInstance().getUserId()) {
            if (domain.equals(VanityDomain.VanityFrames)) {
                vanityGroup = VanityGroup.YourFrames;
            }
        }
        // These belong to another user
        else {
            // For another user a new rank-1 group is built on each call; a known display name goes
            // into the named phrase, otherwise a generic title is used, and a domain other than
            // dice or frames leaves the title empty.
            String title = "";

            if (domain.equals(VanityDomain.VanityDice)) {
                if (User.get(userId) != null && User.get(userId).getDisplayName() != null) {
                    title = Res.phrase(R.string.fragment_vanity_dice_xs_dice_collection)
                            .put("name", User.get(userId).getDisplayName()).format().toString();
                } else {
                    title = Res.capsString(R.string.their_dice_collection, FontViewUtils.CAPS_WORDS);
                }
            } else if (domain.equals(VanityDomain.VanityFrames)) {
                if (User.get(userId) != null && User.get(userId).getDisplayName() != null) {
                    title = Res.phrase(R.string.fragment_vanity_frames_xs_frames_collection)
                            .put("name", User.get(userId).getDisplayName()).format().toString();
                } else {
                    title = Res.capsString(R.string.their_frames_collection, FontViewUtils.CAPS_WORDS);
                }
            }

            vanityGroup = new VanityGroup(title, 1);
        }

        return vanityGroup;
    }

    public static VanityGroup getLockedVanityGroup(VanityDomain domain) {
        // Frames map to LockedFrames; every other domain falls back to LockedDice.
        VanityGroup vanityGroup = VanityGroup.LockedDice;

        if (domain.equals(VanityDomain.VanityFrames)) {
            vanityGroup = VanityGroup.LockedFrames;
        }

        return vanityGroup;
    }

    public static class VanityGroup implements Comparable<VanityGroup> {
        /**
         * Header text and the sort key that places this section; rank is fixed at construction.
         */
        private CharSequence groupName;
        private final int rank;

        public static final VanityGroup YourDice = new VanityGroup(
                Res.getString(R.string.your_dice_collection),
                1
        );

        /**
         * The locked-dice name is built from the string plus the diamond drawable through
         * CommoditySequenceBuilder, unlike the other sections' plain strings.
         */
        public static final VanityGroup LockedDice = new VanityGroup(
                CommoditySequenceBuilder.appendCommodity(Res.getString(R.string.locked_dice), Res.getDrawable(R.drawable.icon_diamond_primary)),
                2
        );

        public static final VanityGroup YourFrames = new VanityGroup(
                Res.getString(R.string.your_frames_collection),
                1
        );

        public static final VanityGroup LockedFrames = new VanityGroup(
                Application.getContext().getResources().getString(R.string.locked_frames),
                2
        );

        VanityGroup(CharSequence name, int rank) {
            this.groupName = name;
            this.rank = rank;
        }

        public CharSequence getGroupName() {
            return groupName;
        }

        @Override
        public int compareTo(final VanityGroup another) {
            // Boxing rank and using Integer.compareTo gives a negative, zero or positive result;
            // for ranks 1 and 2 it is negative.
            return Integer.valueOf(rank).compareTo(another.rank);
        }
    }

    /**
     * Every item row uses the single grid-row layout, whatever the row data.
     */
    public static class VanityItemsViewProvider extends ModelDrivenPopulatableProvider<VanityItemsRowData, VanityItemsGridRow> {
        @Override protected List<Integer> defineLayouts() {
            return Collections.singletonList(R.layout.vanity_items_grid_row);
        }

        @Override public int getLayout(VanityItemsRowData model) {
            return R.layout.vanity_items_grid_row;
        }
    }
}
