/*
 * Holds one grid row's items together with the full group they came from, the owning user, the
 * domain and the column count. fromList splits a group into rows of numColumns items each, and
 * every row keeps a reference to the whole group.
 */
package com.renvifen.core.vanity;

import com.renvifen.core.vanity.api.models.VanityDomain;
import com.renvifen.core.vanity.api.models.VanityItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to hold all the data needed for a row of vanity items in the grid view 
 */
public class VanityItemsRowData implements Comparable<VanityItemsRowData> {

	private final long userId;
	/**
	 * Items shown in this row; at most numColumns, except in the zero-column case described below.
	 */
	private List<VanityItem> vanityItemsForRow;
	/**
	 * The whole group list, shared by every row that fromList built from it.
	 */
	private final List<VanityItem> vanityItemsForGroup;
	private final VanityItemsAdapterFactory.VanityGroup vanityGroup;
	private int numColumns;
	private VanityDomain vanityDomain;

	public VanityItemsRowData(long userId, VanityDomain vanityDomain, List<VanityItem> vanityItemsForRow, List<VanityItem> vanityItemsForGroup, VanityItemsAdapterFactory.VanityGroup vanityGroup, int numColumns) {
		this.userId = userId;
		this.vanityItemsForRow = vanityItemsForRow;
		this.vanityItemsForGroup = vanityItemsForGroup;
		this.vanityGroup = vanityGroup;
		this.numColumns = numColumns;
		this.vanityDomain = vanityDomain;
	}

	public List<VanityItem> getVanityItemsForRow() {
		return vanityItemsForRow;
	}

	@Override
	public int compareTo(VanityItemsRowData another) {
		// Reports every pair as equal, so a stable sort such as Collections.sort leaves the rows
		// in their current order.
		return 0;
	}

	public static List<VanityItemsRowData> fromList(long userId, VanityDomain vanityDomain, List<VanityItem> vanityItems, int numColumns, VanityItemsAdapterFactory.VanityGroup vanityGroup) {

		List<VanityItemsRowData> vanityItemsRowDataList = new ArrayList<VanityItemsRowData>();
		List<VanityItem> sublist = new ArrayList<VanityItem>();
		// Example: 5 items with 3 columns give rows [a,b,c] and [d,e]. An empty list gives no
		// rows. With numColumns of 0 the size never matches after an add, so every item ends up in
		// one final row.
		for (int i = 0; i < vanityItems.size(); i++) {
			sublist.add(vanityItems.get(i));
			if (sublist.size() == numColumns) {
				vanityItemsRowDataList.add(new VanityItemsRowData(userId, vanityDomain, sublist, vanityItems, vanityGroup, numColumns));
				// A new sublist is started for the next row, since the finished one is now owned
				// by that row.
				sublist = new ArrayList<VanityItem>();
			}
		}
		if (sublist.size() > 0) {
			vanityItemsRowDataList.add(new VanityItemsRowData(userId, vanityDomain, sublist, vanityItems, vanityGroup, numColumns));
		}
		return vanityItemsRowDataList;
	}

	public int getNumColumns() {
		return numColumns;
	}
	
	public long getUserId() {
		return userId;
	}

	public List<VanityItem> getVanityItemsForGroup() {
		return vanityItemsForGroup;
	}
	
	public VanityItemsAdapterFactory.VanityGroup getVanityGroup() {
		return vanityGroup;
	}
	
	public VanityDomain getVanityDomain() {
		return vanityDomain;
	}

}
