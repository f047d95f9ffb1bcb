/*
 * Robolectric tests of the clients at the room's three doors. play() brings a fresh game past the
 * intro, knock() places a client at door 1 and taps it, and watch() steps game time by 500 ms
 * while checking every arrival and departure. The static game field is set by play() and read by
 * every helper, and ComicTest reuses these helpers, so play() or an assignment to game must come
 * first. board() stores level, ownership and task flags, then pauses and resumes the game. The
 * tests cover arrivals, gangster and police conditions, selling, buying, joints, level-up and the
 * task board.
 */
package com.quatabex.weedfarm;

import static android.view.View.*;
import static com.quatabex.weedfarm.Game.Clients.*;
import static com.quatabex.weedfarm.Game.Tasks.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatabex.weedfarm.Game.Clients;
import com.quatabex.weedfarm.Game.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClientTest {
	/**
	 * Shared by every helper here and by ComicTest through static import. Each play() replaces it.
	 */
	static Game game;

	/** Starts the game, pages through the intro and comes back to the room. */
	static Game play(Phone phone) {
		game = phone.start();
		// The intro's buttons in the order its pages show them. Each click is followed by 6 s, so
		// the next page's button is shown before it is clicked.
		for (int id : new int[] { R.id.start, R.id.next_0, R.id.next_1, R.id.next_3, R.id.next_4 }) {
			click(phone.front.get(), id);
			Phone.pass(6000);
		}
		phone.back();
		return game;
	}

	/**
	 * Looks up a resource id by name and type in the game's package. getIdentifier gives 0 when no
	 * such resource exists.
	 */
	static int id(String name, String type) {
		return game.getResources().getIdentifier(name, type, game.getPackageName());
	}

	/**
	 * The string array named after the enum constant. As the asserts use it, index 0 is the dialog
	 * name, 1 the door text and 2 the first tell line; lines from index 3 on appear after a joint.
	 */
	static List<String> lines(Clients c) {
		return Arrays.asList(game.getResources().getStringArray(id(c.name(), "array")));
	}

	/**
	 * Door views are named door_<kind>_<n>, for example door_photo_2.
	 */
	static View door(String kind, int n) {
		return game.findViewById(id("door_" + kind + "_" + n, "id"));
	}

	/** Puts the client at door 1 as a round does and taps its photo. */
	static Dialog knock(Clients c) {
		// The game reads who stands at a door from these tags. The text tag is the constant's
		// string with _text appended.
		door("photo", 1).setTag(c);
		door("text", 1).setTag(c + "_text");
		door("photo", 1).setVisibility(VISIBLE);
		door("photo", 1).performClick();
		return Game.clientDialog;
	}

	/**
	 * Accepts an Activity or a Dialog; any other object throws ClassCastException.
	 */
	static View find(Object on, int id) {
		return on instanceof Activity ? ((Activity) on).findViewById(id) : ((Dialog) on).findViewById(id);
	}

	static void click(Object on, int id) {
		find(on, id).performClick();
	}

	static String text(Object on, int id) {
		return ((TextView) find(on, id)).getText().toString();
	}

	/**
	 * Reads back, through Robolectric's shadow, which drawable resource the ImageView shows.
	 */
	static int photo(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** The board a completed task opens shows it struck through; closes it. */
	static void struck(Tasks t) {
		int flags = 0;
		// Checks both board rows and keeps the paint flags of the row that starts with the task's
		// text. If neither row matches, flags stays 0 and the assertion fails.
		for (int id : new int[] { R.id.task1, R.id.task2 })
			if (text(Game.blackboardDialog, id).startsWith(game.getString(Game.TASKS.get(t).resId)))
				flags = ((TextView) find(Game.blackboardDialog, id)).getPaintFlags();
		assertTrue((flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		click(Game.blackboardDialog, R.id.back);
	}

	/** Passes game time (or until the client comes) checking arrivals; counts: each, all [8], gone [9]. */
	private int[] watch(long seconds, Clients until) {
		// Indexed by door number, with slot 0 unused. It is seeded with the current tags so that
		// clients already at a door are not counted as arrivals.
		Object[] at = { 0, door("photo", 1).getTag(), door("photo", 2).getTag(), door("photo", 3).getTag() };
		Object left = null;
		// Slots 0 to 7 count arrivals per Clients ordinal, slot 8 counts all arrivals and slot 9
		// departures.
		int[] came = new int[10];
		// last starts at -9999 so the first arrival passes the 2500 ms gap check. With until set,
		// the loop also stops once that client has come.
		for (long t = 0, last = -9999; t < seconds * 1000 && (until == null || came[until.ordinal()] == 0); t += 500) {
			Phone.pass(500);
			for (int d = 1; d <= 3; d++) {
				Clients c = (Clients) door("photo", d).getTag();
				if (c != null && at[d] == null) {
					// A new arrival must come at least 2.5 s after the previous one, must not be
					// the client who last left, and must be visible.
					assertTrue(t - last >= 2500 && c != left && door("photo", d).isShown());
					assertEquals(id("photo_" + c, "drawable"), photo(door("photo", d)));
					assertEquals(lines(c).get(1), ((TextView) door("text", d)).getText().toString());
					// The gangster and the police only turn up when the stored client_comes count
					// is a multiple of 4.
					if (c == mr_malone || c == jesus_jhamal)
						assertEquals(0, Game.preferences.getInt("client_comes", 0) % 4);
					came[c.ordinal()]++;
					came[8]++;
					last = t;
				}
				// A tag going from set to null is a departure, and that client is remembered for
				// the next arrival's check.
				if (c == null && at[d] != null) {
					left = at[d];
					came[9]++;
				}
				at[d] = c;
			}
			// No client may stand at two doors at once.
			assertTrue((at[1] == null || at[1] != at[2] && at[1] != at[3]) && (at[2] == null || at[2] != at[3]));
		}
		return came;
	}

	@Test
	public void roundsBringClientsToFreeDoorsAndATapOpensTheDialog() {
		play(new Phone());
		int[] came = watch(180, null);
		// Three minutes must bring at least three arrivals and two departures, and one of the
		// knock sounds must have played.
		assertTrue(came[8] >= 3 && came[9] >= 2);
		assertTrue(Arrays.stream(new int[] { R.raw.knock_medium, R.raw.knock_soft, R.raw.knock_hard_1 }).anyMatch(shadowOf(Game.soundManager.soundPool)::wasResourcePlayed));
		// Sweeps doors 1 to 3, letting 500 ms pass after each empty sweep, until a client stands
		// at one of them.
		int d = 1;
		while (door("photo", d).getTag() == null)
			if (++d > 3) { d = 1; Phone.pass(500); }
		Clients c = (Clients) door("photo", d).getTag();
		door("photo", d).performClick();
		Dialog dialog = Game.clientDialog;
		assertEquals(lines(c).get(0), text(dialog, R.id.name));
		assertEquals(lines(c).get(2), text(dialog, R.id.tell));
		// The dialog shows the weed of the client's first deal and the _0 photo, and tapping
		// empties the door.
		assertEquals(Game.DEALS.get(c)[0].weed + " weed", text(dialog, R.id.deal_weed));
		assertEquals(id("photo_" + c + "_0", "drawable"), photo(find(dialog, R.id.photo)));
		assertTrue(door("photo", d).getTag() == null && !door("photo", d).isShown());
	}

	@Test
	public void gangsterAndPoliceComeOnlyAsLevelCashFourthVisitAndPlotThreeAllow() {
		play(new Phone());
		WeedItem plot3 = game.findViewById(R.id.weed_holder).findViewWithTag("3");
		// Each row holds level, cash, plot 3 state and the expected client. Level 6 with 999 cash
		// and plot 3 at state 8 brings jesus_jhamal; level 4 with 699 cash brings neither.
		Object[][] phases = { { 3, 5000, 8, null }, { 4, 699, 8, null }, { 6, 999, 8, jesus_jhamal }, { 6, 5000, 3, null }, { 6, 1000, 8, mr_malone } };
		for (Object[] p : phases) {
			Game.setLevel((Integer) p[0]);
			Game.setCash((Integer) p[1]);
			plot3.setState((Integer) p[2], 0);
			// Rows expecting nobody watch for 600 s. The others watch up to 9000 s but stop once
			// that client arrives.
			int[] came = watch(p[3] == null ? 600 : 9000, (Clients) p[3]);
			assertTrue(p[3] == null || came[((Clients) p[3]).ordinal()] > 0);
			// The police come only in their own row, and the gangster only at level 6.
			assertTrue(p[3] == mr_malone || came[mr_malone.ordinal()] == 0);
			assertTrue((Integer) p[0] == 6 || came[jesus_jhamal.ordinal()] == 0);
		}
	}

	@Test
	public void sellCompletesItsTasksOrLacksWeedThenSendAwayAndBack() {
		Phone phone = new Phone();
		play(phone);
		board(phone, 1, false, false, sell, usd_1000);
		// 950 cash keeps the usd_1000 task open until the sale below.
		Game.setCash(950);
		click(knock(mike), R.id.btn_sell);
		assertEquals("Not enough weed", text(Game.popupDialog, R.id.ok));
		click(Game.popupDialog, R.id.back);
		// With weed, the sale gives cash 1050, weed 18 and XP 51. Passing 1000 cash opens the
		// board with usd_1000 struck.
		Game.setWeed(20);
		click(Game.clientDialog, R.id.btn_sell);
		assertEquals("1050 18 51", Game.getCash() + " " + Game.getWeed() + " " + Game.getXP());
		Phone.pass(3000);
		assertFalse(Game.clientDialog.isShowing());
		struck(usd_1000);
		knock(mary);
		// Back, pressed and released, keeps the dialog open and shows hint_back. A touch outside
		// keeps it open too.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			Game.clientDialog.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		assertTrue(Game.clientDialog.isShowing() && find(Game.clientDialog, R.id.hint_back).isShown());
		Game.clientDialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		assertTrue(Game.clientDialog.isShowing() && Client.isShowing);
		// The send-away button closes it with the door_close sound, and the next knock's photo
		// carries no animation.
		click(Game.clientDialog, R.id.btn_pissoff);
		Phone.pass(1000);
		assertFalse(Game.clientDialog.isShowing());
		assertTrue(shadowOf(Game.soundManager.soundPool).wasResourcePlayed(R.raw.door_close));
		assertNull(find(knock(ian), R.id.photo).getAnimation());
	}

	@Test
	public void buyersOpenByLevelCheaperAfterAJointBoughtOnceAndPayersWithTheirTasks() {
		Phone phone = new Phone();
		play(phone);
		// Aligned arrays: ian sells the player, ryan the box, lee the safe. Each price row gives
		// the full price and the price after a shared joint.
		Clients[] buyer = { ian, ryan, Clients.lee };
		int[] button = { R.id.btn_buyaplayer, R.id.btn_buyabox, R.id.btn_buyasafe };
		int[][] price = { { 4000, 2000 }, { 2000, 1500 }, { 10000, 6000 } };
		Game.setWeed(10);
		for (int level : new int[] { 1, 4, 6 })
			for (int i = 0; i < 3; i++) {
				Game.setLevel(level);
				Dialog dialog = knock(buyer[i]);
				// The player and the box need level 2, the safe level 5. Below that level the
				// button is disabled and names the level required.
				int from = i < 2 ? 2 : 5;
				assertEquals(level >= from, find(dialog, button[i]).isEnabled());
				assertTrue(text(dialog, button[i]).endsWith(level >= from ? " " + price[i][0] : "level " + from + " required"));
				// At level 6, rolling a joint shows smoke. After 2 s the price drops, the tell
				// text becomes a line k from index 3 on whose deal is DEALS[k - 2], and the photo
				// changes to _1.
				if (level == 6) {
					click(dialog, R.id.btn_rollajoint);
					assertTrue(find(dialog, R.id.smoke).isShown());
					Phone.pass(2000);
					assertTrue(text(dialog, button[i]).endsWith(" " + price[i][1]));
					int k = lines(buyer[i]).indexOf(text(dialog, R.id.tell));
					assertTrue(k >= 3);
					assertEquals(Game.DEALS.get(buyer[i])[k - 2].cash + " cash", text(dialog, R.id.deal_cash));
					assertEquals(id("photo_" + buyer[i] + "_1", "drawable"), photo(find(dialog, R.id.photo)));
				}
				click(dialog, R.id.btn_pissoff);
				Phone.pass(1000);
			}
		// Level 6 with neither player nor safe owned and four tasks open, so each purchase below
		// can complete its task.
		board(phone, 6, false, false, player, gangsters, Tasks.lee, malone);
		Game.setCash(20000);
		int cash = 20000, xp = Game.getXP();
		// Step i pays cost[i]: the three buyers' items, then 300 to the gangster and 600 to the
		// police. A null task means the box completes nothing, so XP stays.
		Tasks[] task = { player, null, Tasks.lee, gangsters, malone };
		int[] cost = { 4000, 2000, 10000, 300, 600 };
		for (int i = 0; i < 5; i++) {
			click(knock(i < 3 ? buyer[i] : i == 3 ? jesus_jhamal : mr_malone), i < 3 ? button[i] : R.id.btn_pay);
			// Subtracting inside the assert keeps a running total: 20000, 16000, 14000, 4000,
			// 3700, 3100.
			assertEquals(cash -= cost[i], Game.getCash());
			if (task[i] != null) {
				xp += Game.TASKS.get(task[i]).xp;
				struck(task[i]);
			}
			assertEquals(xp, Game.getXP());
			Phone.pass(2000);
			assertFalse(Game.clientDialog.isShowing());
		}
		// Items already bought are no longer offered.
		for (int i = 0; i < 3; i++) {
			assertFalse(find(knock(buyer[i]), button[i]).isShown());
			click(Game.clientDialog, R.id.btn_pissoff);
			Phone.pass(1000);
		}
	}

	/** Frame by frame, as the Choreographer is paused (the level-up charcoal restarts itself endlessly). */
	private static void run(long ms) {
		// Each 16 ms step is roughly one 60 Hz frame.
		for (long t = 0; t < ms; t += 16)
			Phone.pass(16);
	}

	/** Stores the level, player, safe and every task but the open ones as done; resumes. */
	static void board(Phone phone, int level, boolean player, boolean safe, Tasks... open) {
		Game.setLevel(level);
		Game.preferences.edit().putBoolean("player", player).putBoolean("safe", safe).commit();
		for (Tasks t : Tasks.values())
			Game.preferences.edit().putBoolean("task_" + t, !Arrays.asList(open).contains(t)).commit();
		phone.game.pause().resume();
	}

	@Test
	public void levelUpWaitsForTheBoardThenShowsTheNewLevelUntilTheJointIsTapped() {
		play(new Phone());
		// With the Choreographer paused, animations advance only through run().
		ShadowChoreographer.setPaused(true);
		ArrayList<View> shop = new ArrayList<>();
		game.getWindow().getDecorView().findViewsWithText(shop, "Shop", FIND_VIEWS_WITH_TEXT);
		shop.get(0).performClick();
		run(100);
		ListView cans = Game.shopDialog.findViewById(R.id.tab1list);
		// Before the level-up, the second can in the shop is still locked.
		assertTrue(cans.getChildAt(1).findViewById(R.id.disabled).isShown());
		Game.shopDialog.onBackPressed();
		Game.setLevel(2);
		Game.setWeed(10);
		Game.setXP(125);
		// The sale raises XP from 125 to 140, enough for level 3. The level only changes after the
		// board the sale opened is closed.
		click(knock(mike), R.id.btn_sell);
		assertEquals(140, Game.getXP());
		run(6000);
		assertEquals(2, Game.getLevel());
		click(Game.blackboardDialog, R.id.back);
		run(2500);
		assertEquals(3, Game.getLevel());
		assertTrue(find(game, R.id.mj_smoke).isShown());
		assertEquals("Share a joint with clients", text(game, R.id.mj_hint_text));
		// The new level shows the joint hint until the joint is tapped. After that, XP restarts at
		// 0 of 210 and a new task appears.
		assertEquals(R.drawable.btn_rollajoint, photo(find(game, R.id.mj_hint_img)));
		run(3000);
		assertTrue(find(game, R.id.mj_tap_here).isShown());
		click(game, R.id.mj_joint);
		run(3000);
		assertFalse(find(game, R.id.mj_smoke).isShown() || find(game, R.id.mj_joint).isShown());
		assertEquals("level 3 0/210", text(game, R.id.level) + " " + text(game, R.id.xp_value) + "/" + text(game, R.id.xp_max));
		assertEquals("Plant a seed   +15XP", text(game, R.id.task2));
		shop.get(0).performClick();
		run(100);
		// Level 3 unlocks the second can.
		assertFalse(cans.getChildAt(1).findViewById(R.id.disabled).isShown());
	}

	@Test
	public void theLastLevelStaysWhenItsXpIsReached() {
		Phone phone = new Phone();
		game = ShopTest.open(phone);
		// At the last level, 9990 XP plus the transaction stops at 10000 and the level stays. A
		// restart then shows level 8 10000/10000.
		Game.setLevel(Game.Levels.end.ordinal());
		Game.setXP(9990);
		game.transaction(20, 0, 0);
		Phone.pass(5000);
		assertEquals(Game.Levels.end.ordinal() + " " + 10000, Game.getLevel() + " " + Game.getXP());
		phone.game.pause().stop().destroy();
		game = new Phone().start();
		assertEquals("level 8 10000/10000", text(game, R.id.level) + " " + text(game, R.id.xp_value) + "/" + text(game, R.id.xp_max));
	}

	@Test
	public void boardShowsTheFirstTwoOpenTasksTheLevelAllows() {
		Phone phone = new Phone();
		play(phone);
		Tasks[] all = Tasks.values();
		// Each case is level, player owned, safe owned, first open task and expected second task.
		// Every task from the first one on, in enum order, is opened. task1 shows c[3], and task2
		// shows the next task the level and ownership allow, or is empty; at level 2 with the
		// player owned, the player task is skipped and vinyl is shown.
		Object[][] cases = { { 1, false, false, seed, pot }, { 1, false, false, usd_1000, weed_200 }, { 2, false, false, usd_1000, player },
				{ 2, true, false, usd_1000, vinyl }, { 3, false, false, joints, usd_5000 }, { 4, true, false, gangsters, usd_10000 },
				{ 5, true, false, gangsters, Tasks.lee }, { 5, true, true, gangsters, safe }, { 6, true, true, usd_10000, malone },
				{ 7, true, true, lapdance, usd_50000 }, { 7, true, true, usd_50000, null } };
		for (Object[] c : cases) {
			board(phone, (Integer) c[0], (Boolean) c[1], (Boolean) c[2], Arrays.copyOfRange(all, ((Tasks) c[3]).ordinal(), all.length));
			assertTrue(text(game, R.id.task1).startsWith(game.getString(Game.TASKS.get((Tasks) c[3]).resId)));
			assertEquals(c[4] == null ? "" : game.getString(Game.TASKS.get((Tasks) c[4]).resId) + "   +" + Game.TASKS.get((Tasks) c[4]).xp + "XP", text(game, R.id.task2));
		}
		board(phone, 3, true, false, joints, usd_5000);
		// The joints task counts clients who shared a joint: one with mike raises it from 0/6 to
		// 1/6.
		assertEquals("Share a joint with each client  0/6   +50XP", text(game, R.id.task1));
		Game.setWeed(5);
		click(knock(mike), R.id.btn_rollajoint);
		assertEquals("Share a joint with each client  1/6   +50XP", text(game, R.id.task1));
	}
}
