/*
 * Immutable holder of an xp value, a string resource id and an Integer image id that may be null.
 */
package com.quatabex.weedfarm;

public class Level {
	public final int stringId;
	public final Integer imageId;
	public final int xp;
	public Level(int xp, int stringId, Integer imageId) {
		this.xp = xp;
		this.stringId = stringId;
		this.imageId = imageId;
	}
}
