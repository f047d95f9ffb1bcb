/*
 * Tests gestures in the room and its music: records dragged from the box onto the player, cash and
 * weed dragged from the desk into the safe, where drags may start and stop, and a track that
 * outlasts Game. Each test stores a save with save, starts through start, then sends MotionEvents
 * to Game's decor view through touch, tap and drag, which all need the game field set first. Room
 * points are written as x minus the room scroll that scroll returns.
 */
package com.quatabex.weedfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/** Records and the player, and the safe; the game's clock follows Phone.pass. */
@RunWith(RobolectricTestRunner.class)
public class RoomTest {
	private static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP;
	private Game game;

	@Test
	public void aRecordFromTheBoxPlaysOnThePlayerAndSpeedsGrowth() {
		// Tasks before play are done, box and player bought, one record in slot 1, and plot 1
		// planted with water 10 for the growth check.
		save(Game.Tasks.play, "box", "player").putInt("vinyl_1", 1).putInt("level", 2).putInt("state_1", 1).putInt("water_1", 10).commit();
		Phone phone = new Phone().shutDoors();
		game = phone.start();
		assertEquals(R.raw.theme_harmonica, Game.soundManager.vinylPlaying);
		phone.back();
		assertTrue(shown(R.id.box) && shown(R.id.hint_box));
		// s turns room x into screen x: 595 - s hits the box whatever the room scroll is.
		int s = scroll(518);

		tap(595 - s, 165);
		assertTrue(shown(R.id.vinyl_1) && !shown(R.id.vinyl_0) && !shown(R.id.vinyl_2));
		assertEquals("1", ((TextView) game.findViewById(R.id.vinyl_1)).getText().toString());
		// Opening the box ends its tutorial: no longer clickable, hint hidden, flag stored false.
		assertFalse(game.findViewById(R.id.box).isClickable() || shown(R.id.hint_box) || Game.preferences.getBoolean("tutorial_box", true));

		touch(DOWN, 568 - s, 103);
		touch(MOVE, 520 - s, 100);
		View dragged = game.findViewById(R.id.vinyl_);
		assertTrue(dragged.isShown() && dragged.getPaddingLeft() == 480 && dragged.getPaddingTop() == 40);
		touch(MOVE, 475 - s, 150);
		touch(UP, 475 - s, 150);
		// Dropped on the player at room (475, 150), record 1 plays raggae, its count goes from 1
		// to 0 and the play task is stored.
		assertEquals(R.raw.theme_raggae, Game.soundManager.vinylPlaying);
		assertTrue(shadowOf(Game.soundManager.player).isReallyPlaying());
		assertTrue(shown(R.id.vinyl) && !dragged.isShown() && !shown(R.id.vinyl_holder));
		assertEquals(0, Game.preferences.getInt("vinyl_1", -1));
		assertTrue(Game.preferences.getBoolean("task_play", false));
		Phone.pass(20_000);
		assertEquals(3, ((WeedItem) Game.weedScrollView.findViewWithTag("1")).getState());

		// With no record left the box shows no_vinyl; tapping that at room (560, 100) opens the
		// shop on its vinyl tab.
		tap(595 - s, 165);
		assertTrue(shown(R.id.no_vinyl) && !shown(R.id.vinyl_holder));
		tap(560 - s, 100);
		assertTrue(Shop.isShowing && !shown(R.id.no_vinyl));
		assertEquals("vinyl", ((TabHost) Game.shopDialog.findViewById(R.id.shop_tabhost)).getCurrentTabTag());
	}

	@Test
	public void cashAndWeedDraggedIntoTheSafeLeaveTheDeskAndTheBurglarFindsNothing() {
		save(Game.Tasks.safe, "safe").putInt("level", 5).putInt("cash", 500).putInt("desk_cash", 500)
				.putInt("weed", 40).putInt("desk_weed", 40).commit();
		Phone phone = start();
		assertTrue(shown(R.id.safe) && shown(R.id.hint_safe));

		touch(DOWN, 200, 200);
		touch(MOVE, 65, 155);
		// SAFE_OPENED tracks the finger: true over the safe, false once it moves off, true again
		// on return.
		assertTrue(RoomScrollView.SAFE_OPENED);
		touch(MOVE, 200, 300);
		assertFalse(RoomScrollView.SAFE_OPENED);
		touch(MOVE, 65, 155);
		touch(UP, 65, 155);
		// The desk's 500 move into the safe: desk 0, total still 500.
		assertEquals(0, Game.getDeskCash());
		assertEquals(500, Game.getCash());
		assertTrue(Game.preferences.getBoolean("task_safe", false));
		assertFalse(shown(R.id.hint_safe) || Game.preferences.getBoolean("tutorial_safe", true));
		Phone.pass(100);
		drag(248, 230, 65, 155);
		assertEquals(0, Game.getDeskWeed());
		assertEquals(40, Game.getWeed());

		// With the desk empty, the burglary and the activity that follow brings up take nothing.
		game.burglary();
		phone.follow();
		assertEquals(500, Game.getCash());
		assertEquals(40, Game.getWeed());
	}

	@Test
	public void dragsStartOnlyOnShownItemsAndEndOnTheirTargets() {
		save(Game.Tasks.grow, "box", "player", "safe").putInt("vinyl_0", 1).putInt("vinyl_1", 1).putInt("vinyl_2", 1)
				.putInt("cash", 500).putInt("desk_cash", 500).putInt("weed", 40).putInt("desk_weed", 40).commit();
		start();
		touch(DOWN, 130, 130);
		assertEquals(RoomScrollView.NO_ACTION, Game.roomScrollView.status);
		touch(UP, 130, 130);
		drag(200, 200, 300, 200);
		assertEquals(500, Game.getDeskCash());
		drag(248, 230, 65, 155);
		assertEquals(0, Game.getDeskWeed());

		int s = scroll(682);
		tap(595 - s, 165);
		// Released above the player, at room y 20, record 0 does not play and keeps its count of
		// 1.
		drag(568 - s, 103, 568 - s, 20);
		assertEquals(R.raw.theme_harmonica, Game.soundManager.vinylPlaying);
		assertEquals(1, Game.preferences.getInt("vinyl_0", 0));
		int[] themes = { R.raw.theme_original, R.raw.theme_raggae, R.raw.theme_dubstep };
		for (int i = 0; i < 3; i++) {
			tap(595 - s, 165);
			touch(DOWN, 568 - s, 103);
			// The box shows the lowest record still held, so round i drags record i and the status
			// is VINYL_0_DRAGGING + i.
			assertEquals(RoomScrollView.VINYL_0_DRAGGING + i, Game.roomScrollView.status);
			touch(MOVE, 475 - s, 150);
			touch(UP, 475 - s, 150);
			assertEquals(themes[i], Game.soundManager.vinylPlaying);
			assertEquals(0, Game.preferences.getInt("vinyl_" + i, 0));
		}
		drag(568 - s, 103, 475 - s, 150);
		assertEquals(0, Game.preferences.getInt("vinyl_2", 0));
	}

	@Test
	public void musicLeftPlayingResumesWhereItWasAndItsEndStopsTheRecord() {
		Phone phone = start();
		Game.soundManager.playMusic(R.raw.theme_dubstep);
		Phone.pass(3000);
		phone.game.pause().stop().destroy();

		long left = SystemClock.uptimeMillis();
		Phone next = new Phone().shutDoors();
		game = next.start();
		assertEquals(R.raw.theme_dubstep, Game.soundManager.vinylPlaying);
		int position = shadowOf(Game.soundManager.player).getCurrentPositionRaw();
		assertTrue(position >= 3000 && position <= 3000 + SystemClock.uptimeMillis() - left);
		assertTrue(shown(R.id.vinyl));
		next.back();
		// Phone's media provider gives each track 60,000 ms; 3000 + 57,000 reach the end, which
		// hides the record and sets vinylPlaying to 0.
		Phone.pass(57_000);
		assertFalse(shown(R.id.vinyl));
		assertEquals(0, Game.soundManager.vinylPlaying);
	}

	/**
	 * Tasks with an ordinal below upTo's are stored done, the rest not done, and each bought name
	 * true; the returned editor is uncommitted, so callers add keys and commit before start.
	 */
	private SharedPreferences.Editor save(Game.Tasks upTo, String... bought) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		for (Game.Tasks task : Game.Tasks.values())
			editor.putBoolean("task_" + task, task.ordinal() < upTo.ordinal());
		for (String item : bought)
			editor.putBoolean(item, true);
		return editor;
	}

	private Phone start() {
		Phone phone = new Phone().shutDoors();
		game = phone.start();
		phone.back();
		return phone;
	}

	private int scroll(int farmX) {
		Game.weedScrollView.scrollTo(farmX, 0);
		Phone.pass(100);
		return Game.roomScrollView.getScrollX();
	}

	private boolean shown(int id) {
		return game.findViewById(id).isShown();
	}

	private void tap(float x, float y) {
		drag(x, y, x, y);
	}

	/**
	 * The 100 ms pass lets posted work finish before the next gesture.
	 */
	private void drag(float x, float y, float toX, float toY) {
		touch(DOWN, x, y);
		touch(MOVE, toX, toY);
		touch(UP, toX, toY);
		Phone.pass(100);
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}
}
