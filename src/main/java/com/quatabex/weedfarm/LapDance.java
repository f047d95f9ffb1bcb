/*
 * Runs a tipping scene: a tap on the dollar pays tips[stage][level] from both cash and desk cash
 * and advances level; when a row is used up, stage moves on (held at 2), the screen flashes and
 * the dancer picture changes. The click handler posts two steps on the tapped view: one at 1000 ms
 * updates the meter, text and picture, and one at 2400 ms returns the dollar and reattaches the
 * listener. The looping music is created in onCreate, started on resume, paused on pause and
 * released in onDestroy.
 */
package com.quatabex.weedfarm;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import java.util.Random;

public class LapDance extends GameActivity {
	
	MediaPlayer player;
	/**
	 * Current vertical scale of the meter, as level over row length; setMeterLevel animates from
	 * it and then stores the new target.
	 */
	float meterLevel;
	Random random;
	
	int screenWidth;
	int screenHeight;
	
		// { tip, tip, ..., tip }
			int[][] tips = {
								{ 10, 10, 10, 50, 100, 200, 300, 500 },
								{ 100, 200, 300, 400, 500 },
								{ 500, 1000, 10000 }};
	/**
	 * Index into the current tips row; it equals the row length only between a row's last tip and
	 * the 1000 ms step that resets it.
	 */
	int level = 0;
	/**
	 * Row in use, 0 to 2, which also picks the dancer picture and lines; it is held at 2, so the
	 * last row repeats.
	 */
	int stage = 0;
	
	private TextViewNormal bonusCash;
    private Animation bonusAnimation;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.lapdance);
    	
    	findViewById(R.id.btn_back).setOnClickListener(backOnClickListener);
    	
    	// get screen width, knowing real display
    	screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    	
		random = new Random();
		
    	findViewById(R.id.dollar1).setOnClickListener(dollarOnClickListener);
    	
    	// initial values
    	setMeterLevel(0);
		setTellingText();
		
		bonusCash = (TextViewNormal)findViewById(R.id.bonus_cash);
		
		// bonus animation
	    bonusAnimation = AnimationUtils.loadAnimation(this, R.anim.bonus);
	    bonusAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.bonus_cash).setVisibility(View.GONE);
			}
	    });
	    
	    // tutorial hint
		if (Game.preferences.getBoolean("tutorial_lapdance", true) == true)
			findViewById(R.id.hint_lapdance).setVisibility(View.VISIBLE);
    	
    	player = MediaPlayer.create(this, R.raw.theme_disco);
	    player.setLooping(true);
    }
    
	 @Override
	 public void onDestroy() {
	 	super.onDestroy();
	 	
	 	player.release();
	 }
	 
	 @Override
		public void onResume() {
		    super.onResume();
		    player.start();
		}

		@Override
		public void onPause() {
		    super.onPause();
		    player.pause();
		}
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			
			initDisplay();
			
			setContentView(R.layout.lapdance);
			// The new layout's views get the listeners and the cash label, and show the dance
			// where it is.
			findViewById(R.id.btn_back).setOnClickListener(backOnClickListener);
			findViewById(R.id.dollar1).setOnClickListener(dollarOnClickListener);
			bonusCash = (TextViewNormal)findViewById(R.id.bonus_cash);
			// Animating from the stored level to itself puts the fresh meter view at the saved
			// scale.
			setMeterLevel(meterLevel);
			// Within a second of a row's last tip, the pending step sets the texts itself.
			if (level < tips[stage].length)
				setTellingText();
			((ImageView)findViewById(R.id.jane)).setImageResource(new int[] { R.drawable.jane_0, R.drawable.jane_1, R.drawable.jane_2 }[stage]);
			if (Game.preferences.getBoolean("tutorial_lapdance", true) == true)
				findViewById(R.id.hint_lapdance).setVisibility(View.VISIBLE);
		}
	
	OnClickListener backOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Game.soundManager.play(R.raw.tap);
			finish();
		}
	};
	
	void setMeterLevel(float level)
	{
		// Scales vertically only, from the stored level to the new one, about a pivot at x 0, y
		// 200 * Game.density pixels; fillAfter holds the end scale after the 400 ms bounce.
		ScaleAnimation anim = new ScaleAnimation(
				1, 1,
				meterLevel, level,
				0, 200 * Game.density);
		anim.setDuration(400);
		anim.setInterpolator(new BounceInterpolator());
		anim.setFillAfter(true);
		findViewById(R.id.meter).startAnimation(anim);
		
		meterLevel = level;
	}
	
	/**
	 * Shows tip tips[stage][level] and the entry at index level of that stage's string array, so
	 * each array needs as many entries as its row; e.g. stage 1, level 4 shows 500 and
	 * jane_dance_1[4].
	 */
	void setTellingText()
	{
		((TextViewNormal)findViewById(R.id.tip)).setText(getResources().getString(R.string.tip, tips[stage][level]));
		
		// text of tell
		TextViewScript tellView = (TextViewScript)findViewById(R.id.tell);
		switch (stage) {
		case 0:
			tellView.setText(getResources().getStringArray(R.array.jane_dance_0)[level]);
			break;

		case 1:
			tellView.setText(getResources().getStringArray(R.array.jane_dance_1)[level]);
			break;

			case 2:
			tellView.setText(getResources().getStringArray(R.array.jane_dance_2)[level]);
			break;
		}
		
		Animation textInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lapdance_text_in);
		tellView.startAnimation(textInAnimation);
		
		// The voice alternates by level parity: even levels play ohyes, odd ones oooh.
		switch (level % 2) {
		case 0:
			Game.soundManager.play(R.raw.ohyes);
			break;

		case 1:
			Game.soundManager.play(R.raw.oooh);
			break;
		}
		
	}
	
	void animateFlash()
	{
		// A one-second fade of the flash view from opaque to clear; the view is shown only while
		// the fade runs.
		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(1000);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				findViewById(R.id.flash).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.flash).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.flash).startAnimation(anim);
	}
	
	OnClickListener dollarOnClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
						
			// Can we give a tip?
			final int tip = tips[stage][level];
			// If the tip exceeds cash, only the Cash dialog opens; level stays, so the same tip is
			// asked next time.
			if (tip > Game.getCash())
				new Cash(LapDance.this).show();
			else
			{
				Game.setCash(Game.getCash() - tip);
				Game.setDeskCash(Game.getDeskCash() - tip);
				Game.soundManager.play(R.raw.pay);
				
				Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.lapdance_dollar_out);
				outAnimation.setFillAfter(true);
				v.startAnimation(outAnimation);
				
				// disable the button, not to be used while animation
				v.setOnClickListener(null);
				
				final TextViewNormal tipView = (TextViewNormal)findViewById(R.id.tip);
				// Slides the tip label one screen width to the right over the same second as the
				// dollar's exit; fillAfter keeps it off screen until the 2400 ms step.
				TranslateAnimation tipAnimation = new TranslateAnimation(0, screenWidth, 0, 0);
				tipAnimation.setDuration(1000);
				tipAnimation.setFillAfter(true);
				tipView.startAnimation(tipAnimation);
				
				// bonus cash animation
				bonusCash.setText("-" + tip + " cash");
				bonusCash.setVisibility(View.VISIBLE);
				findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
				
				// Read by the 1000 ms step; the listener stays detached until 2400 ms, so no
				// second tap can push level past the row end before the step resets it.
				level++;
				
				// next text
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Row done: stage 0's eight tips leave level at 8, so stage becomes 1; at
						// stage 2 only level resets, and its three tips repeat. The meter then
						// shows level over row length: 0 after a reset, or e.g. 3 / 8 = 0.375
						// after three stage-0 tips.
						if (level >= tips[stage].length)
							{
							if (stage < 2)
								stage++;
							level = 0;
							
							// flash
							animateFlash();
							
							// add breast
							ImageView janeView = (ImageView)findViewById(R.id.jane);
							switch (stage) {
							case 0:
								janeView.setImageResource(R.drawable.jane_0);
								break;

							case 1:
								janeView.setImageResource(R.drawable.jane_1);
								break;

							case 2:
								janeView.setImageResource(R.drawable.jane_2);
								break;
							}
							
							}
						
						// level, set fraction of tips made
						setMeterLevel((float)level / (float)tips[stage].length);
						
						// tell
						setTellingText();
						
						// remove tutorial hint
						if (stage > 0)
						{
							// Once stage is past 0, each step stores the tutorial flag as false,
							// so onCreate and onConfigurationChanged stop showing the hint.
							Game.preferences.edit().putBoolean("tutorial_lapdance", false).commit();
							findViewById(R.id.hint_lapdance).setVisibility(View.GONE);
						}
					}
				}, 1000);
				
				// return back
				v.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Springs the dollar back from 30 dp left and 40 dp down; having no
						// fillAfter, it replaces the out animation's held end state.
						TranslateAnimation anim = new TranslateAnimation(-30 * Game.density, 0, 40 * Game.density, 0);
						anim.setDuration(500);
						anim.setInterpolator(new OvershootInterpolator());
						v.startAnimation(anim);
						
						// enable a button
						v.setOnClickListener(dollarOnClickListener);
						
						// tip
						TranslateAnimation tipAnimation = new TranslateAnimation(screenWidth, 0, 0, 0);
						tipAnimation.setDuration(300);
						tipView.startAnimation(tipAnimation);
					}
				}, 2400);
			}		
		}
	};
	
}
