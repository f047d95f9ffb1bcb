/*
 * Plays the police raid comic and applies its effect. Every weed slot above the stool state is
 * reset to that state, and each slot's buy-seeds and buy-water options are hidden. Three panels
 * and an animated car then slide in on staggered delays. The back button only appears after the
 * last panel lands, about 3.5 s in.
 */
package com.quatabex.weedfarm;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

public class ComixPolice extends GameActivity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.comix_police );

		Game.soundManager.play( R.raw.police );

		findViewById( R.id.back ).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View view ) {
				Game.soundManager.play( R.raw.tap );
				finish();
			}
		} );

		// Slots are numbered from 1 and looked up in the shared scroll view by their number as a
		// string tag.
		for ( int i = 1; i <= Game.WEED_SLOTS; ++i ) {

			WeedItem weedItem = (WeedItem) Game.weedScrollView.findViewWithTag( String.valueOf( i ) );
			int state = weedItem.getState();
			// Items at or below STATE_STOOL keep their state; the others drop to it, stamped with
			// the current time.
			if ( state > WeedItem.STATE_STOOL )
				weedItem.setState( WeedItem.STATE_STOOL, System.currentTimeMillis() );

			weedItem.hideBuySeeds();
			weedItem.hideBuyWater();
		}

		final int screenWidth = getResources().getDisplayMetrics().widthPixels;

		// There is no fillAfter here; each panel ends at its own layout position, so clearing the
		// transform when it finishes moves nothing.
		TranslateAnimation translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
		translate.setDuration( 1000 );
		translate.setInterpolator( new BounceInterpolator() );
		translate.setStartOffset( 1000 );
		findViewById( R.id.comix_police_0 ).startAnimation( translate );

		translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
		translate.setDuration( 1000 );
		translate.setInterpolator( new BounceInterpolator() );
		translate.setStartOffset( 1500 );
		findViewById( R.id.comix_police_1 ).startAnimation( translate );

		translate = new TranslateAnimation( -screenWidth, 0, 0, 0 );
		translate.setDuration( 500 );
		translate.setInterpolator( new DecelerateInterpolator() );
		translate.setStartOffset( 2000 );
		findViewById( R.id.comix_police_car ).startAnimation( translate );

		// The car's background frame animation starts right away and runs alongside its slide-in.
		AnimationDrawable carAnimation = (AnimationDrawable) findViewById( R.id.comix_police_car ).getBackground();
		carAnimation.start();

		translate = new TranslateAnimation( screenWidth, 0, 0, 0 );
		translate.setDuration( 500 );
		translate.setInterpolator( new DecelerateInterpolator() );
		translate.setStartOffset( 3000 );
		findViewById( R.id.comix_police_2 ).startAnimation( translate );
		// The listener only makes the back button visible; the activity stays open until that
		// button is pressed.
		translate.setAnimationListener( new AnimationListener() {
			@Override
			public void onAnimationEnd( Animation animation ) {
				findViewById( R.id.back ).setVisibility( View.VISIBLE );
			}

			@Override
			public void onAnimationRepeat( Animation animation ) {
			}

			@Override
			public void onAnimationStart( Animation animation ) {
			}
		} );
	}	
}
