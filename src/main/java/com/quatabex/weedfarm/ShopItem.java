/*
 * Holds one shop entry: sku, string resource ids for name and description, required level, price,
 * and an unlocked flag starting false.
 */
package com.quatabex.weedfarm;

public class ShopItem {
	public String sku;
	public int nameId;
	public int descrId;
	public int level;
	public int price;
	public boolean unlocked;
	
	public ShopItem(String sku, int nameId, int descriptionId, int level, int price) {
		this.sku = sku;
		this.nameId = nameId;
		this.descrId = descriptionId;
		this.level = level;
		this.price = price;
		unlocked = false;
	}

}
