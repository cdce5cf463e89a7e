// Stand-in for the Google Play billing helper's inventory (billing is not rebuilt): the purchases still owned.
package com.android.vending.billing.util;

import java.util.List;

public class Inventory {

	private final List<Purchase> purchases;

	Inventory(List<Purchase> purchases) {
		this.purchases = purchases;
	}

	/**
	 * Returns the given list itself, whereas the helper's own returns a new list on each call.
	 */
	public List<Purchase> getAllPurchases() {
		return purchases;
	}
}
