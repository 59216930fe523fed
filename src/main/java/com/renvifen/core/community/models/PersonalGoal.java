/*
 * Builds personal reward thresholds from a base quantity and a growing step, then answers progress
 * questions against them: the benchmark list, distance to the next reward, thresholds crossed
 * between two totals and the gap around a total.
 */
package com.renvifen.core.community.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class PersonalGoal implements Serializable {
	private List<Prize> thresholdRewards;
	private int thresholdIncreaseQuantity;
	private int thresholdCount;
	private int thresholdBaseQuantity;

	public int getThresholdIncreaseQuantity() {
		return thresholdIncreaseQuantity;
	}

	public List<Prize> getThresholdRewards() {
		return thresholdRewards;
	}

	public int[] getBenchmarks() {
		int[] benchmarks = new int[thresholdCount + 1];
		benchmarks[0] = 0;
		for(int i = 1; i < benchmarks.length; i++) {
			benchmarks[i] = getThreshold(i);
		}
		return benchmarks;
	}

	public int getThresholdCurrency() {
		return getThreshold(thresholdCount);
	}

	/**
	 * Steps from threshold 1 upward until one exceeds the currency, with no cap at thresholdCount;
	 * with thresholds 10, 25, 45, currency 25 returns 45 - 25 = 20.
	 */
	public int getUntilNextReward(int currentEventCurrency) {
		int index = 0;
		int nextReward;
		do {
			nextReward = getThreshold(index + 1);
			index++;
		} while(currentEventCurrency >= nextReward);
		return nextReward - currentEventCurrency;
	}

	/**
	 * Threshold n is base*n + increase*(0+1+...+(n-1)); summation of a negative bound is 0, so
	 * with base 10 and increase 5 this gives 0, 10, 25, 45 for n = 0 to 3.
	 */
	private int getThreshold(int rewardIndex) {
		return thresholdBaseQuantity * rewardIndex + thresholdIncreaseQuantity *
				summation(rewardIndex - 1);
	}

	private static int summation(int upTo) {
		int sum = 0;
		for(int i = upTo; i >= 0; i--) {
			sum += i;
		}
		return sum;
	}

	/**
	 * Counts thresholds in the range (old, new]; with the thresholds above, going from 10 to 45
	 * counts 25 and 45, giving 2.
	 */
	public int getBenchmarksPassed(int oldCurrency, int newCurrency) {
		int benchmarksPassed = 0;

		for(int i = 0;; i++) {
			int threshold = getThreshold(i);
			if(threshold > oldCurrency && threshold <= newCurrency) {
				benchmarksPassed++;
			}
			if(threshold > newCurrency) {
				break;
			}
		}

		return benchmarksPassed;
	}

	/**
	 * Returns the width of the threshold interval holding currency: 30 lies in [25, 45), giving
	 * 20.
	 */
	public int getGap(int currency) {
		int lastThreshold = 0;
		for(int i = 0;; i++) {
			int thisThreshold = getThreshold(i);
			if(currency >= lastThreshold && currency < thisThreshold) {
				return thisThreshold - lastThreshold;
			}
			lastThreshold = thisThreshold;
		}
	}

}
