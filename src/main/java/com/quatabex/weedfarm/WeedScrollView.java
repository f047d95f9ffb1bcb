/*
 * Scrolls the row of pots, halving fling speed and dragging the room view along in proportion. It
 * also shows importance markers on the door photos. Every touch goes to the room view first and is
 * handled here only when that view reports NO_ACTION.
 */
package com.quatabex.weedfarm;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class WeedScrollView extends HorizontalScrollView {

	/**
	 * Static, so it holds the Game of the most recently built instance.
	 */
	private static Game mGame;

	public WeedScrollView(Context context, AttributeSet attrs) {

		super(context, attrs);
		mGame = (Game) context;

	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX / 2);
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {

		super.onScrollChanged(x, y, oldx, oldy);

		int roomFullWidth = Game.roomScrollView.findViewById(R.id.room_holder).getWidth() - getWidth();
		int weedFullWidth = findViewById(R.id.weed_holder).getWidth() - getWidth();
		// Proportional scroll: pot range 1000, room range 500 and x 400 put the room at 200.
		Game.roomScrollView.scrollTo(x * roomFullWidth / weedFullWidth, 0);
		updateImportance();

		// Scrolling past half the view width hides the slide hint and clears tutorial_slide.
		if (x > getWidth() / 2 && mGame.findViewById(R.id.hint_slide).getVisibility() == VISIBLE) {
			Game.preferences.edit().putBoolean("tutorial_slide", false).commit();
			mGame.findViewById(R.id.hint_slide).setVisibility(GONE);
		}

	}

	public void updateImportance() {

		// True while more than 100 px remain before the right end of the pot row.
		boolean nearPots = (findViewById(R.id.weed_holder).getWidth() - getWidth()) - getScrollX() > 100;

		// Each door photo gets its marker only for the two listed clients and only while nearPots
		// holds.
		Game.Clients client = (Game.Clients) Game.roomScrollView.findViewById(R.id.door_photo_1).getTag();
		if ((client == Game.Clients.mr_malone || client == Game.Clients.jesus_jhamal) && nearPots)
			mGame.findViewById(R.id.door_photo_imp_1).setVisibility(VISIBLE);
		else
			mGame.findViewById(R.id.door_photo_imp_1).setVisibility(GONE);

		client = (Game.Clients) Game.roomScrollView.findViewById(R.id.door_photo_2).getTag();
		if ((client == Game.Clients.mr_malone || client == Game.Clients.jesus_jhamal) && nearPots)
			mGame.findViewById(R.id.door_photo_imp_2).setVisibility(VISIBLE);
		else
			mGame.findViewById(R.id.door_photo_imp_2).setVisibility(GONE);

		client = (Game.Clients) Game.roomScrollView.findViewById(R.id.door_photo_3).getTag();
		if ((client == Game.Clients.mr_malone || client == Game.Clients.jesus_jhamal) && nearPots)
			mGame.findViewById(R.id.door_photo_imp_3).setVisibility(VISIBLE);
		else
			mGame.findViewById(R.id.door_photo_imp_3).setVisibility(GONE);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Game.roomScrollView.dispatchTouchEvent(event);
		if (Game.roomScrollView.status == RoomScrollView.NO_ACTION)
			return super.onTouchEvent(event);
		else
			return true;
	}

}
