/*
 * Runs the multi-page intro comic with looping background music. Each button's listener slides out
 * or hides the current page, makes the next page visible and starts timed slide-ins. The last
 * animation of each page reveals the button that leads on, so the pages advance strictly through
 * start, next_0, next_1, next_3 and next_4, and next_4 closes the activity. onCreate wires the
 * buttons, records the screen size every animation uses and sizes the two first-page images to
 * their drawables. The music follows the activity lifecycle.
 */
package com.quatabex.weedfarm;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class ComixIntro extends GameActivity {

	/**
	 * Created in onCreate, started in onResume, paused in onPause and released in onDestroy, so it
	 * exists for every lifecycle callback that touches it.
	 */
	MediaPlayer player;
	
	private ImageView bgView;
	private ImageView deskView;

	/**
	 * Read from the default display in onCreate; all slide distances are measured in these pixels.
	 */
	private int screenWidth;
	private int screenHeight;

	/**
	 * Starts the first page: hides the start button and logo, pans the background and desk, then
	 * zooms in the first panel.
	 */
	OnClickListener startOnClickListener = new OnClickListener() {
		@Override
		public void onClick( View view ) {
			// Any exception from playing the tap sound is swallowed so the page transition still
			// runs.
			try {
				Game.soundManager.play( R.raw.tap );
			} catch ( Exception e ) {
			}

			view.setVisibility( View.GONE );
			findViewById( R.id.logo ).setVisibility( View.GONE );

			AnimationSet animationSet = new AnimationSet( true );
			animationSet.setInterpolator( new DecelerateInterpolator() );
			animationSet.setFillAfter( true );
			// Slides the background until its right edge meets the screen's right edge, e.g. a 480
			// px screen and an 800 px image give -320. This works because onCreate sized the view
			// to its drawable, which can be wider than the screen.
			TranslateAnimation translate = new TranslateAnimation( 0, screenWidth - bgView.getWidth(), 0, 0 );
			translate.setDuration( 2000 );
			animationSet.addAnimation( translate );
			bgView.startAnimation( animationSet );

			animationSet = new AnimationSet( true );
			animationSet.setInterpolator( new DecelerateInterpolator() );
			animationSet.setFillAfter( true );
			translate = new TranslateAnimation( 0, screenWidth - deskView.getWidth(), 0, 0 );
			translate.setDuration( 2000 );
			animationSet.addAnimation( translate );
			findViewById( R.id.disclaimer ).startAnimation( translate );
			deskView.startAnimation( animationSet );

			animationSet = new AnimationSet( true );
			animationSet.setInterpolator( new DecelerateInterpolator() );
			// Shrinks from 50 times to normal size around the top-left corner while rising from
			// one screen height below. Both parts wait 2 s for the pan to finish.
			ScaleAnimation scale = new ScaleAnimation( 50, 1, 50, 1, 0, 0 );
			scale.setStartOffset( 2000 );
			scale.setDuration( 1000 );
			animationSet.addAnimation( scale );
			translate = new TranslateAnimation( 0, 0, screenHeight, 0 );
			translate.setStartOffset( 2000 );
			translate.setDuration( 1000 );
			animationSet.addAnimation( translate );
			findViewById( R.id.comix_intro_0_expeled ).startAnimation( animationSet );
			findViewById( R.id.comix_intro_0_expeled ).setVisibility( View.VISIBLE );
			
			// next_0 only becomes visible once this zoom ends, about 3 s after the tap.
			animationSet.setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					findViewById( R.id.next_0 ).setVisibility( View.VISIBLE );
				}

				@Override
				public void onAnimationRepeat( Animation animation ) {
				}

				@Override
				public void onAnimationStart( Animation animation ) {
				}
			} );
		}
	};

	OnClickListener next0OnClickListener = new OnClickListener() {
		@Override
		public void onClick( View view ) {
			try {
				Game.soundManager.play( R.raw.tap );
			} catch ( Exception e ) {
			}

			findViewById( R.id.comix_intro_1 ).setVisibility( View.VISIBLE );
			
			// The skip hint is shown only once the stored run count is at least 2.
			if ( 1 < Game.preferences.getInt( Game.PREF_APP_RUNS, 0 ) )
				findViewById( R.id.hint_skip_intro ).setVisibility( View.VISIBLE );

			// The old page slides out to the left while the new one enters from the right 100 ms
			// later; fillAfter keeps both in their final places.
			TranslateAnimation translate = new TranslateAnimation( 0, -screenWidth, 0, 0 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new LinearInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_0 ).startAnimation( translate );

			translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
			translate.setStartOffset( 100 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new LinearInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_1_top ).startAnimation( translate );

			// The bottom part enters at 1600 ms and the man at 3000 ms, so the chat bubble and
			// next_1 only appear after the man arrives.
			translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
			translate.setStartOffset( 1600 );
			translate.setDuration( 700 );
			translate.setInterpolator( new DecelerateInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_1_bottom ).startAnimation( translate );

			translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
			translate.setStartOffset( 3000 );
			translate.setDuration( 500 );
			translate.setInterpolator( new DecelerateInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_1_man ).startAnimation( translate );
			translate.setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					findViewById( R.id.comix_intro_1_chat ).setVisibility( View.VISIBLE );
					findViewById( R.id.next_1 ).setVisibility( View.VISIBLE );
				}

				@Override
				public void onAnimationRepeat( Animation animation ) {
				}

				@Override
				public void onAnimationStart( Animation animation ) {
				}
			} );
		}
	};

	/**
	 * Moves from page 1 straight to page 3.
	 */
	OnClickListener next1OnClickListener = new OnClickListener() {
		@Override
		public void onClick( View view ) {
			Game.soundManager.play( R.raw.tap );

			findViewById( R.id.comix_intro_3 ).setVisibility( View.VISIBLE );

			TranslateAnimation translate = new TranslateAnimation( 0, -screenWidth, 0, 0 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new LinearInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_1 ).startAnimation( translate );

			translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
			translate.setStartOffset( 100 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new LinearInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_3_top ).startAnimation( translate );

			// Fixed offsets in density-independent pixels: at density 2, padding is 20, the middle
			// panel sits 352 px down and the bottom one 460 px down.
			int padding = (int) ( 10 * Game.density );
			int paddingTop0 = (int) ( 166 * Game.density );
			int paddingTop1 = (int) ( 220 * Game.density );

			// Equal start and end y values keep the panel at its fixed depth while it moves only
			// horizontally.
			translate = new TranslateAnimation( -screenWidth, 0, padding + paddingTop0, padding + paddingTop0 );
			translate.setStartOffset( 1100 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new BounceInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_3_mid ).startAnimation( translate );

			translate = new TranslateAnimation( screenWidth, 0, padding + paddingTop1, padding + paddingTop1 );
			translate.setStartOffset( 2100 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new DecelerateInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_3_bot ).startAnimation( translate );
			// next_3 appears when the bottom panel lands, about 3.1 s after the tap.
			translate.setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					findViewById( R.id.next_3 ).setVisibility( View.VISIBLE );
				}

				@Override
				public void onAnimationRepeat( Animation animation ) {
				}

				@Override
				public void onAnimationStart( Animation animation ) {
				}
			} );
		}
	};

	OnClickListener next3OnClickListener = new OnClickListener() {
		@Override
		public void onClick( View view ) {
			Game.soundManager.play( R.raw.tap );

			findViewById( R.id.comix_intro_4 ).setVisibility( View.VISIBLE );

			TranslateAnimation translate = new TranslateAnimation( 0, -screenWidth, 0, 0 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new LinearInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_3 ).startAnimation( translate );

			translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
			translate.setStartOffset( 100 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new LinearInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_4_bg ).startAnimation( translate );

			int padding = (int) ( 10 * Game.density );
			int paddingTop = (int) ( 250 * Game.density );
			// The right panel's end x: a 720 px screen at density 2 gives 720 - 392 = 328, so the
			// panel stops 328 px right of its layout position.
			int paddingRight = (int) ( screenWidth - 196 * Game.density );

			translate = new TranslateAnimation( -screenWidth, 0, padding + paddingTop, padding + paddingTop );
			translate.setStartOffset( 1100 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new DecelerateInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_4_left ).startAnimation( translate );

			translate = new TranslateAnimation( screenWidth, paddingRight, padding + paddingTop, padding + paddingTop );
			translate.setStartOffset( 2100 );
			translate.setDuration( 1000 );
			translate.setInterpolator( new DecelerateInterpolator() );
			translate.setFillAfter( true );
			findViewById( R.id.comix_intro_4_right ).startAnimation( translate );
			// Revealing next_4 here is what lets the user finish the intro.
			translate.setAnimationListener( new AnimationListener() {
				@Override
				public void onAnimationEnd( Animation animation ) {
					findViewById( R.id.next_4 ).setVisibility( View.VISIBLE );
				}

				@Override
				public void onAnimationRepeat( Animation animation ) {
				}

				@Override
				public void onAnimationStart( Animation animation ) {
				}
			} );
		}
	};

	/**
	 * Ends the intro without playing the tap sound; onDestroy then releases the music.
	 */
	OnClickListener next4OnClickListener = new OnClickListener() {
		@Override
		public void onClick( View view ) {
			finish();
		}
	};

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.comix_intro );
		
		findViewById( R.id.start ).setOnClickListener( startOnClickListener );
		findViewById( R.id.next_0 ).setOnClickListener( next0OnClickListener );
		findViewById( R.id.next_1 ).setOnClickListener( next1OnClickListener );
		findViewById( R.id.next_3 ).setOnClickListener( next3OnClickListener );
		findViewById( R.id.next_4 ).setOnClickListener( next4OnClickListener );

		// Measured before any click can happen, because every listener needs these sizes.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();

		FrameLayout.LayoutParams layoutParams;
		bgView = (ImageView) findViewById( R.id.comix_intro_0_bg );
		// Sizes the background to the drawable's natural size, so its width can exceed the screen
		// and be panned by the start listener.
		layoutParams = new FrameLayout.LayoutParams( bgView.getDrawable().getMinimumWidth(), bgView.getDrawable().getMinimumHeight() );
		bgView.setLayoutParams( layoutParams );
		deskView = (ImageView) findViewById( R.id.comix_intro_0_desk );
		// The desk is sized the same way and anchored to the bottom of its frame.
		layoutParams = new FrameLayout.LayoutParams( deskView.getDrawable().getMinimumWidth(), deskView.getDrawable().getMinimumHeight(), Gravity.BOTTOM );
		deskView.setLayoutParams( layoutParams );
		
		// The music is prepared here but only starts in onResume.
		player = MediaPlayer.create( this, R.raw.theme_instrumental );
		player.setLooping( true ); // Set looping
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
	
}
