/*
 * Checks the first start with an empty save: Game's plot list, the starting cans and plant, the
 * intro at the front, and that the manifest fixes each activity to portrait.
 */
package com.quatabex.weedfarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensTheRoomGivesCansPlantsPlotOneAndStartsTheIntroInPortrait() throws Exception {
		Phone phone = new Phone();
		Game game = phone.start();

		LinearLayout plots = game.findViewById(R.id.weed_holder);
		// Twelve WeedItems at children 1 to 12, plus two other children, one before them and one
		// after.
		assertEquals(12 + 2, plots.getChildCount());
		for (int i = 1; i <= 12; i++)
			assertTrue(plots.getChildAt(i) instanceof WeedItem);
		assertEquals(4, Game.preferences.getInt("watering_0", 0));
		assertEquals(1, ((WeedItem) plots.findViewWithTag("1")).getState());
		assertTrue(phone.front.get() instanceof ComixIntro);
		for (ActivityInfo screen : game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_ACTIVITIES).activities)
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.screenOrientation);
	}
}
