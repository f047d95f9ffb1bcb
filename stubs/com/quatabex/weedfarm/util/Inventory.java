// Stand-in for Google Play's in-app billing service, not the real client: the items the store says
// the player owns.
package com.quatabex.weedfarm.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	Inventory(Iterable<String> skus) {
		for (String sku : skus)
			purchases.put(sku, new Purchase(sku));
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
