/*
 * Robolectric tests of the farm's basic play: the first start's run count and bonus time, watering
 * with the selected can, growth and harvest, planting seeds, scrolling between desk and door, and
 * keeping state through a keyboard slide. Preferences are written through prefs() before a Phone
 * starts the game. The helpers then find a plot's views inside weed_holder by its tag, the plot
 * number as a string. tap() clicks and then passes 0 ms, so work posted by the click runs before
 * the asserts; FarmRulesTest imports these helpers and the static game field.
 */
package com.quatabex.weedfarm;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Start, watering, growing, harvest, seeding, desk and door. */
@RunWith(RobolectricTestRunner.class)
public class FarmTest {
	/**
	 * Stored times in these tests are set and checked relative to Phone.TODAY.
	 */
	static final long NOW = Phone.TODAY;
	static Game game;

	/**
	 * The app's default preferences, usable before a start assigns Game.preferences.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static View view(int plot, int id) {
		return game.findViewById(R.id.weed_holder).findViewWithTag(String.valueOf(plot)).findViewById(id);
	}

	static void tap(int plot, int id) {
		view(plot, id).performClick();
		Phone.pass(0);
	}

	static String text(int plot, int id) {
		return ((TextView) view(plot, id)).getText().toString();
	}

	static int shown(int plot, int id) {
		return view(plot, id).getVisibility();
	}

	/**
	 * -3 marks a plot with no stored state.
	 */
	static int state(int plot) {
		return Game.preferences.getInt("state_" + plot, -3);
	}

	/**
	 * The selected can is the one drawn with a left compound drawable.
	 */
	static boolean marked(int id) {
		return ((TextView) game.findViewById(id)).getCompoundDrawables()[0] != null;
	}

	static String shopTab() {
		assertTrue(Shop.isShowing);
		return ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag();
	}

	@Test
	public void startCountsRunsRecordsBonusTimeAndGivesCansOnce() {
		Phone first = new Phone();
		game = first.start();
		assertEquals(1, Game.preferences.getInt("app_runs", 0));
		// The first start records the bonus time at NOW, within 100 ms.
		assertEquals(NOW, Game.preferences.getLong("last_bonus", 0), 100);
		tap(1, R.id.pot);
		// Watering plot 1 uses one of the four starting cans.
		first.game.destroy();

		Phone.pass(60_000);
		game = new Phone().start();
		assertEquals(2, Game.preferences.getInt("app_runs", 0));
		// A second start a minute later, on the same day, gives no cans again and leaves the bonus
		// time unchanged.
		assertEquals(3, Game.preferences.getInt("watering_0", 0));
		assertEquals(NOW, Game.preferences.getLong("last_bonus", 0), 100);
	}

	@Test
	public void wateringUsesTheSelectedCanThenTheNextAndOffersTheShopWhenNoneIsLeft() {
		// One medium can is stocked. The big can has none, so its view is hidden.
		prefs().edit().putInt("watering_1", 1).commit();
		game = new Phone().start();
		assertEquals("4", ((TextView) game.findViewById(R.id.watering_0)).getText().toString());
		assertEquals(View.GONE, game.findViewById(R.id.watering_3).getVisibility());
		assertTrue(marked(R.id.watering_0));

		game.findViewById(R.id.watering_1).performClick();
		assertTrue(marked(R.id.watering_1));
		assertFalse(marked(R.id.watering_0));
		tap(1, R.id.pot);
		// The medium can fills 50%. Once used up it is hidden, and the selection moves back to can
		// 0.
		assertEquals("50%", text(1, R.id.water_value));
		assertEquals(View.GONE, game.findViewById(R.id.watering_1).getVisibility());
		assertTrue(marked(R.id.watering_0));
		tap(1, R.id.weed);
		tap(1, R.id.pot);
		tap(1, R.id.pot);
		tap(1, R.id.pot); // full: no water used
		assertEquals("100%", text(1, R.id.water_value));
		assertEquals(1, Game.preferences.getInt("watering_0", 0));

		// After the remaining basic cans are poured the pot shows 90% and can 0 is hidden. The
		// plot then offers the shop's watering tab.
		Phone.pass(5_000);
		tap(1, R.id.pot);
		Phone.pass(5_000);
		tap(1, R.id.pot);
		assertEquals("90%", text(1, R.id.water_value));
		assertEquals(View.GONE, game.findViewById(R.id.watering_0).getVisibility());
		assertEquals(View.VISIBLE, shown(1, R.id.no_water));
		tap(1, R.id.buy_water_button);
		assertEquals("watering", shopTab());
	}

	@Test
	public void aWateredPlantClimbsAStageEveryFiveSecondsAndPausesWhileDry() {
		game = new Phone().start();
		assertEquals(View.VISIBLE, shown(1, R.id.hint_water));
		// The plant waits unwatered first. After a pour it reaches stage 2 in 5 s, with 10% water
		// left and 30 sec on the clock.
		Phone.pass(30_000);
		tap(1, R.id.pot);
		assertEquals(View.GONE, shown(1, R.id.hint_water));
		Phone.pass(5_000);
		assertEquals(2, state(1));
		assertEquals("10%", text(1, R.id.water_value));
		assertEquals("30 sec", text(1, R.id.clock_value));
		// Another 30 s brings stage 3 and runs the water out, which hides the clock.
		Phone.pass(30_000);
		assertEquals(3, state(1));
		assertEquals(View.VISIBLE, shown(1, R.id.no_water));
		assertEquals(View.GONE, shown(1, R.id.clock_value));

		tap(1, R.id.pot);
		Phone.pass(4_500); // the 25 s dry did not count
		assertEquals(3, state(1));
		Phone.pass(1_000);
		assertEquals(4, state(1));
	}

	@Test
	public void aRipePlantTappedIsCutForWeedAndXp() {
		game = new Phone().start();
		for (int i = 0; i < 4; i++)
			tap(1, R.id.pot);
		// Four pours and 35 s ripen the plant to stage 8. Cutting it leaves an empty pot (-1), 10
		// weed and 11 XP.
		Phone.pass(35_000);
		assertEquals(8, state(1));
		assertEquals(View.VISIBLE, shown(1, R.id.hint_cut));
		tap(1, R.id.weed);
		Phone.pass(400);
		assertEquals(-1, state(1));
		assertEquals(10, Game.getWeed());
		assertEquals(1 + 10, Game.getXP()); // +10 for the grow task
		assertTrue(Game.preferences.getBoolean("task_grow", false));
		assertEquals(View.GONE, shown(1, R.id.hint_cut));
	}

	@Test
	public void anEmptyPotListsTheSeedsAndATappedPackPlantsIt() {
		prefs().edit().putInt("state_2", -1).putInt("state_3", -1).putInt("seeds_3", 1)
				.putBoolean("task_grow", true).commit();
		game = new Phone().start();
		tap(2, R.id.pot);
		assertEquals(View.VISIBLE, shown(2, R.id.seeds_holder));
		// No basic seeds are stored, so seeds_0 is hidden. Planting the type 3 pack sets stage 1
		// and weed type 3 and uses up the pack.
		assertEquals(View.GONE, shown(2, R.id.seeds_0));
		assertEquals("1", text(2, R.id.seeds_3));
		tap(2, R.id.seeds_3);
		Phone.pass(1_200);
		assertEquals(1, state(2));
		assertEquals(3, Game.preferences.getInt("weed_type_2", 0));
		assertEquals(0, Game.preferences.getInt("seeds_3", 0));
		assertTrue(Game.preferences.getBoolean("task_seed", false));

		// Plot 3 has no seeds left, so its button opens the shop's seeds tab.
		tap(3, R.id.pot);
		assertEquals(View.VISIBLE, shown(3, R.id.no_seeds));
		tap(3, R.id.buy_seeds_button);
		assertEquals("seeds", shopTab());
	}

	@Test
	public void deskAndDoorScrollTheFarmTheRoomFollowsAndASlideEndsTheHint() {
		Phone first = new Phone();
		game = first.start();
		View farm = Game.weedScrollView, room = Game.roomScrollView, hint = game.findViewById(R.id.hint_slide);
		int farmEnd = game.findViewById(R.id.weed_holder).getWidth() - farm.getWidth();
		int roomEnd = game.findViewById(R.id.room_holder).getWidth() - room.getWidth();
		assertEquals(View.VISIBLE, hint.getVisibility());
		// Sliding left from x 250 scrolls the farm, and the room follows in proportion: roomX =
		// farmX * roomEnd / farmEnd in integer arithmetic.
		slide(250, 50); // from the farm's empty desk end
		Phone.pass(5_000); // the fling settles
		assertTrue(farm.getScrollX() > farm.getWidth() / 2);
		assertEquals(farm.getScrollX() * roomEnd / farmEnd, room.getScrollX());
		assertEquals(View.GONE, hint.getVisibility());

		// Door scrolls both views to their ends, and Desk scrolls them back to 0.
		ShopTest.tap(game, "Door");
		Phone.pass(1_000);
		assertEquals(farmEnd, farm.getScrollX());
		assertEquals(roomEnd, room.getScrollX());
		ShopTest.tap(game, "Desk");
		Phone.pass(1_000);
		assertEquals(0, farm.getScrollX());
		assertEquals(0, room.getScrollX());

		first.game.destroy();
		game = new Phone().start();
		// The slide hint stays hidden on later starts.
		assertEquals(View.GONE, game.findViewById(R.id.hint_slide).getVisibility());
	}

	@Test
	public void aSlidOutKeyboardLeavesTheRoomAndFarmInPlay() {
		// Plot 2 is 2.5 s into stage 2 with 5 water units, last watered at NOW.
		prefs().edit().putInt("state_2", 2).putLong("state_time_2", NOW - 2_500)
				.putInt("water_2", 5).putLong("water_time_2", NOW).commit();
		Phone phone = new Phone().shutDoors();
		game = ShopTest.open(phone);
		Game.setCash(700);
		Phone.pass(1_000);
		// After the configuration change the same Game remains, and the static scroll views point
		// at its current views. Cash, hint and tasks are kept.
		Phone.slideKeyboard(phone.game);
		assertSame(game, phone.game.get());
		assertSame(game.findViewById(R.id.room_scroll_view), Game.roomScrollView);
		assertSame(game.findViewById(R.id.weed_scroll_view), Game.weedScrollView);
		assertEquals("700", ((TextView) game.findViewById(R.id.cash_value)).getText().toString());
		assertEquals(View.VISIBLE, game.findViewById(R.id.hint_slide).getVisibility());
		assertNotEquals("", ((TextView) game.findViewById(R.id.task1)).getText().toString());
		tap(2, R.id.pot);
		Phone.pass(4_700); // the replaced tile's drop at 5 s is past, this one's is not
		assertEquals(7, Game.preferences.getInt("water_2", 0));
	}

	/**
	 * Sends eleven touch events 10 ms apart, 40 px above the bottom edge: a down at fromX, nine
	 * moves each a tenth further, and an up at toX. From 250 to 50, each event moves 20 px.
	 */
	static void slide(int fromX, int toX) {
		View screen = game.getWindow().getDecorView();
		int y = screen.getHeight() - 40;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++)
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		Phone.pass(0);
	}
}
