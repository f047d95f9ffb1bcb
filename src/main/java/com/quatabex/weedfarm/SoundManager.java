/*
 * Plays short effects through a five-stream SoundPool and one background track through a
 * MediaPlayer. load must run before play: it maps each raw resource id to the pool's sound id, and
 * play looks effects up by raw id. The raw id of the current track is kept in vinylPlaying, zero
 * when none plays; release saves it and the playback position to preferences, and load restarts
 * that track at the saved position.
 */
package com.quatabex.weedfarm;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
	/**
	 * Keys are R.raw ids; values are the ids SoundPool.load returned.
	 */
	HashMap<Integer, Integer> soundIds;
	HashMap<Integer, Integer> streamIds;
	SoundPool soundPool;
	Context context;
	MediaPlayer player;
	/**
	 * Nonzero only from playMusic until the track completes; isPlaying and release both read it.
	 */
	public int vinylPlaying;
	
	public SoundManager(Context theContext) {
		soundIds = new HashMap<Integer, Integer>();
		streamIds = new HashMap<Integer, Integer>();
		context = theContext;
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void load() {
		soundIds.put(R.raw.bell, soundPool.load(context, R.raw.bell, 0));
		soundIds.put(R.raw.bonus, soundPool.load(context, R.raw.bonus, 0));
		soundIds.put(R.raw.burglary, soundPool.load(context, R.raw.burglary, 0));
		soundIds.put(R.raw.cash, soundPool.load(context, R.raw.cash, 0));
		soundIds.put(R.raw.chalk, soundPool.load(context, R.raw.chalk, 0));
		soundIds.put(R.raw.charcoal, soundPool.load(context, R.raw.charcoal, 0));
		soundIds.put(R.raw.cut, soundPool.load(context, R.raw.cut, 0));
		soundIds.put(R.raw.door_close, soundPool.load(context, R.raw.door_close, 0));
		soundIds.put(R.raw.door_open, soundPool.load(context, R.raw.door_open, 0));
		soundIds.put(R.raw.earn, soundPool.load(context, R.raw.earn, 0));
		soundIds.put(R.raw.fail, soundPool.load(context, R.raw.fail, 0));
		soundIds.put(R.raw.knock_hard_1, soundPool.load(context, R.raw.knock_hard_1, 0));
		soundIds.put(R.raw.knock_hard_2, soundPool.load(context, R.raw.knock_hard_2, 0));
		soundIds.put(R.raw.knock_medium, soundPool.load(context, R.raw.knock_medium, 0));
		soundIds.put(R.raw.knock_soft, soundPool.load(context, R.raw.knock_soft, 0));
		soundIds.put(R.raw.level_complete, soundPool.load(context, R.raw.level_complete, 0));
		soundIds.put(R.raw.lighter, soundPool.load(context, R.raw.lighter, 0));
		soundIds.put(R.raw.magic, soundPool.load(context, R.raw.magic, 0));
		soundIds.put(R.raw.ohyes, soundPool.load(context, R.raw.ohyes, 0));
		soundIds.put(R.raw.oooh, soundPool.load(context, R.raw.oooh, 0));
		soundIds.put(R.raw.punch, soundPool.load(context, R.raw.punch, 0));
		soundIds.put(R.raw.safe_close, soundPool.load(context, R.raw.safe_close, 0));
		soundIds.put(R.raw.safe_open, soundPool.load(context, R.raw.safe_open, 0));
		soundIds.put(R.raw.scroll, soundPool.load(context, R.raw.scroll, 0));
		soundIds.put(R.raw.seeds, soundPool.load(context, R.raw.seeds, 0));
		soundIds.put(R.raw.smoke, soundPool.load(context, R.raw.smoke, 0));
		soundIds.put(R.raw.tap, soundPool.load(context, R.raw.tap, 0));
		soundIds.put(R.raw.pay, soundPool.load(context, R.raw.pay, 0));
		soundIds.put(R.raw.police, soundPool.load(context, R.raw.police, 0));
		soundIds.put(R.raw.popup, soundPool.load(context, R.raw.popup, 0));
		soundIds.put(R.raw.take, soundPool.load(context, R.raw.take, 0));
		soundIds.put(R.raw.vinyl, soundPool.load(context, R.raw.vinyl, 0));
		soundIds.put(R.raw.watering, soundPool.load(context, R.raw.watering, 0));

		// A saved nonzero track means music was playing at the last release, so it restarts and
		// seeks to the saved position in milliseconds; Game.roomScrollView must already exist.
		if(Game.preferences.getInt(Game.PREF_VINYL_PLAYING,0) != 0) {
			playMusic(Game.preferences.getInt(Game.PREF_VINYL_PLAYING, 0));
			player.seekTo(Game.preferences.getInt(Game.PREF_VINYL_TIME, 0));
			Game.roomScrollView.showPlayingVinyl();
		}
	}
	
	public void pause() {
		soundPool.autoPause();
		// player is null once a track has finished, because the completion listener clears it.
		if (player != null)
			player.pause();
	}
	
	public void resume() {
		soundPool.autoResume();
		if (player != null)
			player.start();
	}
	
	public void release() {
		soundPool.release();
		soundPool = null;
		// vinylPlaying is saved even when no track plays, storing 0 so the next load starts no
		// music; the position is saved only while a player exists.
		Game.preferences.edit().putInt(Game.PREF_VINYL_PLAYING, vinylPlaying).commit();
		if (player != null) {
			Game.preferences.edit().putInt(Game.PREF_VINYL_TIME, player.getCurrentPosition()).commit();
			player.release();
		}
	}
	
	public void play(int id) {
		try {
			// An id missing from soundIds, or a call after release has set soundPool to null,
			// throws here and is caught, so that effect is skipped without sound.
			soundPool.play(soundIds.get(id),1,1,0,0,1);
		} catch (Exception e) {
			return;
		}
	}
	
	public void playMusic(int resId) {
		// Only one track plays at a time, since any previous player is released first.
		if(player != null) player.release();
		player = MediaPlayer.create(context, resId);
		player.start();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// On completion the state goes back to no track, so isPlaying turns false and
				// release will save 0.
				vinylPlaying = 0;
				Game.roomScrollView.hidePlayingVinyl();
				player.release();
				player = null;
			}
		});
		vinylPlaying = resId;
		Game.roomScrollView.showPlayingVinyl();
	}
	
	public boolean isPlaying() {
		return vinylPlaying != 0;
	}


}
