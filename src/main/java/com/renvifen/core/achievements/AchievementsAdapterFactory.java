/*
 * Builds the grouped list adapter for the achievements screen. newInstance joins the row provider
 * from AchievementListViewProvider with a header provider that shows a group's name and a
 * comparator that places each achievement in an AchievementGroup. The comparator also orders
 * groups by enum order and items by their own compareTo, and GroupableAdapter combines all of
 * these with the list.
 */
package com.renvifen.core.achievements;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydero.adapper.adapters.GroupableAdapter;
import com.cydero.adapper.adapters.ModelDrivenBaseAdapter;
import com.cydero.adapper.impls.GroupComparatorImpl;
import com.cydero.adapper.impls.ModelDrivenViewProviderImpl;
import com.cydero.adapper.interfaces.GroupComparator;
import com.cydero.adapper.interfaces.ModelDrivenViewProvider;
import com.renvifen.core.achievements.datasource.AchievementWithProgressDto;
import com.renvifen.core.api.enums.Enums;
import com.renvifen.core.shared.BaseActivity;
import com.renvifen.dice.free.R;

import java.util.Collections;
import java.util.List;

public class AchievementsAdapterFactory {

    public static ModelDrivenBaseAdapter newInstance(BaseActivity activity, List<? extends AchievementWithProgressDto> achievementWithProgressDtoList, AchievementsItemView.OnItemUpdateListener onItemUpdateListener) {
        ModelDrivenViewProvider<? super AchievementWithProgressDto, ? extends AchievementsItemView> achievementsViewProvider =
                new AchievementListViewProvider(onItemUpdateListener);

        // The group comparator and header provider are made fresh for each adapter and hold no
        // state, so adapters built here do not share them.
        ModelDrivenBaseAdapter listAdapter = new GroupableAdapter(activity, achievementWithProgressDtoList, achievementsViewProvider, getGroupComparator(), getGroupProvider());

        return listAdapter;
    }

    private static ModelDrivenViewProvider<AchievementGroupMetadata.AchievementGroup, View> getGroupProvider() {
        return new ModelDrivenViewProviderImpl<AchievementGroupMetadata.AchievementGroup, View>() {
            @Override
            protected List<Integer> defineLayouts() {
                return Collections.singletonList(R.layout.contact_alphabet_divider_center);
            }

            @Override
            public int getLayout(AchievementGroupMetadata.AchievementGroup model) {
                return R.layout.contact_alphabet_divider_center;
            }

            @Override
            protected void onPostRecycle(View view, ViewGroup parent, AchievementGroupMetadata.AchievementGroup model) {
                // The header view is looked up again on each recycle; for the unknown group the
                // name is empty, so the header text is blank.
                TextView headerText = (TextView) view.findViewById(R.id.headerText);
                headerText.setText(model.getGroupName());
            }
        };
    }

    private static GroupComparator<AchievementWithProgressDto, AchievementGroupMetadata.AchievementGroup> getGroupComparator() {
        return new GroupComparatorImpl<AchievementWithProgressDto, AchievementGroupMetadata.AchievementGroup>() {
            @Override
            public AchievementGroupMetadata.AchievementGroup getGroup(AchievementWithProgressDto achievementWithProgressDto) {
                // The order of the tests matters: readiness beats scope, so a daily achievement
                // that is ReadyForCompletion goes under Claim, not DailyAchievement. Only items
                // that are neither ready nor daily fall back to their metadata group, and missing
                // metadata gives unknown.
                if (achievementWithProgressDto.getStatus() == Enums.AchievementStatus.ReadyForCompletion) {
                    return AchievementGroupMetadata.AchievementGroup.Claim;
                } else if (achievementWithProgressDto.getScope() == Enums.AchievementScope.Daily) {
                    return AchievementGroupMetadata.AchievementGroup.DailyAchievement;
                } else {
                    AchievementGroupMetadata achievementGroup = achievementWithProgressDto.getGroupMetadata();
                    return achievementGroup != null ? achievementGroup.getGroup() : AchievementGroupMetadata.AchievementGroup.unknown;
                }
            }

            @Override
            protected int groupCompare(AchievementGroupMetadata.AchievementGroup lhs, AchievementGroupMetadata.AchievementGroup rhs) {
                // Enum compareTo follows declaration order, so DailyAchievement (first) sorts
                // before Claim (second), and Tournament sorts before unknown.
                return lhs.compareTo(rhs);
            }

            @Override
            protected int itemCompare(AchievementWithProgressDto lhs, AchievementWithProgressDto rhs) {
                // Order within one group is whatever AchievementWithProgressDto.compareTo defines.
                return lhs.compareTo(rhs);
            }
        };
    }

}
