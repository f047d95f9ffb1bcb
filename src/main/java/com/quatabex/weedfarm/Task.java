/*
 * Pairs an XP reward with the resource id of its description.
 */
package com.quatabex.weedfarm;

public class Task {
	public final int xp;
	public final int resId;
	
	public Task(int xp, int description) {
		this.xp = xp;
		this.resId = description;
	}
}
