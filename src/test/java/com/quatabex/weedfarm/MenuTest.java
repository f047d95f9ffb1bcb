/*
 * Drives Game's options menu and initDisplay: the feedback item must start a chooser around a
 * mail, New game must clear the save, finish Game and bring up ComixIntro, and the screen height
 * must choose density and densityDpi.
 */
package com.quatabex.weedfarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The options menu and the density buckets that initDisplay picks from the screen height. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void feedbackMailsTheGameAndNewGameClearsTheSaveAndOpensTheIntro() {
		Phone phone = new Phone();
		Game game = phone.start();
		phone.back();
		// Cash, level and the pot click below give the save keys that New game must remove.
		Game.preferences.edit().putInt("cash", 500).putInt("level", 3).commit();
		game.findViewById(R.id.weed_holder).findViewWithTag("1").findViewById(R.id.pot).performClick();
		Phone.pass(10_000);
		game.openOptionsMenu();
		Phone.pass(100);
		ShadowActivity activity = shadowOf(game);
		Menu menu = activity.getOptionsMenu();
		assertEquals("New game", menu.getItem(0).getTitle().toString());
		assertEquals("feedback", menu.getItem(1).getTitle().toString());

		assertTrue(activity.clickMenuItem(GameActivity.OPTION_MENU_ITEM_FEEDBACK));
		Intent chooser = activity.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "feedback@developer.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Grow Farm 1.0 feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertTrue(activity.clickMenuItem(GameActivity.OPTION_MENU_ITEM_NEW_GAME));
		// The key is the assertion message, so a failure names the key left behind.
		for (String key : new String[] { "cash", "level", "app_runs", "tutorial_init", "watering_0" })
			assertFalse(key, Game.preferences.contains(key));
		assertTrue(game.isFinishing());
		assertTrue(phone.follow() instanceof ComixIntro);
		Phone.pass(60_000);
		// A fresh Phone resets static state and starts Game again, which must write a new save: 4
		// small cans and plot 1 in state 1 without water.
		new Phone().start();
		assertEquals(4, Game.preferences.getInt("watering_0", 0));
		assertEquals(1, Game.preferences.getInt("state_1", 0));
		assertEquals(0, Game.preferences.getInt("water_1", 0));
		// A missing key also passes here, as its default -3 is below -1.
		for (int i = 2; i <= Game.WEED_SLOTS; i++)
			assertTrue(Game.preferences.getInt("state_" + i, -3) < -1);
	}

	@Test
	public void theScreenHeightPicksTheDensityBucket() {
		Game game = new Phone().start();
		DisplayMetrics metrics = game.getResources().getDisplayMetrics();
		int[] heights = { 640, 641, 960, 961, 1280, 1281, 1600, 1601, 1920, 1921, 2560 };
		// The edges 640, 960, 1280, 1600 and 1920 fall in the lower bucket, so 960 gives 1.5 and
		// 961 gives 2.
		float[] densities = { 1, 1.5f, 1.5f, 2, 2, 2.5f, 2.5f, 3, 3, 4, 4 };
		for (int i = 0; i < heights.length; i++) {
			metrics.heightPixels = heights[i];
			game.initDisplay();
			assertEquals(densities[i], game.getResources().getDisplayMetrics().density, 0);
			// densityDpi must be 160 times density, e.g. 2.5 gives 400.
			assertEquals((int) (160 * densities[i]), game.getResources().getConfiguration().densityDpi);
		}
		// Above 2560 the test expects the density from densityDpi: 560 / 160 = 3.5.
		metrics.heightPixels = 2561;
		metrics.densityDpi = 560;
		game.initDisplay();
		assertEquals(3.5f, game.getResources().getDisplayMetrics().density, 0);
	}
}
