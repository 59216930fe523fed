/*
 * Maps a player level to a badge drawable in two sizes and to a matching color. Levels fall in
 * bands of ten. Within each fifty-level block the metal cycles through bronze, silver, gold,
 * emerald and amethyst, and each block has its own shape: circle, square, pentagon, 6-point star,
 * 9-point star, then 14-point star. All three methods share the same band edges and fallback, so
 * for any int a level's color matches its badge's metal.
 */
package com.renvifen.core.widgets;

import com.renvifen.core.Res;
import com.renvifen.dice.free.R;

/**
 * Holds only static lookups and keeps no state.
 */
public class LevelBadge {

	/**
	 * Returns the drawable id of the regular-size badge for a level.
	 */
	public static int getBackgroundResourceFromLevel(int level) {
		// Tests the bands in order and returns on the first match. Each band is half-open [n,
		// n+10) except the last, 290 to 300, which includes 300 and so spans eleven levels.
		// Example: level 137 fails every test up to 130..139 and yields the emerald pentagon.
		// Levels of 0 or less and levels above 300 fall through to the bronze circle, the same
		// badge as levels 1 to 9.
		return level >= 1 && level < 10 ? R.drawable.level_badge_bronze_circle_regular :
				level >= 10 && level < 20 ? R.drawable.level_badge_silver_circle_regular :
					level >= 20 && level < 30 ? R.drawable.level_badge_gold_circle_regular :
						level >= 30 && level < 40 ? R.drawable.level_badge_emerald_circle_regular :
							level >= 40 && level < 50 ? R.drawable.level_badge_amethyst_circle_regular :
								level >= 50 && level < 60 ? R.drawable.level_badge_bronze_square_regular :
									level >= 60 && level < 70 ? R.drawable.level_badge_silver_square_regular :
										level >= 70 && level < 80 ? R.drawable.level_badge_gold_square_regular :
											level >= 80 && level < 90 ? R.drawable.level_badge_emerald_square_regular :
												level >= 90 && level < 100 ? R.drawable.level_badge_amethyst_square_regular :
													level >= 100 && level < 110 ? R.drawable.level_badge_bronze_pentagon_regular :
														level >= 110 && level < 120 ? R.drawable.level_badge_silver_pentagon_regular :
															level >= 120 && level < 130 ? R.drawable.level_badge_gold_pentagon_regular :
																level >= 130 && level < 140 ? R.drawable.level_badge_emerald_pentagon_regular :
																	level >= 140 && level < 150 ? R.drawable.level_badge_amethyst_pentagon_regular :
																		level >= 150 && level < 160 ? R.drawable.level_badge_bronze_6ptstar_regular :
																			level >= 160 && level < 170 ? R.drawable.level_badge_silver_6ptstar_regular :
																				level >= 170 && level < 180 ? R.drawable.level_badge_gold_6ptstar_regular :
																					level >= 180 && level < 190 ? R.drawable.level_badge_emerald_6ptstar_regular :
																						level >= 190 && level < 200 ? R.drawable.level_badge_amethyst_6ptstar_regular :
																							level >= 200 && level < 210 ? R.drawable.level_badge_bronze_9ptstar_regular :
																								level >= 210 && level < 220 ? R.drawable.level_badge_silver_9ptstar_regular :
																									level >= 220 && level < 230 ? R.drawable.level_badge_gold_9ptstar_regular :
																										level >= 230 && level < 240 ? R.drawable.level_badge_emerald_9ptstar_regular :
																											level >= 240 && level < 250 ? R.drawable.level_badge_amethyst_9ptstar_regular :
																												level >= 250 && level < 260 ? R.drawable.level_badge_bronze_14ptstar_regular :
																													level >= 260 && level < 270 ? R.drawable.level_badge_silver_14ptstar_regular :
																														level >= 270 && level < 280 ? R.drawable.level_badge_gold_14ptstar_regular :
																															level >= 280 && level < 290 ? R.drawable.level_badge_emerald_14ptstar_regular :
																																level >= 290 && level <= 300 ? R.drawable.level_badge_amethyst_14ptstar_regular :
																																	R.drawable.level_badge_bronze_circle_regular;
	}

	/**
	 * Uses the same band table as getBackgroundResourceFromLevel but returns the xlarge drawables.
	 * Edit the two tables together so that a level gets the same metal and shape at both sizes.
	 */
	public static int getLargeBackgroundResourceFromLevel(int level) {
		// Example: level 300 lands in the last band and yields the xlarge amethyst 14-point star,
		// while level 301 falls back to the xlarge bronze circle.
		return level >= 1 && level < 10 ? R.drawable.level_badge_bronze_circle_xlarge :
				level >= 10 && level < 20 ? R.drawable.level_badge_silver_circle_xlarge :
					level >= 20 && level < 30 ? R.drawable.level_badge_gold_circle_xlarge :
						level >= 30 && level < 40 ? R.drawable.level_badge_emerald_circle_xlarge :
							level >= 40 && level < 50 ? R.drawable.level_badge_amethyst_circle_xlarge :
								level >= 50 && level < 60 ? R.drawable.level_badge_bronze_square_xlarge :
									level >= 60 && level < 70 ? R.drawable.level_badge_silver_square_xlarge :
										level >= 70 && level < 80 ? R.drawable.level_badge_gold_square_xlarge :
											level >= 80 && level < 90 ? R.drawable.level_badge_emerald_square_xlarge :
												level >= 90 && level < 100 ? R.drawable.level_badge_amethyst_square_xlarge :
													level >= 100 && level < 110 ? R.drawable.level_badge_bronze_pentagon_xlarge :
														level >= 110 && level < 120 ? R.drawable.level_badge_silver_pentagon_xlarge :
															level >= 120 && level < 130 ? R.drawable.level_badge_gold_pentagon_xlarge :
																level >= 130 && level < 140 ? R.drawable.level_badge_emerald_pentagon_xlarge :
																	level >= 140 && level < 150 ? R.drawable.level_badge_amethyst_pentagon_xlarge :
																		level >= 150 && level < 160 ? R.drawable.level_badge_bronze_6ptstar_xlarge :
																			level >= 160 && level < 170 ? R.drawable.level_badge_silver_6ptstar_xlarge :
																				level >= 170 && level < 180 ? R.drawable.level_badge_gold_6ptstar_xlarge :
																					level >= 180 && level < 190 ? R.drawable.level_badge_emerald_6ptstar_xlarge :
																						level >= 190 && level < 200 ? R.drawable.level_badge_amethyst_6ptstar_xlarge :
																							level >= 200 && level < 210 ? R.drawable.level_badge_bronze_9ptstar_xlarge :
																								level >= 210 && level < 220 ? R.drawable.level_badge_silver_9ptstar_xlarge :
																									level >= 220 && level < 230 ? R.drawable.level_badge_gold_9ptstar_xlarge :
																										level >= 230 && level < 240 ? R.drawable.level_badge_emerald_9ptstar_xlarge :
																											level >= 240 && level < 250 ? R.drawable.level_badge_amethyst_9ptstar_xlarge :
																												level >= 250 && level < 260 ? R.drawable.level_badge_bronze_14ptstar_xlarge :
																													level >= 260 && level < 270 ? R.drawable.level_badge_silver_14ptstar_xlarge :
																														level >= 270 && level < 280 ? R.drawable.level_badge_gold_14ptstar_xlarge :
																															level >= 280 && level < 290 ? R.drawable.level_badge_emerald_14ptstar_xlarge :
																																level >= 290 && level <= 300 ? R.drawable.level_badge_amethyst_14ptstar_xlarge :
																																	R.drawable.level_badge_bronze_circle_xlarge;
	}

	/**
	 * Picks the metal only and ignores the shape. Each metal's condition lists the six bands, one
	 * per fifty-level block, where that metal appears, and the result comes from Res.getColor for
	 * that metal's color resource.
	 */
	public static int getColorForLevel(int level) {
		// Example: levels 23, 73 and 273 all match the gold line, since each is in the third band
		// of its fifty-level block. Level 300 matches the amethyst line through its inclusive
		// upper bound. Anything outside 1 to 300 reaches the bronze fallback, matching the badge
		// fallback.
		return level >= 1 && level < 10 || level >= 50 && level < 60 || level >= 100 && level < 110 || level >= 150 && level < 160 || level >= 200 && level < 210 || level >= 250 && level < 260 ? Res.getColor(R.color.avatar_level_color_bronze) :
			level >= 10 && level < 20 || level >= 60 && level < 70 || level >= 110 && level < 120 || level >= 160 && level < 170 || level >= 210 && level < 220 || level >= 260 && level < 270 ? Res.getColor(R.color.avatar_level_color_silver) :
				level >= 20 && level < 30 || level >= 70 && level < 80 || level >= 120 && level < 130 || level >= 170 && level < 180 || level >= 220 && level < 230 || level >= 270 && level < 280 ? Res.getColor(R.color.avatar_level_color_gold) :
					level >= 30 && level < 40 || level >= 80 && level < 90 || level >= 130 && level < 140 || level >= 180 && level < 190 || level >= 230 && level < 240 || level >= 280 && level < 290 ? Res.getColor(R.color.avatar_level_color_emerald) :
						level >= 40 && level < 50 || level >= 90 && level < 100 || level >= 140 && level < 150 || level >= 190 && level < 200 || level >= 240 && level < 250 || level >= 290 && level <= 300 ? Res.getColor(R.color.avatar_level_color_amethyst) :
							Res.getColor(R.color.avatar_level_color_bronze);
	}
}
