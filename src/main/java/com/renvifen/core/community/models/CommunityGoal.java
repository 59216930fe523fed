/*
 * Holds a community goal's tiers and completion rewards and finds tiers by an event currency
 * total; both lookups walk the tiers in list order, so their answers rely on ascending currency
 * quantities.
 */
package com.renvifen.core.community.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class CommunityGoal implements Serializable {
	private String title;
	private List<CommunityTier> tiers;
	private List<Prize> completionRewards;

	public String getTitle() {
		return title;
	}

	public List<CommunityTier> getTiers() {
		return tiers;
	}

	public List<Prize> getCompletionRewards() {
		return completionRewards;
	}

	/**
	 * With tiers at 100, 250 and 500, currency 250 returns the 500 tier here and the 250 tier from
	 * getLastPassed; past the final tier this returns null.
	 */
	public CommunityTier getNext(int eventCurrency) {
		for(CommunityTier tier : getTiers()) {
			if(tier.getEventCurrencyQuantity() > eventCurrency) {
				return tier;
			}
		}
		return null;
	}

	public CommunityTier getLastPassed(int eventCurrency) {
		CommunityTier last = null;
		for(CommunityTier tier : getTiers()) {
			if(eventCurrency >= tier.getEventCurrencyQuantity()) {
				last = tier;
			} else {
				break;
			}
		}
		return last;
	}

	/**
	 * Throws IndexOutOfBoundsException when the tier list is empty.
	 */
	public CommunityTier getLastTier() {
		return tiers.get(tiers.size() - 1);
	}
}
