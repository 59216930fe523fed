/*
 * Section headings for the submenu list, each holding the string resource shown as its header
 * text. The fragment sorts groups with compareTo, which follows declaration order, so moving a
 * constant here moves its section on screen.
 */
package com.renvifen.core.submenu.models;

import com.renvifen.dice.free.R;

public enum SubmenuGroup {
    specialEvent(R.string.special_events),
    diceMasterShowdown(R.string.dice_master_showdown),
    scheduledTournament(R.string.scheduled_tournaments),
    fastPlayTournament(R.string.fastplay_tournaments),
    dailyAchievement(R.string.fragment_achievement_daily_achievement),
    vanityDice(R.string.custom_dice),
    enteredTournament(R.string.entered_tournaments),
    completedTournament(R.string.prizes_and_completed_tournaments),
    defeatedDmsMasters(R.string.prizes_you_have_earned);

    public final int resId;

    SubmenuGroup(int res) {
        resId = res;
    }



}
