// Stand-in for Google Play's in-app billing service, not the real client: one owned item.
package com.quatabex.weedfarm.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return sku;
	}
}
