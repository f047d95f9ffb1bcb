/*
 * Robolectric checks of the farm's timing, water and yield rules. Each test writes plot state into
 * the default preferences with plant() before a Phone starts the game, then taps plots and passes
 * time through FarmTest's helpers.
 */
package com.quatabex.weedfarm;

import static com.quatabex.weedfarm.FarmTest.*;
import static org.junit.Assert.*;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the farm rests on. */
@RunWith(RobolectricTestRunner.class)
public class FarmRulesTest {

	/**
	 * Writes a plot's stage and water, setting both timestamps ago ms before NOW, so the game has
	 * that much time to catch up on at start.
	 */
	static void plant(int plot, int state, int water, long ago) {
		prefs().edit().putInt("state_" + plot, state).putLong("state_time_" + plot, NOW - ago)
				.putInt("water_" + plot, water).putLong("water_time_" + plot, NOW - ago).commit();
	}

	@Test
	public void theBigCanFillsAPotAndATypeTwoPotTakesNoWater() {
		plant(2, 2, 1, 0);
		plant(3, 2, 0, 0);
		// Plot 3 gets pot type 2, and one big can (watering_3) is stocked.
		prefs().edit().putInt("pot_type_3", 2).putInt("watering_3", 1).commit();
		game = new Phone().start();
		game.findViewById(R.id.watering_3).performClick();
		tap(2, R.id.pot);
		// One pour of the big can fills plot 2 to 100%. Tapping plot 3 leaves the basic can count
		// at 4.
		assertEquals("100%", text(2, R.id.water_value));
		tap(3, R.id.pot);
		assertEquals(4, Game.preferences.getInt("watering_0", 0));
		Phone.pass(5_000);
		assertEquals(3, state(3)); // grows without water
	}

	@Test
	public void stagesCatchUpAfterTimeAwayAtTheLevelsPaceAndFasterWithARecord() {
		prefs().edit().putInt("level", 1).putInt("pot_type_2", 1).commit();
		// Plot 1 spends 45 s at level 1: two 20 s stages take it from 2 to 4, and the 5 s
		// remainder stays in state_time as NOW - 5000. Its water drops from 10 to 8, while plot 2
		// with pot type 1 drops only to 9.
		plant(1, 2, 10, 45_000);
		plant(2, 2, 10, 45_000);
		// Plot 3 ripens to 8 and shows the cut hint. Plot 5 grows only while its single water unit
		// lasts.
		plant(3, 6, 10, 60_000);
		plant(4, 1, 0, 0);
		plant(5, 2, 1, 60_000);
		game = new Phone().start();
		assertEquals(3, state(5)); // it grew only until its water ran out
		tap(5, R.id.pot);
		assertEquals(3, state(5)); // the dry time does not count once it is watered
		assertEquals(4, state(1));
		assertEquals(NOW - 5_000, Game.preferences.getLong("state_time_1", 0));
		assertEquals(8, Game.preferences.getInt("water_1", 0));
		assertEquals(9, Game.preferences.getInt("water_2", 0)); // pot type 1 drains half as fast
		assertEquals(8, state(3));
		assertEquals(View.VISIBLE, shown(3, R.id.hint_cut));

		// Playing a record makes stages four times faster, so 5.1 s is past the 5 s a 20 s stage
		// then takes.
		Game.soundManager.playMusic(R.raw.theme_dubstep);
		Phone.pass(0);
		tap(4, R.id.pot);
		Phone.pass(5_100);
		assertEquals(2, state(4)); // 20 s / 4
	}

	@Test
	public void theYieldFollowsThePlotsSeedType() {
		for (int plot = 1; plot <= 5; plot++) {
			plant(plot, 8, 0, 0);
			prefs().edit().putInt("weed_type_" + plot, plot - 1).commit();
		}
		game = new Phone().start();
		int weed = 0;
		for (int plot = 1; plot <= 5; plot++) {
			tap(plot, R.id.weed);
			Phone.pass(400);
			// Seed types 0 to 4 yield 10, 15, 20, 25 and 30 weed.
			assertEquals(new int[] { 10, 15, 20, 25, 30 }[plot - 1], Game.getWeed() - weed);
			weed = Game.getWeed();
		}
	}

	@Test
	public void theFreeSlotIsTheFirstWithoutAPot() {
		game = new Phone().start();
		// A fresh game's first free plot is 2. With plots 2 to 12 all holding pots there is none
		// (0), and plot 9 at -2 counts as free.
		assertEquals(2, Game.getFreeSlot());
		for (int plot = 2; plot <= 12; plot++)
			Game.preferences.edit().putInt("state_" + plot, -1).commit();
		assertEquals(0, Game.getFreeSlot());
		Game.preferences.edit().putInt("state_9", -2).commit();
		assertEquals(9, Game.getFreeSlot());
	}
}
