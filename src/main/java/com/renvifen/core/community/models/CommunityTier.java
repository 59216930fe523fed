/*
 * Serializable tier of a community goal: the event currency quantity that reaches it, a donation
 * amount and its reward prizes, read only through getters.
 */
package com.renvifen.core.community.models;

import com.renvifen.core.inventory.models.Prize;

import java.io.Serializable;
import java.util.List;

public class CommunityTier implements Serializable {
	private int eventCurrencyQuantity;
	private int donationAmount;
	private List<Prize> rewards;

	public int getEventCurrencyQuantity() {
		return eventCurrencyQuantity;
	}

	public int getDonationAmount() {
		return donationAmount;
	}

	public List<Prize> getRewards() {
		return rewards;
	}
}
