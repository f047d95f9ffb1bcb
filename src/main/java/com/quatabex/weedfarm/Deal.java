/*
 * Holds a cash amount and a weed amount together as one value.
 */
package com.quatabex.weedfarm;

public class Deal {
	public int cash;
	public int weed;

	public Deal(int c, int w) {
		cash = c;
		weed = w;
	}
}
