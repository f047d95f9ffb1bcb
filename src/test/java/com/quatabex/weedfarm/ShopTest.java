/*
 * Tests the shop dialog, the cash dialog and Game.transaction through Game's own views. open
 * starts the game, closes the intro with its last button and returns to Game; tap clicks a
 * dashboard button by its text, row makes a shop list lay out its rows and returns one, and text
 * and popupText read a TextView. Prices and counts are checked against the stored preferences and
 * against both cash displays.
 */
package com.quatabex.weedfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	/** Plot 3 holds a stool; then opens the game as below. */
	private Game open() {
		// Written before the start, not after, so plot 3's stool is part of the save Game starts
		// from.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("state_3", -2).commit();
		return open(new Phone());
	}

	/** Starts as the README does, closes the intro through its last button and returns to Game. */
	static Game open(Phone phone) {
		Game game = phone.start();
		// next_4 is the intro's last button; back then closes the intro and resumes Game.
		phone.front.get().findViewById(R.id.next_4).performClick();
		phone.back();
		return game;
	}

	/** Taps the dashboard button that reads text (the Shop and Cash buttons have no id). */
	static void tap(Game game, String text) {
		ArrayList<View> found = new ArrayList<>();
		game.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// The text search can match more than the wanted label, so only Buttons with exactly this
		// text are clicked; with no match nothing happens.
		for (View view : found)
			if (view instanceof Button && text.equals(((Button) view).getText().toString()))
				view.performClick();
	}

	static View row(int list, int position) {
		ListView view = Game.shopDialog.findViewById(list);
		// Without populateItems the ListView has no child rows, and getChildAt would return null.
		shadowOf(view).populateItems();
		return view.getChildAt(position);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void shopListsLocksSellsAndHides() {
		Game game = open();
		Game.setCash(700);
		tap(game, "Shop");
		assertTrue(Game.shopDialog.isShowing());
		assertEquals("700", text(Game.shopDialog.getWindow().getDecorView(), R.id.cash_value));
		TabHost tabs = Game.shopDialog.findViewById(R.id.shop_tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		// With RealTabHost in place of the stock shadow, clicking tab 1 really switches the
		// content to tab2list.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertTrue(Game.shopDialog.findViewById(R.id.tab2list).isShown() && !Game.shopDialog.findViewById(R.id.tab1list).isShown());
		tabs.getTabWidget().getChildTabViewAt(0).performClick();
		assertEquals(View.VISIBLE, Game.shopDialog.findViewById(R.id.no_vinyl_box).getVisibility());

		View can = row(R.id.tab1list, 0);
		assertEquals("Small can", text(can, R.id.name));
		assertEquals(game.getString(R.string.watering_0_descr), text(can, R.id.description));
		assertEquals(R.drawable.watering_0, shadowOf(((ImageView) can.findViewById(R.id.pic)).getDrawable()).getCreatedFromResId());
		// The small can costs 10; row 1 needs level 3 and shows the lock and Unlock.
		assertEquals("10\nCASH", text(can, R.id.button));
		assertEquals(View.GONE, can.findViewById(R.id.disabled).getVisibility());
		View locked = row(R.id.tab1list, 1);
		assertEquals(View.VISIBLE, locked.findViewById(R.id.disabled).getVisibility());
		assertEquals("level 3 required", text(locked, R.id.level_required));
		assertEquals("Unlock", text(locked, R.id.button));

		row(R.id.tab1list, 0).findViewById(R.id.button).performClick();
		// The start gives 4 small cans, so one purchase makes 5, and 700 - 10 = 690 shows both on
		// Game and in the shop.
		assertEquals(5, Game.preferences.getInt("watering_0", 0));
		assertEquals("690", text(game.getWindow().getDecorView(), R.id.cash_value));
		assertEquals("690", text(Game.shopDialog.getWindow().getDecorView(), R.id.cash_value));
		assertEquals("-10 cash", text(Game.shopDialog.getWindow().getDecorView(), R.id.bonus_cash));

		row(R.id.tab3list, 0).findViewById(R.id.button).performClick();
		// Row 0 of tab3list costs 500 here (690 to 190) and opens plot 2, state -1.
		assertEquals(190, Game.getCash());
		assertEquals(-1, ((WeedItem) game.findViewById(R.id.weed_holder).findViewWithTag("2")).getState());
		// A second try with 190 is refused: cash and plot 3's stool stay, and the cash dialog
		// opens.
		row(R.id.tab3list, 0).findViewById(R.id.button).performClick();
		assertEquals(190, Game.getCash());
		assertEquals(-2, Game.preferences.getInt("state_3", 0));
		assertTrue(Game.cashDialog.isShowing());

		int visits = Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0);
		Phone.pass(30_000);
		// No client comes while the shop is showing; after it closes, 60 s bring one.
		assertEquals(visits, Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0));
		Game.cashDialog.dismiss();
		Game.shopDialog.findViewById(R.id.btn_back).performClick();
		assertFalse(Game.shopDialog.isShowing());
		Phone.pass(60_000);
		assertTrue(Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) > visits);

		((WeedItem) game.findViewById(R.id.weed_holder).findViewWithTag("3")).findViewById(R.id.stool).performClick();
		assertTrue(Game.shopDialog.isShowing());
		// Clicking plot 3's stool opens the shop on its pots tab; a touch outside closes it, and
		// clients come again.
		assertEquals("pots", ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag());
		Game.shopDialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertFalse(Shop.isShowing || Game.shopDialog.isShowing());
		visits = Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0);
		Phone.pass(60_000);
		assertTrue(Game.preferences.getInt(Game.PREF_CLIENT_COMES, 0) > visits);
	}

	@Test
	public void cashDialogPaysSharesAndRatingUpToTheirLimits() {
		Game game = open();
		tap(game, "Shop");
		Game.shopDialog.findViewById(R.id.btn_share).performClick();
		assertEquals("100", text(Game.shopDialog.getWindow().getDecorView(), R.id.cash_value));
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(game.getString(R.string.share_message, Game.googlePlayUrl),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		Game.shopDialog.findViewById(R.id.btn_back).performClick();

		tap(game, "Cash");
		assertTrue(Game.cashDialog.isShowing());
		for (int i = 0; i < 10; i++)
			Game.cashDialog.findViewById(R.id.btn_share).performClick();
		// The ten clicks add 900 to the first 100: nine more shares are paid, then the limit popup
		// shows.
		assertEquals(1000, Game.getCash());
		assertEquals(1000, Game.getDeskCash());
		assertEquals(game.getString(R.string.share_limit), popupText(R.id.ok));

		// Cleared so that the next started activity is the one the rating opens.
		shadowOf(game).clearNextStartedActivities();
		Game.cashDialog.findViewById(R.id.btn_rate).performClick();
		assertEquals("You got 1000 cash", popupText(R.id.ok));
		Game.cashDialog.findViewById(R.id.btn_rate).performClick();
		assertEquals(game.getString(R.string.rate_limit), popupText(R.id.ok));
		// Rating pays 1000 once; the second press only shows rate_limit.
		assertEquals(2000, Game.getCash());
		assertEquals("2000", text(game.getWindow().getDecorView(), R.id.cash_value));
		assertEquals(Game.googlePlayUrl, shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void rowsFollowLevelAndUnlockFlagAndBuyDispatchesBySku() {
		Game game = open();
		Game.setLevel(2);
		tap(game, "Shop");
		assertEquals(View.GONE, Game.shopDialog.findViewById(R.id.no_vinyl_box).getVisibility());
		// At level 2, seeds row 1 sells for 80, while row 2 stays locked until its
		// unlocked_seeds_2 flag is stored and the shop updates.
		assertEquals("80\nCASH", text(row(R.id.tab2list, 1), R.id.button));
		assertEquals("Unlock", text(row(R.id.tab2list, 2), R.id.button));
		Game.preferences.edit().putBoolean("unlocked_seeds_2", true).commit();
		Game.shopDialog.update();
		assertEquals("110\nCASH", text(row(R.id.tab2list, 2), R.id.button));

		Game.setLevel(8);
		Game.setCash(6000);
		// Plots 3 to WEED_SLOTS get state 0, so plot 2 is the plot the tab3list purchase is
		// expected to change.
		for (int i = 3; i <= Game.WEED_SLOTS; i++)
			Game.preferences.edit().putInt("state_" + i, 0).commit();
		Game.shopDialog.update();
		row(R.id.tab1list, 2).findViewById(R.id.button).performClick();
		row(R.id.tab2list, 4).findViewById(R.id.button).performClick();
		row(R.id.tab3list, 2).findViewById(R.id.button).performClick();
		row(R.id.tab4list, 2).findViewById(R.id.button).performClick();
		row(R.id.tab3list, 0).findViewById(R.id.button).performClick();
		// Five purchases, expected total 6000 - 100 - 180 - 4000 - 300 = 1420.
		assertEquals(6000 - 100 - 180 - 4000 - 300, Game.getCash());
		// Each purchase lands by its row: the can count rises to 6 and becomes selected, then
		// seeds_4, pot type 2, plot 2 and record 2.
		assertEquals(6, Game.preferences.getInt("watering_1", 0));
		assertEquals("watering_1", Game.preferences.getString("selected_watering", ""));
		assertEquals(1, Game.preferences.getInt("seeds_4", 0));
		assertEquals(2, Game.preferences.getInt("pot_type_2", 0));
		assertEquals(-1, Game.preferences.getInt("state_2", 0));
		assertEquals(1, Game.preferences.getInt("vinyl_2", 0));
	}

	@Test
	public void transactionRefusesBelowZeroClampsTheDeskAndCapsXp() {
		Game game = open();
		Game.setCash(10);
		// With cash 10, -11 is refused and opens the cash dialog, while -10 passes and leaves both
		// cash and desk at 0.
		assertFalse(game.transaction(0, -11, 0));
		assertTrue(Game.cashDialog.isShowing());
		assertTrue(game.transaction(0, -10, 0));
		assertEquals(0, Game.getCash());
		assertEquals(0, Game.getDeskCash());
		// A weed change of -1 with no weed fails with not_enough_weed, and its 5 is not added to
		// XP.
		assertFalse(game.transaction(5, 0, -1));
		assertEquals(game.getString(R.string.not_enough_weed), text(Game.popupDialog.getWindow().getDecorView(), R.id.ok));
		assertEquals(0, Game.getXP());
		assertTrue(game.transaction(40, 0, 0));
		// Adding 40 leaves XP at 30.
		assertEquals(30, Game.getXP());
	}

	@Test
	public void shareCounterRestartsADayAfterTheLastShareAndRatingPaysOnce() {
		Game game = open();
		// The last share is 86,401,000 ms, one day and one second, before the start time Phone
		// sets, and the rating is already paid.
		Game.preferences.edit().putInt("share_num", 10).putLong("share_time", Phone.TODAY - 86_401_000L)
				.putBoolean("rated", true).commit();
		tap(game, "Cash");
		Game.cashDialog.findViewById(R.id.btn_share).performClick();
		// The old count of 10 is dropped, so this share counts as 1 and pays 100.
		assertEquals(1, Game.preferences.getInt("share_num", 0));
		Game.preferences.edit().putInt("share_num", 10).commit();
		Game.cashDialog.findViewById(R.id.btn_share).performClick();
		Game.cashDialog.findViewById(R.id.btn_rate).performClick();
		// With the count set back to 10 the next share is refused, and the paid rating adds
		// nothing, so cash stays 100.
		assertEquals(100, Game.getCash());
	}

	static String popupText(int id) {
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
	}
}
