/*
 * Serializable model of a community event: its name, key, end date, commodity key, two currency
 * amounts, the community and personal goal configs, and a nested group holding first-time text
 * strings. No constructor or setter assigns the fields here, so each getter returns whatever was
 * filled in from outside.
 */
package com.renvifen.core.community.models;

import com.renvifen.core.inventory.api.CommodityKey;

import java.io.Serializable;
import java.util.Date;

public class CommunityEvent implements Serializable {
	private String name;
	private String key;
	private Date endDate;
	private CommodityKey commodityKey;
	private int playerEventCurrency;
	private int communityEventCurrency;
	private CommunityGoal communityGoalConfig;
	private PersonalGoal personalGoalConfig;
	/**
	 * Read only through the properties and textSettings links; getFontFamily and getFtueStrings
	 * throw NullPointerException if any link in that chain is null.
	 */
	private Nonsense propertyGroup;

	private static class Nonsense implements Serializable {
		private innerNonsense properties;

		private static class innerNonsense implements Serializable {
			private FtueStrings textSettings;
		}
	}


	public static class FtueStrings implements Serializable {
		public String title1, title2, title3;
		public String bodyHeader2;
		public String body1, body2, body3;
		public String fontFamily;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public Date getEndDate() {
		return endDate;
	}

	public CommodityKey getCommodityKey() {
		return commodityKey;
	}

	public int getPlayerEventCurrency() {
		return playerEventCurrency;
	}

	public int getCommunityEventCurrency() {
		return communityEventCurrency;
	}

	public PersonalGoal getPersonalGoalConfig() {
		return personalGoalConfig;
	}

	public CommunityGoal getCommunityGoalConfig() {
		return communityGoalConfig;
	}

	public String getFontFamily() {
		return propertyGroup.properties.textSettings.fontFamily;
	}

	public CommunityEvent.FtueStrings getFtueStrings() {
		return propertyGroup.properties.textSettings;
	}

	/**
	 * Takes the first completion reward of the community goal, so it throws if the goal config is
	 * null or its reward list is empty.
	 */
	public CommodityKey getVanityDieCommodityKey() {
		return getCommunityGoalConfig().getCompletionRewards().get(0).getCommodityKey();
	}
}
