/*
 * Robolectric tests of the full-screen scenes the game opens: the intro pages, the burglary and
 * police scenes after a client is sent away, and the lap dance. They reuse ClientTest's play(),
 * knock(), board() and view finders. They enter each scene with phone.follow() and leave with
 * phone.back(), then check the money, weed and plot values kept in Game.
 */
package com.quatabex.weedfarm;

import static android.view.View.*;
import static com.quatabex.weedfarm.ClientTest.*;
import static com.quatabex.weedfarm.Game.Clients.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer.State;

@RunWith(RobolectricTestRunner.class)
public class ComicTest {

	@Test
	public void introPagesOnAsEachPageEndsClosesAndPlaysItsMusicInFront() {
		// In the second run the intro is seen again, and only then does the skip hint show on the
		// third page.
		for (int run = 1; run <= 2; run++) {
			Phone phone = new Phone();
			phone.start();
			ComixIntro intro = (ComixIntro) phone.front.get();
			int[] next = { R.id.start, R.id.next_0, R.id.next_1, R.id.next_3, R.id.next_4 };
			// Page 0 is the start screen and is not checked. Every later page must be shown with
			// its next button hidden until 6 s pass.
			int[] page = { 0, R.id.comix_intro_0_expeled, R.id.comix_intro_1, R.id.comix_intro_3, R.id.comix_intro_4 };
			for (int i = 0; i < 5; i++) {
				assertTrue(intro.player.isPlaying());
				if (i > 0) {
					assertTrue(find(intro, page[i]).isShown() && !find(intro, next[i]).isShown());
					Phone.pass(6000);
				}
				if (i == 2)
					assertEquals(run == 2, find(intro, R.id.hint_skip_intro).isShown());
				click(intro, next[i]);
			}
			assertTrue(intro.isFinishing());
			phone.back();
			// After going back, the intro's music player is no longer in the started state.
			assertNotEquals(State.STARTED, shadowOf(intro.player).getState());
		}
	}

	@Test
	public void burglaryTakesTheDeskFromTheTotals() {
		Phone phone = new Phone();
		Game game = play(phone);
		Game.setLevel(4);
		Game.setCash(1000); Game.setDeskCash(300); Game.setWeed(50); Game.setDeskWeed(20);
		// Sending the gangster away at level 4 starts the burglary. The desk amounts leave the
		// totals: 1000 - 300 = 700 cash, 50 - 20 = 30 weed, and both desks end at 0.
		click(knock(jesus_jhamal), R.id.btn_pissoff);
		Phone.pass(2000);
		Activity comic = phone.follow();
		assertEquals("-300 cash", text(comic, R.id.bonus_cash));
		assertEquals("-20 weed", text(comic, R.id.bonus_weed));
		assertEquals("700 30 0 0", Game.getCash() + " " + Game.getWeed() + " " + Game.getDeskCash() + " " + Game.getDeskWeed());
		Phone.pass(4000);
		click(comic, R.id.back);
		assertTrue(comic.isFinishing());
		phone.back();
		assertEquals("700", text(game, R.id.cash_value));
	}

	@Test
	public void policeSendsEveryPlotBackToTheStool() {
		Phone phone = new Phone();
		Game game = play(phone);
		Game.setLevel(6);
		WeedItem[] plot = new WeedItem[4];
		for (int i = 1; i <= 3; i++)
			plot[i] = game.findViewById(R.id.weed_holder).findViewWithTag("" + i);
		plot[2].setState(WeedItem.STATE_POT, 0);
		plot[1].findViewById(R.id.buy_water_button).setVisibility(VISIBLE);
		// Sending the police away sets plots 1 and 2, including the one holding a pot, to the
		// stool state. It leaves plot 3 at none and hides the buy-water button.
		click(knock(mr_malone), R.id.btn_pissoff);
		Activity comic = phone.follow();
		assertTrue(comic instanceof ComixPolice);
		for (int i = 1; i <= 3; i++)
			assertEquals(i < 3 ? WeedItem.STATE_STOOL : WeedItem.STATE_NONE, plot[i].getState());
		assertEquals(GONE, plot[1].findViewById(R.id.buy_water_button).getVisibility());
		Phone.pass(4000);
		click(comic, R.id.back);
		assertTrue(comic.isFinishing());
		phone.back();
	}

	@Test
	public void lapDanceTipsRowByRowWrapsAtTheLastStageAndAsksForCash() {
		Phone phone = new Phone();
		play(phone);
		board(phone, 7, true, true, Game.Tasks.lapdance, Game.Tasks.usd_50000);
		Game.setCash(20000);
		Game.setDeskCash(20000);
		click(knock(jane), R.id.btn_lapdance);
		LapDance dance = (LapDance) phone.follow();
		assertFalse(Game.clientDialog.isShowing());
		assertTrue(Game.preferences.getBoolean("task_lapdance", false));
		// Tips per stage. At stage 1, tip 2, the keyboard is also slid out to check that the same
		// LapDance survives with jane_1 shown.
		int[][] tips = { { 10, 10, 10, 50, 100, 200, 300, 500 }, { 100, 200, 300, 400, 500 }, { 500, 1000, 10000 } };
		int[] lines = { R.array.jane_dance_0, R.array.jane_dance_1, R.array.jane_dance_2 };
		int paid = 0;
		for (int stage = 0; stage < 3; stage++)
			for (int i = 0, row = tips[stage].length; i < row; i++) {
				if (stage == 1 && i == 2) {
					Phone.slideKeyboard(phone.front);
					assertSame(dance, phone.front.get());
					assertEquals(R.drawable.jane_1, photo(find(dance, R.id.jane)));
				}
				assertEquals("Tip " + tips[stage][i], text(dance, R.id.tip));
				assertEquals(dance.getResources().getStringArray(lines[stage])[i], text(dance, R.id.tell));
				assertEquals(stage == 0, find(dance, R.id.hint_lapdance).isShown());
				click(dance, R.id.dollar1);
				// Each tip comes off both the cash total and the desk cash.
				paid += tips[stage][i];
				assertEquals("-" + tips[stage][i] + " cash", text(dance, R.id.bonus_cash));
				assertEquals(20000 - paid, Game.getCash());
				assertEquals(20000 - paid, Game.getDeskCash());
				Phone.pass(2500);
				// The meter is the share of the stage's tips already paid and wraps to 0 after the
				// last tip. Stage 0, tip 3 gives 4/8 = 0.5, and tip 7 gives 0.
				assertEquals((i + 1) % row / (float) row, dance.meterLevel, 0.001);
				if (i + 1 == row)
					assertEquals(stage == 0 ? R.drawable.jane_1 : R.drawable.jane_2, photo(find(dance, R.id.jane)));
			}
		// After the last stage the tip stays at 500, the first tip of that stage. With 499 cash, a
		// tap opens the Cash dialog and takes nothing.
		assertEquals("Tip 500", text(dance, R.id.tip));
		assertFalse(Game.preferences.getBoolean("tutorial_lapdance", true));
		Game.setCash(499);
		click(dance, R.id.dollar1);
		assertTrue(ShadowDialog.getLatestDialog() instanceof Cash && ShadowDialog.getLatestDialog().isShowing());
		assertEquals(499, Game.getCash());
		ShadowDialog.getLatestDialog().dismiss();
		click(dance, R.id.btn_back);
		assertTrue(dance.isFinishing());
		phone.back();
	}
}
