/*
 * Computes the score of a five-dice roll for one category: calculate picks a helper by category,
 * the helpers work from per-face counts or plain sums, and then 50 is added for a five-of-a-kind
 * roll scored outside KIND5 while fiveKindPlayed is true.
 */
package com.renvifen.dice.game;

import com.renvifen.core.newGameMenu.api.v2.DiceGame;

public class ScoreCalculator {

	private static int sumDiceOfValue(int value, int[] dice) {
		int sum = 0;
		for (int die : dice) {
			if (die == value) {
				sum += value;
			}
		}
		return sum;
	}

	private static int sumDice(int[] dice) {
		int sum = 0;
		for (int die : dice) {
			sum += die;
		}
		return sum;
	}

	private static int[] countDiceValues(int[] dice) {
		int[] diceCount = new int[6];
		for (int die : dice) {
			// Faces must lie in 1..6, or the indexing throws.
			diceCount[die - 1]++;
		}
		return diceCount;
	}

	private static int findKindOf(int value, int[] dice) {
		int counter = 0;
		for (int c : countDiceValues(dice)) {
			if (c >= value) {
				// Five of a kind scores a flat 50; otherwise all dice are summed, so 3,3,3,2,5
				// scores 16.
				counter = (value == 5 ? 50 : sumDice(dice));
				break;
			}
		}
		return counter;
	}

	private static int findFullHouse(int[] dice) {
		int hkind = 0;
		for (int c : countDiceValues(dice)) {
			if (c == 2 || c == 3) {
				hkind += c;
			}
		}
		// Needs counts of exactly 3 and 2, so 2,2,5,5,5 gives 25, while five equal dice give 0.
		return (hkind == 5 ? 25 : 0);
	}

	private static int findStraight(int value, int[] dice) {
		int kindOf = 0;
		int diceLeft = 5;
		for (int c : countDiceValues(dice)) {
			diceLeft -= c;
			// Stops once the run is complete or a gap leaves too few dice for one; for 1,2,3,4,6
			// with value 4, the run reaches 4 and scores 30.
			if ((c == 0 && diceLeft < value) || kindOf == value) {
				break;
			}
			if (c == 0 && diceLeft >= value) {
				kindOf = 0;
			} else if (c > 0) {
				kindOf++;
			}
		}
		return (kindOf == value && value == 5 ? 40 : (kindOf >= value && value == 4 ? 30 : 0));
	}

	public static int calculate(DiceGame.ScoreTypes id, int[] diceRolls, boolean fiveKindPlayed) {
		int score = 0;
		switch (id) {
			case ONES:
			case TWOS:
			case THREES:
			case FOURS:
			case FIVES:
			case SIXES: {
				score = sumDiceOfValue(id.getId() + 1, diceRolls);
				break;
			}
			case KIND3:
				score = findKindOf(3, diceRolls);
				break;
			case KIND4:
				score = findKindOf(4, diceRolls);
				break;
			case KIND5:
				score = findKindOf(5, diceRolls);
				break;
			case SMALL_STRAIGHT:
				score = findStraight(4, diceRolls);
				break;
			case LARGE_STRAIGHT:
				score = findStraight(5, diceRolls);
				break;
			case FULL_HOUSE:
				score = findFullHouse(diceRolls);
				break;
			case CHANCE:
				score = sumDice(diceRolls);
				break;
		}
		if (id != DiceGame.ScoreTypes.KIND5 && findKindOf(5, diceRolls) == 50 && fiveKindPlayed) {
			score += 50;
		}

		return score;
	}
}
