package com.quatabex.weedfarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/**
 * The host's part of a run under Robolectric, which stands in for the phone: it tells the media
 * player about the game's sounds, starts the launcher activity from the manifest, brings the
 * activities that one starts to the front and destroys those that finish, as Android would, and
 * lets game time pass.
 */
public class Phone {
	static final long TODAY = 1_780_000_000_000L;

	public ActivityController<Game> game;
	public ActivityController<? extends Activity> front;
	private boolean doorsShut;

	/**
	 * Keeps the door loop stopped, as the shop does while it is open, so that no client comes at
	 * random: here a client's door animations run to their end at once, which moves the clock, and
	 * an arriving client can scroll the room under a test's taps.
	 */
	public Phone shutDoors() {
		doorsShut = true;
		return this;
	}

	/** Starts the launcher entry of the manifest, then follows what it starts (the intro). */
	public Game start() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		// The game's System.currentTimeMillis follows this clock (robolectric.properties instruments
		// the game's package), so Phone.pass moves it; it starts at a date, not at 1970.
		SystemClock.setCurrentTimeMillis(TODAY);
		// A new process: the game's static state starts afresh, as it does on the phone.
		Shop.isShowing = false;
		Client.isShowing = false;
		Game.lastClient = null;
		RoomScrollView.SAFE_OPENED = false;
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		game = Robolectric.buildActivity(Game.class, launch).create().start().postCreate(null).resume();
		keepDoorsShut();
		game.visible().topActivityResumed(true);
		front = game;
		follow();
		return game.get();
	}

	/** Brings the activity that the front one started to the front; returns it, or null. */
	public Activity follow() {
		Intent next = shadowOf(front.get()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> below = front;
			below.pause();
			front = Robolectric.buildActivity(type, next).setup();
			below.stop();
			if (below.get().isFinishing())
				below.destroy();
			return front.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes a finished front activity and brings Game back to the front. */
	public void back() {
		front.pause().stop().destroy();
		front = game;
		game.restart().start().resume();
		keepDoorsShut();
	}

	/** Takes out the door loop that onResume has posted, before the looper runs it. */
	private void keepDoorsShut() {
		if (doorsShut)
			Game.handler.removeCallbacks(game.get().updateClients);
	}

	/** A keyboard slides out or in: a change that the manifest lets the activity handle itself. */
	public static void slideKeyboard(ActivityController<? extends Activity> activity) {
		Configuration config = new Configuration(activity.get().getResources().getConfiguration());
		config.keyboardHidden = config.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO
				? Configuration.KEYBOARDHIDDEN_YES : Configuration.KEYBOARDHIDDEN_NO;
		activity.configurationChange(config);
		pass(0);
	}

	/** Runs the main looper through the given game time. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
