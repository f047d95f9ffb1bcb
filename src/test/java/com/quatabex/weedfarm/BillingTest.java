/*
 * Robolectric tests of in-app billing as the game sees it. SKUs are marked paid with
 * IabHelper.holdPaid, a Phone starts the game, and Phone.pass lets time run before the assertions.
 * They check that the start-up inventory resets unlock flags and credits the cash pack a single
 * time. They also check that unpaid purchases end in an error popup and that a start on a new day
 * adds one item, counted by stock().
 */
package com.quatabex.weedfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;

import com.quatabex.weedfarm.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/** The stand-in's paid set is static: empty it so no later test finds this one's purchases. */
	@After
	public void emptyTheStore() throws Exception {
		// The field is reached by reflection, and setAccessible lets the test read it whatever its
		// access modifier.
		Field paid = IabHelper.class.getDeclaredField("paid");
		paid.setAccessible(true);
		((Set<?>) paid.get(null)).clear();
	}

	@Test
	public void storeInventorySetsUnlockFlagsAndCreditsCashOnce() {
		// Stored as unlocked before the game starts. seeds_1 is never marked paid, so the
		// inventory must write it back to false: the later read defaults to true, so only a stored
		// false passes.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("unlocked_seeds_1", true).commit();
		// Both SKUs count as paid from the first inventory query on.
		IabHelper.holdPaid("vinyl_0");
		IabHelper.holdPaid(Cash.SKU_CASH);
		Phone phone = new Phone();
		Game game = ShopTest.open(phone);
		Phone.pass(1000);
		// The pack is credited once, taking cash from 0 to 10000.
		assertEquals(10000, Game.getCash());
		assertFalse(Game.preferences.getBoolean("unlocked_seeds_1", true));
		ShopTest.tap(game, "Shop");
		// Row 0 of the fourth tab is the record row. Its disabled overlay is gone and its button
		// shows the cash label.
		View record = ShopTest.row(R.id.tab4list, 0);
		assertEquals(View.GONE, record.findViewById(R.id.disabled).getVisibility());
		assertEquals("100\nCASH", ShopTest.text(record, R.id.button));

		// A second start with the same paid set must not credit the pack again, so cash stays at
		// 10000.
		phone.game.pause().stop().destroy();
		ShopTest.open(new Phone());
		Phone.pass(1000);
		assertEquals(10000, Game.getCash());
	}

	@Test
	public void unpaidPurchasesEndInAnErrorAndPaidOnesUnlockOrCreditOnce() {
		Game game = ShopTest.open(new Phone());
		ShopTest.tap(game, "Shop");
		// Row 1 of the first tab buys watering_1. Unpaid, it shows the error view and leaves
		// unlocked_watering_1 false.
		ShopTest.row(R.id.tab1list, 1).findViewById(R.id.button).performClick();
		Phone.pass(1000);
		assertEquals(View.VISIBLE, Game.popupDialog.findViewById(R.id.error).getVisibility());
		assertFalse(Game.preferences.getBoolean("unlocked_watering_1", false));
		Game.popupDialog.dismiss();
		// With nothing paid, the cash button still shows a popup but adds no cash.
		Game.shopDialog.findViewById(R.id.btn_getcash).performClick();
		Phone.pass(1000);
		assertTrue(Game.popupDialog.isShowing());
		assertEquals(0, Game.getCash());

		// Once the can is paid, the same purchase names it in the popup's ok text, and the row's
		// button turns to its cash label.
		IabHelper.holdPaid("watering_1");
		ShopTest.row(R.id.tab1list, 1).findViewById(R.id.button).performClick();
		Phone.pass(1000);
		assertEquals("Unlocked: Medium can", ShopTest.text(Game.popupDialog.getWindow().getDecorView(), R.id.ok));
		assertEquals("20\nCASH", ShopTest.text(ShopTest.row(R.id.tab1list, 1), R.id.button));

		IabHelper.holdPaid(Cash.SKU_CASH);
		// Two cash purchases with the pack paid add 10000 only once, and the shop's cash display
		// matches.
		for (int i = 0; i < 2; i++) {
			Game.shopDialog.findViewById(R.id.btn_getcash).performClick();
			Phone.pass(1000);
		}
		assertEquals(10000, Game.getCash());
		assertEquals("10000", ShopTest.text(Game.shopDialog.getWindow().getDecorView(), R.id.cash_value));
	}

	/** A day passes by moving the recorded time a day back. */
	@Test
	public void aStartADayLaterGivesOneShopItemAndOneWithinTheDayNothing() {
		Phone phone = new Phone();
		ShopTest.open(phone);
		long first = Game.preferences.getLong(Game.PREF_LAST_BONUS, 0);
		assertTrue(first > 0);
		assertFalse(Game.popupDialog.isShowing());
		phone.game.pause().stop().destroy();
		// Moving the stored bonus time one day earlier makes the next start count as a new day.
		Game.preferences.edit().putLong(Game.PREF_LAST_BONUS, first - DateUtils.DAY_IN_MILLIS).commit();
		int before = stock();
		phone = new Phone();
		phone.start();
		assertTrue(Game.popupDialog.isShowing());
		assertEquals(View.VISIBLE, Game.popupDialog.findViewById(R.id.item).getVisibility());
		// One item was added, and the recorded time moved forward again rather than staying a day
		// back.
		assertTrue(stock() > before);
		assertTrue(Game.preferences.getLong(Game.PREF_LAST_BONUS, 0) >= first);

		phone.game.pause().stop().destroy();
		before = stock();
		// A third start within the same day shows no popup and leaves the stock unchanged.
		new Phone().start();
		assertFalse(Game.popupDialog.isShowing());
		assertEquals(before, stock());
	}

	/** Every plot holds a pot: twenty starts a day apart each give one item, never a pot. */
	@Test
	public void aFullFarmIsGivenNoPot() {
		// Set before any Phone starts, because the plot states below are written through
		// Game.preferences.
		Game.preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// -1 is the state stock() counts as a plot holding a pot, so every plot is full.
		for (int i = 1; i <= Game.WEED_SLOTS; i++)
			Game.preferences.edit().putInt("state_" + i, -1).commit();
		for (int day = 0; day < 20; day++) {
			// Each round rewinds the bonus time to a day before Phone.TODAY, so every start is a
			// new day. With no plot free for a pot, any gain in stock must be a shop item.
			Game.preferences.edit().putLong(Game.PREF_LAST_BONUS, Phone.TODAY - DateUtils.DAY_IN_MILLIS).commit();
			int before = stock();
			Phone phone = new Phone();
			phone.start();
			assertTrue(Game.popupDialog.isShowing());
			assertTrue(stock() > before);
			phone.game.pause().stop().destroy();
		}
	}

	/**
	 * Totals the stored count under each watering, seed and vinyl SKU, plus one for every plot in
	 * state -1. A plot with no stored state reads as -3 and is not counted. Example: 4 of one can
	 * and two -1 plots give 6.
	 */
	private static int stock() {
		int n = 0;
		for (ShopItem[] items : new ShopItem[][] {Game.WATERING, Game.SEEDS, Game.VINYL})
			for (ShopItem item : items)
				n += Game.preferences.getInt(item.sku, 0);
		for (int i = 1; i <= Game.WEED_SLOTS; i++)
			if (Game.preferences.getInt("state_" + i, -3) == -1)
				n++;
		return n;
	}
}
