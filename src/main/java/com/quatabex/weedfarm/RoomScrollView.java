/*
 * Makes the room's horizontal scroll view a drag surface. A down event picks the grabbed item,
 * move events drag its image by setting padding and preview the drop target, and the up event
 * commits the drop and resets status to NO_ACTION. Records dropped on the player start music, use
 * up one stored record and complete the play task; desk cash or weed dropped on the safe is
 * zeroed. onTouchEvent never calls the superclass handler and always returns true, and flings get
 * zero velocity. SAFE_OPENED is static, so every instance shares the safe's open state.
 */
package com.quatabex.weedfarm;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class RoomScrollView extends HorizontalScrollView {
	
	/**
	 * Lets safeOpen and safeClose swap the image and play a sound only when the state changes, not
	 * on every move.
	 */
	public static boolean SAFE_OPENED = false;

	private Game mGame;
	/**
	 * Set on ACTION_DOWN from the constants below and read by the following MOVE and UP events
	 * until UP resets it.
	 */
	public int status;
	public static final int NO_ACTION = 0;
	public static final int VINYL_0_DRAGGING = 2;
	public static final int VINYL_1_DRAGGING = 3;
	public static final int VINYL_2_DRAGGING = 4;
	public static final int CASH_DRAGGING = 5;
	public static final int WEED_DRAGGING = 6;
	
    public RoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a Game, or this cast throws ClassCastException.
        mGame = (Game) context;
    }
    
    @Override
    public void fling(int velocityX) {
        // Passes zero velocity, so a fling gives no momentum scroll.
        super.fling(0);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	float density = mGame.getResources().getDisplayMetrics().density;
    	
    	RelativeLayout cash = (RelativeLayout)findViewById(R.id.desk_cash_holder);
    	RelativeLayout weed = (RelativeLayout)findViewById(R.id.desk_weed_holder);
    	ImageView safe = (ImageView)findViewById(R.id.safe);
    	
    	TextButton vinyl_0 = (TextButton)findViewById(R.id.vinyl_0);
    	TextButton vinyl_1 = (TextButton)findViewById(R.id.vinyl_1);
    	TextButton vinyl_2 = (TextButton)findViewById(R.id.vinyl_2);
    	
    	ImageView vinyl_ = (ImageView)findViewById(R.id.vinyl_);
    	ImageView box = (ImageView)findViewById(R.id.box);
    	
    	Rect cashRect = new Rect();
    	Rect weedRect = new Rect();
    	Rect safeRect = new Rect();
    	Rect vinyl0Rect = new Rect();
    	Rect vinyl1Rect = new Rect();
    	Rect vinyl2Rect = new Rect();
    	Rect playerRect = new Rect();
    	Rect boxRect = new Rect();
    	
    	int[] loc0 = new int[2];
    	int[] loc1 = new int[2];
    	int[] loc2 = new int[2];
    	
    	vinyl_0.getLocationOnScreen(loc0);
    	vinyl_1.getLocationOnScreen(loc1);
    	vinyl_2.getLocationOnScreen(loc2);
    	
    	cash.getHitRect(cashRect);
    	// The holder's left and top are replaced by its padding, which the drag code sets to place
    	// the content, so the rect starts where the content sits; e.g. a left padding of 300 px
    	// gives a span from 300 to the holder's right edge.
    	cashRect.left = cash.getPaddingLeft();
    	cashRect.top = cash.getPaddingTop();
    	
    	weed.getHitRect(weedRect);
    	weedRect.left = weed.getPaddingLeft();
    	weedRect.top = weed.getPaddingTop();
    	
    	safe.getHitRect(safeRect);
    	vinyl_0.getLocalVisibleRect(vinyl0Rect);
    	vinyl_1.getLocalVisibleRect(vinyl1Rect);
    	vinyl_2.getLocalVisibleRect(vinyl2Rect);
    	box.getHitRect(boxRect);
    	findViewById(R.id.player).getHitRect(playerRect);
    	
    // Touch X is taken as screen X plus scroll, and screen Y is used unchanged. For the vinyl
    // buttons the screen point, without scroll, is shifted by the button's screen location,
    // because their rects are local.
    switch (ev.getAction()) {
    	case MotionEvent.ACTION_DOWN:
			// Checks run in order, so where items overlap the first match wins: records, then
			// cash, then weed; hidden items are skipped.
			if (vinyl_0.isShown() && vinyl0Rect.contains((int)ev.getRawX() - loc0[0], (int)ev.getRawY() - loc0[1]))
				status = VINYL_0_DRAGGING;
			else if (vinyl_1.isShown() && vinyl1Rect.contains((int)ev.getRawX() - loc1[0], (int)ev.getRawY() - loc1[1]))
				status = VINYL_1_DRAGGING;
			else if (vinyl_2.isShown() && vinyl2Rect.contains((int)ev.getRawX() - loc2[0], (int)ev.getRawY() - loc2[1]))
				status = VINYL_2_DRAGGING;
			else if (cash.getVisibility() == View.VISIBLE && cashRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
				status = CASH_DRAGGING;
			else if (weed.getVisibility() == View.VISIBLE && weedRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
				status = WEED_DRAGGING;
    		break;
    	
    	case MotionEvent.ACTION_MOVE:
    		if (status == VINYL_0_DRAGGING || status == VINYL_1_DRAGGING || status == VINYL_2_DRAGGING)
    		{
    			// Puts the drag image's top left 40 dp left of and 60 dp above the finger; at
    			// density 2 with raw x 500 and scroll 100, the left padding is 500 + 100 - 80 =
    			// 520.
    			vinyl_.setPadding((int)(ev.getRawX() + getScrollX() - 40 * density),
    					(int)(ev.getRawY() - 60 * density),
    					0, 0);
    			
    			// Over the player, the drag image is hidden and the record shown spinning; the
    			// visibility test makes the sound and spin start once per entry rather than on
    			// every move.
    			if (playerRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
				{
    				if (vinyl_.getVisibility() == View.VISIBLE)
    				{
    					Game.soundManager.play(R.raw.vinyl);
    					showPlayingVinyl();
    				}
					vinyl_.setVisibility(GONE);
				}
    			else
    			{
    				// Leaving the player stops the spin only if no sound is still playing, then
    				// shows the drag image again.
    				if (!Game.soundManager.isPlaying())
    					hidePlayingVinyl();
    				vinyl_.setVisibility(VISIBLE);
    			}
    		}
    		else if (status == CASH_DRAGGING)
    		{
    			cash.setPadding((int)(ev.getRawX() + getScrollX() - 50 * density),
    						(int)(ev.getRawY() - 90 * density),
    						0, 0);
    			// Opening and closing on each move is cheap, because both methods act only on a
    			// change of SAFE_OPENED.
    			if (safeRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
    			{
    				safeOpen();
    			}
    			else
    			{
    				safeClose();
    			}
    			
    		}
    		else if (status == WEED_DRAGGING)
    		{
    			weed.setPadding((int)(ev.getRawX() + getScrollX() - 64 * density),
    						(int)(ev.getRawY() - 50 * density),
    						0, 0);
    			if (safeRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
    			{
    				safeOpen();
    			}
    			else
    			{
    				safeClose();
    			}
    		}
    		break;
    	
    	case MotionEvent.ACTION_UP:
    		if (status == VINYL_0_DRAGGING || status == VINYL_1_DRAGGING || status == VINYL_2_DRAGGING)
    		{
    			// Only a drop on the player uses a record: it plays that record's theme, lowers
    			// its stored count by one and completes the play task.
    			if (playerRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
    			{
    				if (status == VINYL_0_DRAGGING)
    				{
        				Game.soundManager.playMusic(R.raw.theme_original);
        				Game.preferences.edit().putInt("vinyl_0", Game.preferences.getInt("vinyl_0", 0) - 1).commit();
    				}
    				else if (status == VINYL_1_DRAGGING)
    				{
        				Game.soundManager.playMusic(R.raw.theme_raggae);
        				Game.preferences.edit().putInt("vinyl_1", Game.preferences.getInt("vinyl_1", 0) - 1).commit();
    				}
    				else if (status == VINYL_2_DRAGGING)
    				{
        				Game.soundManager.playMusic(R.raw.theme_dubstep);
        				Game.preferences.edit().putInt("vinyl_2", Game.preferences.getInt("vinyl_2", 0) - 1).commit();
    				}
    				
    				mGame.taskComplete(Game.Tasks.play);
    			}
    			
    			vinyl_.setVisibility(GONE);
    		}
    		else if (status == CASH_DRAGGING)
    		{
    			if (safeRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
    			{
    				// Cash dropped in the safe clears desk cash, completes the safe task and turns
    				// off the safe tutorial hint for good.
    				Game.setDeskCash(0);
    				mGame.taskComplete(Game.Tasks.safe);
    				
    				Game.preferences.edit().putBoolean("tutorial_safe", false).commit();
    				findViewById(R.id.hint_safe).setVisibility(View.GONE);
    			}
    			
   				// The desk and dashboard refresh and the safe closes on every cash drop, hit or
   				// miss.
   				mGame.updateDesk();
   				mGame.updateDashboard();
    			safeClose();
    		}
    		else if (status == WEED_DRAGGING)
    		{
    			if (safeRect.contains((int)ev.getRawX() + getScrollX(), (int)ev.getRawY()))
			{
				Game.setDeskWeed(0);
				}
				
    			mGame.updateDesk();
    			mGame.updateDashboard();
    			safeClose();
    		}
    		
    		// enable box, disable text on status bar
    		box.setClickable(true);
    		findViewById(R.id.no_vinyl).setVisibility(View.GONE);
    		findViewById(R.id.vinyl_holder).setVisibility(View.GONE);
    		
    		// Reset so that moves after this release drag nothing until the next ACTION_DOWN lands
    		// on an item.
    		status = NO_ACTION;
    		break;
    	}
    
    	return true;
    }
    
    public void showPlayingVinyl()
    {
    	Animation vinylAnimation = AnimationUtils.loadAnimation(mGame, R.anim.vinyl);
    	findViewById(R.id.vinyl).startAnimation(vinylAnimation);
    	findViewById(R.id.vinyl).setVisibility(View.VISIBLE);
    }
    
    public void hidePlayingVinyl()
    {
    	// Cancels the spin before hiding so the record stops animating; getAnimation is null when
    	// none was started.
    	Animation anim = findViewById(R.id.vinyl).getAnimation();
    	if (anim != null)
    		anim.cancel();
    	findViewById(R.id.vinyl).setVisibility(View.GONE);
    }
    
    private void safeClose()
    {
		if (SAFE_OPENED)
		{
			SAFE_OPENED = false;
			((ImageView)findViewById(R.id.safe)).setImageResource(R.drawable.safe_close);
			Game.soundManager.play(R.raw.safe_close);
		}
    }
    private void safeOpen()
    {
		if (!SAFE_OPENED)
		{
			SAFE_OPENED = true;
			((ImageView)findViewById(R.id.safe)).setImageResource(R.drawable.safe_open);
			Game.soundManager.play(R.raw.safe_open);
		}
    }
    
}
