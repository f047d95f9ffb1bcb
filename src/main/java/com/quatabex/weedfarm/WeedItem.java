/*
 * One farm tile: a RelativeLayout that inflates its own layout and keeps a growth stage, a water
 * level from 0 to 10 and the moment each was last advanced. All of these are persisted in the
 * default shared preferences under keys ending in the view's tag, and the tag is already read in
 * the constructor. A self-reposting runnable advances stage and water from wall-clock time, so
 * growth catches up after the app was away. setState and setWater save and redraw, and setState
 * also rebinds the click listeners for the stage. Clicks drive the cycle: seed an empty pot, water
 * it while it grows, then cut it at stage 8, which returns it to an empty pot and pays out through
 * the Game.
 */
package com.quatabex.weedfarm;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class WeedItem extends RelativeLayout {

	/**
	 * Each prefix is joined with getTag(), so every tile keeps its own entries in the shared
	 * preferences.
	 */
	public static final String PREF_STATE_ = "state_";
	public static final String PREF_STATE_TIME_ = "state_time_";
	public static final String PREF_WATER_ = "water_";
	public static final String PREF_WATER_TIME_ = "water_time_";
	public static final String PREF_WEED_TYPE_ = "weed_type_";
	public static final String PREF_POT_TYPE_ = "pot_type_";

	/**
	 * Negative values are the tile before planting; 0 to 8 are growth stages, and 8 is ready to
	 * cut.
	 */
	public static final int STATE_STOOL = -2;
	public static final int STATE_POT = -1;
	public static final int STATE_WEED_0 = 0;
	public static final int STATE_WEED_1 = 1;
	public static final int STATE_WEED_2 = 2;
	public static final int STATE_WEED_3 = 3;
	public static final int STATE_WEED_4 = 4;
	public static final int STATE_WEED_5 = 5;
	public static final int STATE_WEED_6 = 6;
	public static final int STATE_WEED_7 = 7;
	public static final int STATE_WEED_8 = 8;
	public static final int STATE_NONE = -3; // no stool, yet

	private int state;
	/**
	 * Wall-clock ms from which the next growth stage is counted; mUpdate moves it only in whole
	 * stage steps.
	 */
	private long stateTime;
	private int water; // ranges from 0 to 10
	/**
	 * Wall-clock ms from which the next water unit's drain is counted; once the pot is dry it
	 * holds the moment it emptied.
	 */
	private long waterTime;
	/**
	 * Type 1 drains at half speed, type 2 needs no water and hides the info panel; the type also
	 * picks drawable "pot_" + type.
	 */
	private int potType;

	private Game mGame;

	private final ImageView stoolView;
	private final ImageView potView;
	private final ImageView weedView;

	/**
	 * One handler per animation, so removeCallbacksAndMessages(null) on one cancels only that
	 * animation's pending step; mHandler carries the update loop.
	 */
	private Handler seedHandler = new Handler();
	private Handler cutHandler = new Handler();
	private Handler waterHandler = new Handler();
	private Handler mHandler = new Handler();

	/**
	 * Advances stage and water to now, reposts itself while the plant is growing, and refreshes
	 * the water percentage, the clock and the dry markers.
	 */
	private Runnable mUpdate = new Runnable() {

		@Override
		public void run() {
			// A closing game saves no more: New game has cleared the save before it finishes.
			// Nor does a tile that a new layout has replaced.
			if (mGame.isFinishing() || Game.weedScrollView.findViewWithTag(getTag()) != WeedItem.this)
				return;

			float gameSpeed = 1;

			switch (Game.soundManager.vinylPlaying) {
			case R.raw.theme_original:
				gameSpeed = 1.5f;
				break;
			case R.raw.theme_dubstep:
				gameSpeed = 4f;
				break;
			case R.raw.theme_raggae:
				gameSpeed = 2f;
				break;
			}

			// Stage length is 5000 ms at level 0, else 20000, divided by the speed from the
			// playing track. Example: level 0 with theme_dubstep gives 1250 ms; the clock then
			// shows (8 - state) * 1250 ms, so state 4 reads "5 sec". A type 1 pot loses one water
			// unit per two stages.
			final int state_delta = (int) ((Game.getLevel() == 0 ? 5000 : 20000) / gameSpeed);
			final int water_delta = potType == 1 ? state_delta * 2 : state_delta;

			if (state >= STATE_WEED_0 && state <= STATE_WEED_7 && (water > 0 || potType == 2)) {

				// Catch up on whole stages that passed while the app was away, up to the moment the
				// water ran out (a type 2 pot needs none), and move stateTime by whole steps only so
				// the leftover is kept. For example, 12000 ms elapsed at 5000 per stage gives 2
				// stages, and stateTime moves forward 10000.
				long grownUntil = potType == 2 ? System.currentTimeMillis()
						: Math.min(System.currentTimeMillis(), waterTime + (long) water * water_delta);
				int delta = (int) ((grownUntil - stateTime) / state_delta);
				setState(state + delta, stateTime + state_delta * delta);

				// Water drains on its own clock in the same way, up to the same moment, so a pot that
				// ran dry keeps the moment it ran out, which watering counts the dry time from.
				delta = (int) ((grownUntil - waterTime) / water_delta);
				setWater(water - delta, waterTime + water_delta * delta);

				// Reruns when the nearer of the next stage or the next drain is due; e.g. a stage
				// due in 3000 ms and a drain due in 1000 ms gives 1000 ms.
				long nextUpdate = Math.min(stateTime + state_delta - System.currentTimeMillis(),
						waterTime + water_delta - System.currentTimeMillis());
				mHandler.postDelayed(this, nextUpdate);
			} else {
				// Not growing (no plant yet, stage 8 or dry): values are saved unchanged only to
				// redraw, and nothing is reposted, so the loop stops until watering or seeding
				// posts mUpdate again.
				setState(state, stateTime);
				setWater(water, waterTime);

			}

			((TextView) findViewById(R.id.water_value)).setText(water * 10 + "%");
			((TextView) findViewById(R.id.clock_value)).setText(clockFormat((STATE_WEED_8 - state) * state_delta));

			// A dry growing pot shows the water hint while tutorial_1 is set, otherwise the
			// no-water marker, and hides the clock.
			if (state >= STATE_WEED_0 && state <= STATE_WEED_7 && water == 0 && potType != 2) {
				if (Game.preferences.getBoolean("tutorial_1", true))
					findViewById(R.id.hint_water).setVisibility(VISIBLE);
				else
					findViewById(R.id.no_water).setVisibility(VISIBLE);
				findViewById(R.id.clock_image).setVisibility(GONE);
				findViewById(R.id.clock_value).setVisibility(GONE);
			} else {
				findViewById(R.id.no_water).setVisibility(GONE);
				findViewById(R.id.clock_image).setVisibility(VISIBLE);
				findViewById(R.id.clock_value).setVisibility(VISIBLE);
			}

		}
	};

	/**
	 * Plays the cut animation for 400 ms, then empties the pot, pays out the yield of the weed
	 * type saved at seeding and shows the bonus texts.
	 */
	private OnClickListener onCutWeed = new OnClickListener() {

		@Override
		public void onClick(View v) {

			final LinearLayout cutView = (LinearLayout) findViewById(R.id.cut);
			final AnimationDrawable cutAnimation = (AnimationDrawable) cutView.getBackground();
			final TextViewNormal bonusWeed = (TextViewNormal) findViewById(R.id.bonus_weed);
			final TextViewNormal bonusXP = (TextViewNormal) findViewById(R.id.bonus_xp);
			final Animation bonusAnimation = AnimationUtils.loadAnimation(mGame, R.anim.bonus);

			// Cancelling a pending finish first means a second tap within 400 ms restarts the
			// animation and leaves one payout pending.
			cutHandler.removeCallbacksAndMessages(null);
			cutView.setVisibility(VISIBLE);
			cutAnimation.start();
			cutHandler.postDelayed(new Runnable() {

				@Override
				public void run() {

					cutAnimation.stop();
					cutView.setVisibility(GONE);
					// STATE_POT also makes setState bind the pot to the seed list.
					setState(STATE_POT, 0);
					setWater(0, 0);

					// The weed type index saved by onSeedWeed picks the yield; 0 is used if none
					// was saved.
					int yeild = Game.SEEDS_YEILD[Game.preferences.getInt(PREF_WEED_TYPE_ + getTag(), 0)];
					mGame.transaction(1, 0, yeild);
					mGame.updateDesk();

					bonusWeed.setText("+" + yeild + " weed");
					bonusWeed.setVisibility(VISIBLE);
					bonusXP.setText("+1 xp");
					bonusXP.setVisibility(VISIBLE);
					bonusAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							bonusWeed.setVisibility(GONE);
							bonusXP.setVisibility(GONE);
						}
					});
					findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
					mGame.taskComplete(Game.Tasks.grow);
					// Checked on every cut, so the task is reported again on each cut while weed
					// stays at 200 or more.
					if (Game.getWeed() >= 200)
						mGame.taskComplete(Game.Tasks.weed_200);

				}
			}, 400);

			Game.soundManager.play(R.raw.cut);
			Game.preferences.edit().putBoolean("tutorial_2", false).commit();
			findViewById(R.id.hint_cut).setVisibility(GONE);

		}
	};

	/**
	 * Does nothing on a full pot or a type 2 pot; otherwise it spends one unit of the selected
	 * watering stock.
	 */
	private OnClickListener onWaterWeed = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (water < 10 && potType != 2) {

				// Stock is stored under the watering item's sku; WATERING[0] is the default
				// selection.
				String selectedWatering = Game.preferences.getString("selected_watering", Game.WATERING[0].sku);
				int waterStock = Game.preferences.getInt(selectedWatering, 0);

				if (waterStock <= 0) {
					findViewById(R.id.buy_water_button).setVisibility(VISIBLE);
					findViewById(R.id.no_water).setVisibility(VISIBLE);
				} else {

					findViewById(R.id.buy_water_button).setVisibility(GONE);
					findViewById(R.id.no_water).setVisibility(GONE);

					// The dry spell is added to stateTime, since waterTime holds when the pot ran
					// out; dry for 30000 ms means the next stage comes 30000 ms later.
					if (water == 0)
						stateTime += System.currentTimeMillis() - waterTime;

					// WATERING[0] adds 2, WATERING[3] fills to 10, any other adds 5; then capped,
					// e.g. 7 + 5 = 12 becomes 10.
					if (selectedWatering.equals(Game.WATERING[0].sku)) {
						water += 2;
					} else if (selectedWatering.equals(Game.WATERING[3].sku)) {
						water = 10;
					} else
						water += 5;

					if (water > 10)
						water = 10;

					// Drain counts from now, and the post restarts the update loop that stopped
					// when the pot went dry.
					waterTime = System.currentTimeMillis();

					mHandler.post(mUpdate);

					final LinearLayout waterView;

					if (selectedWatering.equals(Game.WATERING[0].sku))
						waterView = (LinearLayout) findViewById(R.id.water_0);
					else if (selectedWatering.equals(Game.WATERING[3].sku))
						waterView = (LinearLayout) findViewById(R.id.water_3);
					else
						waterView = (LinearLayout) findViewById(R.id.water_1);

					final AnimationDrawable waterAnimation = (AnimationDrawable) waterView.getBackground();

					waterHandler.removeCallbacksAndMessages(null);
					// All three watering animations are hidden first so only the chosen one shows.
					findViewById(R.id.water_0).setVisibility(GONE);
					findViewById(R.id.water_1).setVisibility(GONE);
					findViewById(R.id.water_3).setVisibility(GONE);
					waterView.setVisibility(VISIBLE);
					waterAnimation.start();
					waterHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							waterAnimation.stop();
							waterView.setVisibility(GONE);
						}
					}, 600);

					Game.soundManager.play(R.raw.watering);

					Game.preferences.edit().putInt(selectedWatering, waterStock - 1).commit();

					// When the chosen stock reaches zero, the first type in WATERING order that
					// still has stock becomes selected; with none left the selection stays.
					if (waterStock - 1 == 0)
						for (int i = 0; i < Game.WATERING.length; i++)
							if (Game.preferences.getInt(Game.WATERING[i].sku, 0) > 0) {
								Game.preferences.edit()
										.putString("selected_watering", Game.WATERING[i].sku)
										.commit();
								break;
							}

					mGame.updateWateringItems();

					Game.preferences.edit().putBoolean("tutorial_1", false).commit();
					findViewById(R.id.hint_water).setVisibility(GONE);

				}

			}
		}
	};

	/**
	 * Saves which seed was chosen for this tile, plays a 1200 ms planting animation with the pack
	 * image, then starts the plant and takes one seed from stock.
	 */
	private OnClickListener onSeedWeed = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// An id not in this list saves no weed type, so the earlier value stays.
			switch (v.getId()) {
			case R.id.seeds_0:
				Game.preferences.edit().putInt(PREF_WEED_TYPE_ + getTag(), 0).commit();
				break;
			case R.id.seeds_1:
				Game.preferences.edit().putInt(PREF_WEED_TYPE_ + getTag(), 1).commit();
				break;
			case R.id.seeds_2:
				Game.preferences.edit().putInt(PREF_WEED_TYPE_ + getTag(), 2).commit();
				break;
			case R.id.seeds_3:
				Game.preferences.edit().putInt(PREF_WEED_TYPE_ + getTag(), 3).commit();
				break;
			case R.id.seeds_4:
				Game.preferences.edit().putInt(PREF_WEED_TYPE_ + getTag(), 4).commit();
				break;
			}

			findViewById(R.id.seeds_holder).setVisibility(GONE);
			seedHandler.removeCallbacksAndMessages(null);
			// Pot taps are unbound during the animation; the setState reached through the posted
			// mUpdate binds them again.
			potView.setOnClickListener(null);
			final ImageView packView = (ImageView) findViewById(R.id.pack);
			packView.setImageDrawable(v.getBackground());
			packView.setVisibility(VISIBLE);

			final LinearLayout seedView = (LinearLayout) findViewById(R.id.seed);
			final AnimationDrawable seedAnimation = (AnimationDrawable) seedView.getBackground();
			seedView.setVisibility(VISIBLE);
			seedAnimation.start();
			seedHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					seedAnimation.stop();
					seedView.setVisibility(GONE);
					packView.setVisibility(GONE);

					// Set directly without saving; the posted mUpdate calls setState, which
					// persists it.
					state = STATE_WEED_1; // a new plant starts at stage 1
					stateTime = System.currentTimeMillis();
					waterTime = System.currentTimeMillis();
					mHandler.post(mUpdate);

				}
			}, 1200);

			Game.soundManager.play(R.raw.seeds);

			// The stock key is the button's resource entry name, the same name onShowSeedItems
			// uses to find each sku's button.
			String name = mGame.getResources().getResourceEntryName(v.getId());
			int seedStock = Game.preferences.getInt(name, 0);
			Game.preferences.edit().putInt(name, seedStock - 1).commit();

			mGame.taskComplete(Game.Tasks.seed);

		}
	};

	/**
	 * Shows each seed button whose sku has stock, labelled with the count, or the no-seeds message
	 * when none has any.
	 */
	private OnClickListener onShowSeedItems = new OnClickListener() {

		@Override
		public void onClick(View v) {

			boolean noItems = true;

			for (int i = 0; i < Game.SEEDS.length; i++) {
				String sku = Game.SEEDS[i].sku;
				int seedStock = Game.preferences.getInt(sku, 0);
				final TextButton item = (TextButton) findViewById(getResources().getIdentifier(sku, "id",
						mGame.getPackageName()));
				if (seedStock > 0) {
					noItems = false;
					item.setVisibility(VISIBLE);
					item.setText(String.valueOf(seedStock));
				} else
					item.setVisibility(GONE);
			}

			if (noItems) {
				findViewById(R.id.no_seeds).setVisibility(VISIBLE);
				findViewById(R.id.seeds_holder).setVisibility(GONE);
			} else {
				findViewById(R.id.no_seeds).setVisibility(GONE);
				findViewById(R.id.seeds_holder).setVisibility(VISIBLE);
			}

		}
	};

	/**
	 * The three shop listeners show the dialog, then pick its tab by name.
	 */
	private OnClickListener onBuyWater = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Game.shopDialog.show();
			Game.shopDialog.setCurrentTab("watering");
		}
	};

	private OnClickListener onBuySeeds = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Game.shopDialog.show();
			Game.shopDialog.setCurrentTab("seeds");
		}
	};

	private OnClickListener onBuyPots = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Game.shopDialog.show();
			Game.shopDialog.setCurrentTab("pots");
		}
	};

	/**
	 * The context is cast to Game, so this view can only be inflated inside that activity.
	 */
	public WeedItem(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.weed_item, this);
		mGame = (Game) context;

		stoolView = (ImageView) findViewById(R.id.stool);
		potView = (ImageView) findViewById(R.id.pot);
		weedView = (ImageView) findViewById(R.id.weed);

		findViewById(R.id.buy_water_button).setOnClickListener(onBuyWater);
		findViewById(R.id.buy_seeds_button).setOnClickListener(onBuySeeds);

		findViewById(R.id.seeds_0).setOnClickListener(onSeedWeed);
		findViewById(R.id.seeds_1).setOnClickListener(onSeedWeed);
		findViewById(R.id.seeds_2).setOnClickListener(onSeedWeed);
		findViewById(R.id.seeds_3).setOnClickListener(onSeedWeed);
		findViewById(R.id.seeds_4).setOnClickListener(onSeedWeed);

		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mGame);
		// Missing entries give STATE_NONE, water 0 and the current time.
		state = pref.getInt(PREF_STATE_ + getTag(), STATE_NONE);
		stateTime = pref.getLong(PREF_STATE_TIME_ + getTag(), System.currentTimeMillis());
		water = pref.getInt(PREF_WATER_ + getTag(), 0);
		waterTime = pref.getLong(PREF_WATER_TIME_ + getTag(), System.currentTimeMillis());

		// The tile tagged "1" starts growing at stage 1 when it has no saved state.
		if (getTag().equals("1") && state == STATE_NONE)
			state = STATE_WEED_1;

		// Must come before the first update, which reads potType; it also writes the type back to
		// the preferences.
		setPotType(pref.getInt(PREF_POT_TYPE_ + getTag(), 0));

		mHandler.post(mUpdate);
	}

	public void setPotType(int type) {
		this.potType = type;
		Game.preferences.edit().putInt(PREF_POT_TYPE_ + getTag(), potType).commit();
		potView.setImageResource(mGame.getResources().getIdentifier("pot_" + potType, "drawable",
				mGame.getPackageName()));
	}

	/**
	 * Reads the saved value, not the field; before the first setState the tile tagged "1" still
	 * returns STATE_NONE here.
	 */
	public int getState() {
		return Game.preferences.getInt(PREF_STATE_ + getTag(), STATE_NONE);
	}

	/**
	 * Saves first, then shows all three images and binds watering to pot and plant; the switch
	 * then narrows this per state.
	 */
	public void setState(int stateId, long time) {
		this.state = stateId > STATE_WEED_8 ? STATE_WEED_8 : stateId; // state
																		// cannot
																		// exceed
																		// STATE_WEED_8
		this.stateTime = time;
		PreferenceManager.getDefaultSharedPreferences(mGame).edit().putInt(PREF_STATE_ + getTag(), state)
				.putLong(PREF_STATE_TIME_ + getTag(), this.stateTime).commit();

		stoolView.setVisibility(VISIBLE);
		potView.setVisibility(VISIBLE);
		weedView.setVisibility(VISIBLE);

		if (potType != 2)
			findViewById(R.id.info).setVisibility(VISIBLE);
		else
			findViewById(R.id.info).setVisibility(GONE);

		stoolView.setOnClickListener(null);
		potView.setOnClickListener(onWaterWeed);
		weedView.setOnClickListener(onWaterWeed);

		switch (state) {
		case STATE_STOOL:
			stoolView.setOnClickListener(onBuyPots);
			weedView.setVisibility(INVISIBLE);
			potView.setVisibility(INVISIBLE);
			findViewById(R.id.info).setVisibility(GONE);
			break;
		case STATE_POT:
			weedView.setVisibility(INVISIBLE);
			potView.setOnClickListener(onShowSeedItems);
			findViewById(R.id.info).setVisibility(GONE);
			break;
		case STATE_WEED_0:
			weedView.setImageResource(R.drawable.weed_0);
			break;
		case STATE_WEED_1:
			weedView.setImageResource(R.drawable.weed_1);
			break;
		case STATE_WEED_2:
			weedView.setImageResource(R.drawable.weed_2);
			break;
		case STATE_WEED_3:
			weedView.setImageResource(R.drawable.weed_3);
			break;
		case STATE_WEED_4:
			weedView.setImageResource(R.drawable.weed_4);
			break;
		case STATE_WEED_5:
			weedView.setImageResource(R.drawable.weed_5);
			break;
		case STATE_WEED_6:
			weedView.setImageResource(R.drawable.weed_6);
			break;
		case STATE_WEED_7:
			weedView.setImageResource(R.drawable.weed_7);
			break;
		case STATE_WEED_8:
			weedView.setImageResource(R.drawable.weed_8);
			potView.setOnClickListener(onCutWeed);
			weedView.setOnClickListener(onCutWeed);
			if (Game.preferences.getBoolean("tutorial_2", true))
				findViewById(R.id.hint_cut).setVisibility(VISIBLE);
			findViewById(R.id.info).setVisibility(GONE);
			break;
		// STATE_NONE and any other value hide the whole tile.
		default:
			stoolView.setVisibility(INVISIBLE);
			potView.setVisibility(INVISIBLE);
			weedView.setVisibility(INVISIBLE);
			findViewById(R.id.info).setVisibility(GONE);
			break;
		}
	}

	public void setWater(int water, long time) {
		this.water = water < 0 ? 0 : water; // water cannot go below zero
		this.waterTime = time;
		PreferenceManager.getDefaultSharedPreferences(mGame).edit().putInt(PREF_WATER_ + getTag(), this.water)
				.putLong(PREF_WATER_TIME_ + getTag(), this.waterTime).commit();

		// The level bar is 10 px wide and 5 px per unit, e.g. water 6 gives 30 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, this.water * 5);
		findViewById(R.id.water_level).setLayoutParams(params);
	}

	public void hideBuyWater() {
		findViewById(R.id.buy_water_button).setVisibility(GONE);
		// The no-water marker stays only on a dry pot whose saved state is 0 or more.
		if (water > 0 || getState() < 0)
			findViewById(R.id.no_water).setVisibility(GONE);
	}

	public void hideBuySeeds() {
		findViewById(R.id.no_seeds).setVisibility(GONE);
		findViewById(R.id.seeds_holder).setVisibility(GONE);
	}
	
	/**
	 * Whole units, truncated; 90000 ms gives "1 min", and exactly 3600000 gives "60 min" because
	 * the comparisons are strict.
	 */
	private String clockFormat(int millis) {
		return millis > 3600000 ? millis / 60 / 60 / 1000 + " hour" : millis > 60000 ? millis / 60 / 1000 + " min"
				: millis / 1000 + " sec";
	}

}
