/*
 * Describes the achievement groups shown in the achievements list. Each group carries an icon
 * resource, a display name and optional top and bottom caption texts taken from string resources.
 * AchievementGroupMetadata wraps one group with a sort order and reports unknown when no group is
 * set. The AchievementGroup enum turns its data into a Drawable, choosing a circle, centered or
 * arc-style icon per group, and its declaration order also decides how group headers sort in the
 * adapter built by AchievementsAdapterFactory.
 */
package com.renvifen.core.achievements;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.renvifen.core.Res;
import com.renvifen.core.invite.widgets.AchievementCenterArcDrawable;
import com.renvifen.core.invite.widgets.AchievementCenterDrawable;
import com.renvifen.core.invite.widgets.AchievementCircleDrawable;
import com.renvifen.dice.free.R;

public class AchievementGroupMetadata {
    public static String TAG = AchievementGroupMetadata.class.getCanonicalName();

    private AchievementGroup achievementGroup;

    /**
     * Never returns null: a missing group reads as unknown, so callers can switch on or compare
     * the result directly.
     */
    public AchievementGroup getGroup() {
        return achievementGroup == null ? AchievementGroup.unknown : achievementGroup;
    }

    private int groupSortOrder;
    public int getGroupSortOrder() {
        return groupSortOrder;
    }

    /**
     * Constants are listed in display order. groupCompare in AchievementsAdapterFactory uses
     * compareTo, which follows declaration order, so DailyAchievement sections come first, Claim
     * second and unknown last. Reordering the constants reorders the list sections.
     */
    public enum AchievementGroup
    {
        DailyAchievement(R.drawable.achievements_icon_daily_goal,
                R.string.fragment_achievement_achivement_group_daily,
                R.string.fragment_achievement_achivement_group_icon_daily_top,
                R.string.fragment_achievement_achivement_group_icon_daily_bottom),
        /**
         * Claim has no icon and no captions; with resId 0, getDrawable returns null for it.
         */
        Claim(0,
                R.string.fragment_achievement_achivement_group_ready_to_claim,
                0,0),
        BasicMastery(R.drawable.achievements_icon_basic_mastery,
                R.string.fragment_achievement_achivement_group_basic_mastery,
                R.string.fragment_achievement_achivement_group_icon_basic_mastery_top,
                R.string.fragment_achievement_achivement_group_icon_basic_mastery_bottom),
        AtLeastXPoints(R.drawable.achievements_icon_total_score,
                R.string.fragment_achievement_achivement_group_total_score,
                R.string.fragment_achievement_achivement_group_icon_total_score_top,
                R.string.fragment_achievement_achivement_group_icon_total_score_bottom),
        Winning(R.drawable.achievements_icon_winner,
                R.string.fragment_achievement_achivement_group_winner,
                R.string.fragment_achievement_achivement_group_icon_winner_top,
                0),
        ThreeKind(R.drawable.achievements_icon_3_of_a_kind,
                R.string.fragment_achievement_achivement_group_3_of_a_kind,
                R.string.fragment_achievement_achivement_group_icon_3ofakind_top,
                0),
        FourKind(R.drawable.achievements_icon_4_of_a_kind,
                R.string.fragment_achievement_achivement_group_4_of_a_kind,
                R.string.fragment_achievement_achivement_group_icon_4ofakind_top,
                0),
        UpperSection(R.drawable.achievements_icon_upper_section,
                R.string.fragment_achievement_achivement_group_upper_section,
                R.string.fragment_achievement_achivement_group_icon_upper_section_top,
                R.string.fragment_achievement_achivement_group_icon_upper_section_bottom),
        LowerSection(R.drawable.achievements_icon_lower_section,
                R.string.fragment_achievement_achivement_group_lower_section,
                R.string.fragment_achievement_achivement_group_icon_lower_section_top,
                R.string.fragment_achievement_achivement_group_icon_lower_section_bottom),
        TrickPlay(R.drawable.achievements_icon_trick_play,
                R.string.fragment_achievement_achivement_group_trick_play,
                R.string.fragment_achievement_achivement_group_icon_trick_play_top,
                R.string.fragment_achievement_achivement_group_icon_trick_play_bottom),
        ExactlyXPoints(R.drawable.achievements_icon_precise_score,
                R.string.fragment_achievement_achivement_group_precise_score,
                R.string.fragment_achievement_achivement_group_icon_precise_score_top,
                R.string.fragment_achievement_achivement_group_icon_precise_score_bottom),
        Tournament(R.drawable.achievements_icon_tourney,
                R.string.fragment_achievement_achivement_group_tournament,
                R.string.fragment_achievement_achivement_group_icon_tournament_top,
                0),
        DiceMasterShowdown(R.drawable.achievements_icon_group_dms,
                R.string.dice_master_showdown,
                R.string.fragment_achievement_achivement_group_icon_dms_top,
                R.string.fragment_achievement_achivement_group_icon_dms_bottom),
        /**
         * Uses the String constructor, so no resource lookup happens: all texts are empty and
         * there is no icon.
         */
        unknown(0,"","","");

        private int resId;
        private String groupName;

        private String topText;
        private String bottomText;

        /**
         * A caption id of 0 means no caption and becomes an empty string instead of a lookup; the
         * name id is always looked up. These constructors run while the enum class initialises, so
         * each text is read once and then returned as stored, not looked up on each getGroupName
         * call.
         */
        AchievementGroup(int resId, int name, int topTextId, int bottomTextId)
        {
            this(
                    resId,
                    Res.getString(name),
                    topTextId != 0 ? Res.getString(topTextId) : "",
                    bottomTextId != 0 ? Res.getString(bottomTextId) : "");
        }

        AchievementGroup(int resId, String name, String topText, String bottomText)
        {
            this.resId = resId;
            groupName = name;
            this.topText = topText;
            this.bottomText = bottomText;
        }

        public String getGroupName()
        {
            return groupName;
        }

        public Drawable getDrawable(Context context)
        {
            // Most groups get a circle drawable with both captions, where a missing caption is an
            // empty string. UpperSection and LowerSection use a centered drawable, and Winning's
            // arc drawable takes only the top text. Claim and unknown are not listed and drop to
            // the plain-resource path below.
            switch (this) {
                case BasicMastery:
                case ExactlyXPoints:
                case AtLeastXPoints:
                case TrickPlay:
                case DiceMasterShowdown:
                case Tournament:
                case ThreeKind:
                case FourKind:
                case DailyAchievement:
                    return new AchievementCircleDrawable(context, resId).withTopText(topText).withBottomText(bottomText);
                case LowerSection:
                case UpperSection:
                    return new AchievementCenterDrawable(context, resId).withTopText(topText).withBottomText(bottomText);
                case Winning:
                    return new AchievementCenterArcDrawable(context, resId).withText(topText);
            }

            // Reached only for Claim and unknown; both have resId 0, so both return null.
            return resId != 0 ? context.getResources().getDrawable(resId) : null;
        }
    }
}
