/*
 * Declares the dice game's analytics events as shared static AnalyticsEvent objects and gives
 * Analytics a subclass that takes a context. Each event is built once when the class loads, with
 * an event name identical to its field name, and can be used from anywhere without an instance.
 * Sending is left to the Analytics base class, which receives the context from the constructor;
 * this class adds no sending logic of its own.
 */
package com.renvifen.dice.analytics;

import android.content.Context;

import com.renvifen.core.util.analytics.Analytics;
import com.renvifen.core.util.analytics.AnalyticsEvent;
import com.renvifen.core.util.analytics.AnalyticsRecipient;

public class DiceAnalytics extends Analytics {
	private static final String TAG = DiceAnalytics.class.getCanonicalName();
	
	// Game View
	public static AnalyticsEvent GAME_bonusroll_buy_click = new AnalyticsEvent("GAME_bonusroll_buy_click");
	/**
	 * The GAME_ events share one naming pattern: the string passed to the constructor repeats the
	 * field name exactly, so renaming a field does not rename the event unless the string is
	 * changed too. The fields are public and static, so every reference across the app shares the
	 * same AnalyticsEvent object.
	 */
	public static AnalyticsEvent GAME_bonusroll_used_free = new AnalyticsEvent("GAME_bonusroll_used_free");
	public static AnalyticsEvent GAME_bonusroll_used_paid = new AnalyticsEvent("GAME_bonusroll_used_paid");
	public static AnalyticsEvent GAME_chat_click = new AnalyticsEvent("GAME_chat_click");
	public static AnalyticsEvent GAME_forfeit_click = new AnalyticsEvent("GAME_forfeit_click");
	public static AnalyticsEvent GAME_forfeit_notyourturn = new AnalyticsEvent("GAME_forfeit_notyourturn");
	public static AnalyticsEvent GAME_brag_click = new AnalyticsEvent("GAME_brag_click");
	public static AnalyticsEvent GAME_gameover_rematch_click = new AnalyticsEvent("GAME_gameover_rematch_click");
	public static AnalyticsEvent GAME_help_click = new AnalyticsEvent("GAME_help_click");
	public static AnalyticsEvent GAME_help_fullhelp = new AnalyticsEvent("GAME_help_fullhelp");
	public static AnalyticsEvent GAME_help_scoring = new AnalyticsEvent("GAME_help_scoring");
	public static AnalyticsEvent GAME_help_tutorial = new AnalyticsEvent("GAME_help_tutorial");
	public static AnalyticsEvent GAME_menuclick = new AnalyticsEvent("GAME_menuclick");
	public static AnalyticsEvent GAME_rematch = new AnalyticsEvent("GAME_rematch");
	public static AnalyticsEvent GAME_roll = new AnalyticsEvent("GAME_roll");
	public static AnalyticsEvent GAME_stats_click = new AnalyticsEvent("GAME_stats_click");
	
	// First Game View
	public static AnalyticsEvent HELP_firstgame_bonusroll_shown = new AnalyticsEvent("HELP_firstgame_bonusroll_shown");
	/**
	 * Events prefixed HELP_firstgame_ and HELP_tut_ share this group. Many HELP_tut_ names come in
	 * pairs, a base name and the same name with _done, such as HELP_tut_roll and
	 * HELP_tut_roll_done, and each half is a separate event object.
	 */
	public static AnalyticsEvent HELP_firstgame_bonusroll_buy = new AnalyticsEvent("HELP_firstgame_bonusroll_buy");
	public static AnalyticsEvent HELP_firstgame_bonusroll_onuse = new AnalyticsEvent("HELP_firstgame_bonusroll_onuse");
	public static AnalyticsEvent HELP_firstgame_bonusroll_tellmore = new AnalyticsEvent("HELP_firstgame_bonusroll_tellmore");
	public static AnalyticsEvent HELP_firstgame_hideall = new AnalyticsEvent("HELP_firstgame_hideall");
	public static AnalyticsEvent HELP_firstgame_hideone = new AnalyticsEvent("HELP_firstgame_hideone");
	public static AnalyticsEvent HELP_firstgame_play1 = new AnalyticsEvent("HELP_firstgame_play1");
	public static AnalyticsEvent HELP_firstgame_play2 = new AnalyticsEvent("HELP_firstgame_play2");
	public static AnalyticsEvent HELP_firstgame_play3 = new AnalyticsEvent("HELP_firstgame_play3");
	public static AnalyticsEvent HELP_firstgame_play4 = new AnalyticsEvent("HELP_firstgame_play4");
	public static AnalyticsEvent HELP_firstgame_startrandom = new AnalyticsEvent("HELP_firstgame_startrandom");
	/**
	 * The field holds whatever addRecipient returns, called with the MIXPANEL recipient and the
	 * name TutorialClickMenu, which differs from the HELP_tut_clickmenu constructor name; every
	 * other event here is stored straight from its constructor.
	 */
	public static AnalyticsEvent HELP_tut_clickmenu = new AnalyticsEvent("HELP_tut_clickmenu").addRecipient(AnalyticsRecipient.MIXPANEL, "TutorialClickMenu");
	public static AnalyticsEvent HELP_tut_helpscreen_start = new AnalyticsEvent("HELP_tut_helpscreen_start");
	public static AnalyticsEvent HELP_tut_hold_roll_again = new AnalyticsEvent("HELP_tut_hold_roll_again");
	public static AnalyticsEvent HELP_tut_hold_roll_again_done = new AnalyticsEvent("HELP_tut_hold_roll_again_done");
	public static AnalyticsEvent HELP_tut_holddice = new AnalyticsEvent("HELP_tut_holddice");
	public static AnalyticsEvent HELP_tut_newuser_start = new AnalyticsEvent("HELP_tut_newuser_start");
	public static AnalyticsEvent HELP_tut_play_turn = new AnalyticsEvent("HELP_tut_play_turn");
	public static AnalyticsEvent HELP_tut_play_turn_again = new AnalyticsEvent("HELP_tut_play_turn_again");
	public static AnalyticsEvent HELP_tut_play_turn_again_done = new AnalyticsEvent("HELP_tut_play_turn_again_done");
	public static AnalyticsEvent HELP_tut_play_turn_done = new AnalyticsEvent("HELP_tut_play_turn_done");
	public static AnalyticsEvent HELP_tut_play5 = new AnalyticsEvent("HELP_tut_play5");
	public static AnalyticsEvent HELP_tut_playstraight = new AnalyticsEvent("HELP_tut_playstraight");
	public static AnalyticsEvent HELP_tut_roll = new AnalyticsEvent("HELP_tut_roll");
	public static AnalyticsEvent HELP_tut_roll_another = new AnalyticsEvent("HELP_tut_roll_another");
	public static AnalyticsEvent HELP_tut_roll_another_done = new AnalyticsEvent("HELP_tut_roll_another_done");
	public static AnalyticsEvent HELP_tut_roll_done = new AnalyticsEvent("HELP_tut_roll_done");
	public static AnalyticsEvent HELP_tut_select_combo = new AnalyticsEvent("HELP_tut_select_combo");
	public static AnalyticsEvent HELP_tut_select_combo_done = new AnalyticsEvent("HELP_tut_select_combo_done");
	public static AnalyticsEvent HELP_tut_splash = new AnalyticsEvent("HELP_tut_splash");
	public static AnalyticsEvent HELP_tut_wait_continue = new AnalyticsEvent("HELP_tut_wait_continue");
	public static AnalyticsEvent HELP_tut_wait_continue_done = new AnalyticsEvent("HELP_tut_wait_continue_done");
	
	// New User
	public static AnalyticsEvent NEW_newuser_matched_gamestart = new AnalyticsEvent("NEW_newuser_matched_gamestart");
	
	// Purchase
	public static AnalyticsEvent PURCH_earnrolls_click = new AnalyticsEvent("PURCH_earnrolls_click");

	/**
	 * Needs no other setup: the context is handed straight to the Analytics constructor, and the
	 * static events above exist whether or not any instance is created.
	 */
	public DiceAnalytics(Context context) {
		super(context);
	}
}
