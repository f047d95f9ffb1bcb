/*
 * Plays a burglary comic strip and applies its loss. On creation it plays a sound and shows the
 * desk's cash and weed as negative amounts. It then subtracts those amounts from the player's
 * totals, zeroes the desk and slides three panels in one after another. When the last panel lands,
 * the back button appears, the loss banner animates and a pay sound plays. The banner hides itself
 * when its own animation ends, and all game state is read and written through static Game members.
 */
package com.quatabex.weedfarm;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;

public class ComixBurglary extends GameActivity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.comix_burglary );

		Game.soundManager.play( R.raw.burglary );

		findViewById( R.id.back ).setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View view ) {
				Game.soundManager.play( R.raw.tap );
				finish();
			}
		} );

		// The labels are filled before the desk values are zeroed below; doing it the other way
		// round would show "-0".
		TextViewNormal bonusCashTextView = (TextViewNormal) findViewById( R.id.bonus_cash );
		bonusCashTextView.setText( "-" + Game.getDeskCash() + " cash" );

		TextViewNormal bonusWeedTextView = (TextViewNormal) findViewById( R.id.bonus_weed );
		bonusWeedTextView.setText( "-" + Game.getDeskWeed() + " weed" );

		final Animation bonusAnimation = AnimationUtils.loadAnimation( this, R.anim.bonus );
		bonusAnimation.setAnimationListener( new AnimationListener() {
			@Override
			public void onAnimationEnd( Animation animation ) {
				findViewById( R.id.bonus_holder ).setVisibility( View.GONE );
			}

			@Override
			public void onAnimationRepeat( Animation animation ) {
			}

			@Override
			public void onAnimationStart( Animation animation ) {
			}
		} );

		// Each total drops by its desk amount, e.g. 100 cash with 30 on the desk leaves 70; no
		// lower bound is applied.
		Game.setCash( Game.getCash() - Game.getDeskCash() );
		Game.setWeed( Game.getWeed() - Game.getDeskWeed() );
		Game.setDeskCash( 0 );
		Game.setDeskWeed( 0 );

		// Ten density-independent pixels converted to pixels, e.g. 15 at density 1.5. Added to the
		// panel-height offsets, it gives each panel its fixed vertical position.
		final int padding = (int) ( 10 * getResources().getDisplayMetrics().density );
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		final int paddingTop0 = (int) ( getResources().getDrawable( R.drawable.comix_burglary_0 ).getMinimumHeight() * 0.60f );
		final int paddingTop1 = (int) ( getResources().getDrawable( R.drawable.comix_burglary_1 ).getMinimumHeight() * 0.64f );

		// Panels start one screen width off, on alternating sides and 500 ms apart, and fillAfter
		// keeps each one where it lands.
		TranslateAnimation translate = new TranslateAnimation( -screenWidth, 0, 0, 0 );
		translate.setDuration( 1000 );
		translate.setInterpolator( new BounceInterpolator() );
		translate.setStartOffset( 1000 );
		translate.setFillAfter( true );
		findViewById( R.id.comix_burglary_0 ).startAnimation( translate );

		// The start and end y values are equal, so the panel only moves sideways while staying
		// pushed down below the first panel.
		translate = new TranslateAnimation( screenWidth, 0, padding + paddingTop0, padding + paddingTop0 );
		translate.setDuration( 1000 );
		translate.setInterpolator( new BounceInterpolator() );
		translate.setStartOffset( 1500 );
		translate.setFillAfter( true );
		findViewById( R.id.comix_burglary_1 ).startAnimation( translate );

		translate = new TranslateAnimation( -screenWidth, 0, padding + paddingTop0 + padding + paddingTop1, padding + paddingTop0 + padding + paddingTop1 );
		translate.setDuration( 500 );
		translate.setInterpolator( new BounceInterpolator() );
		translate.setStartOffset( 2000 );
		translate.setFillAfter( true );
		findViewById( R.id.comix_burglary_2 ).startAnimation( translate );
		// Only the last panel's end triggers the payoff, about 2.5 s after creation.
		translate.setAnimationListener( new AnimationListener() {
			@Override
			public void onAnimationEnd( Animation animation ) {
				findViewById( R.id.back ).setVisibility( View.VISIBLE );
				findViewById( R.id.bonus_holder ).startAnimation( bonusAnimation );
				findViewById( R.id.bonus_holder ).setVisibility( View.VISIBLE );

				Game.soundManager.play( R.raw.pay );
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
