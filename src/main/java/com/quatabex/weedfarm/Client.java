/*
 * Runs one client visit as a dialog over the Game activity. showClient picks the opening deal,
 * loads the client's photo and catchphrases from resources named after the enum constant, removes
 * that client's figure from the room, and lays out the buttons. Each button goes through
 * mGame.transaction or a Game call, then plays an animation whose end calls hide(). show() cancels
 * the pending Game.updateClients callback and hide() reposts it, so no new client is scheduled
 * while a visit is open. The static isShowing flag mirrors that open or closed state for other
 * code, and the price field carries the buy price between showClient, animateSmoke and the buy
 * buttons.
 */
package com.quatabex.weedfarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quatabex.weedfarm.Game.Clients;
import com.quatabex.weedfarm.Game.Levels;
import com.quatabex.weedfarm.Game.Tasks;

import java.util.Random;

public class Client extends Dialog {

	/**
	 * Full buy prices set in showClient; after a joint, animateSmoke lowers them to 2000, 1500 and
	 * 6000.
	 */
	private static final int	PRICE_PLAYER	= 4000;
	private static final int	PRICE_BOX	= 2000;
	private static final int	PRICE_SAFE	= 10000;
	/**
	 * Static, so it is shared by every instance; set true after super.show() and false after
	 * super.hide().
	 */
	public static boolean		isShowing	= false;
	private Game				mGame;
	private Game.Clients		mClient;
	private String[]			mCatchphrases;
	private Deal				mDeal;
	private Animation			bonusAnimation;
	private TextViewNormal		bonusXP;
	private TextViewNormal		bonusCash;
	private TextViewNormal		bonusWeed;
	/**
	 * Buy price for ian, ryan or lee; for other clients it keeps whatever value it last had, but
	 * only their buy buttons read it.
	 */
	private int					price	= 0;

	/**
	 * The context is cast to Game, so this dialog can only be built from the Game activity; any
	 * other context throws ClassCastException.
	 */
	protected Client(final Context context) {
		super(context);
		mGame = (Game) context;
		// Window features have to be requested before content is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A tap outside does not close it either; see onBackPressed.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client);
		findViewById(R.id.btn_pissoff).setOnClickListener(pissoffOnClickListener);
		findViewById(R.id.btn_rollajoint).setOnClickListener(rollajointOnClickListener);
		findViewById(R.id.btn_sell).setOnClickListener(sellOnClickListener);
		findViewById(R.id.btn_pay).setOnClickListener(payOnClickListener);
		findViewById(R.id.btn_buyaplayer).setOnClickListener(buyaplayerOnClickListener);
		findViewById(R.id.btn_buyabox).setOnClickListener(buyaboxOnClickListener);
		findViewById(R.id.btn_buyasafe).setOnClickListener(buyasafeOnClickListener);
		findViewById(R.id.btn_lapdance).setOnClickListener(lapdanceOnClickListener);
		bonusXP = (TextViewNormal) findViewById(R.id.bonus_xp);
		bonusCash = (TextViewNormal) findViewById(R.id.bonus_cash);
		bonusWeed = (TextViewNormal) findViewById(R.id.bonus_weed);
		// One animation instance is shared by pay, sell and joint; its end listener hides all
		// three bonus labels whichever of them were shown.
		bonusAnimation = AnimationUtils.loadAnimation(mGame, R.anim.bonus);
		bonusAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				findViewById(R.id.bonus_xp).setVisibility(View.GONE);
				findViewById(R.id.bonus_cash).setVisibility(View.GONE);
				findViewById(R.id.bonus_weed).setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void show() {
		super.show();
		isShowing = true;
		// Pauses client arrivals for as long as the dialog is open.
		Game.handler.removeCallbacks(mGame.updateClients);
		Game.soundManager.play(R.raw.door_open);
	}

	@Override
	public void hide() {
		// Clients resume arriving two seconds after the visit closes.
		Game.handler.postDelayed(mGame.updateClients, 2000);
		// setButtons disables a buy button when the level is too low; because the dialog is
		// reused, that disabled state would carry into the next visit without this reset.
		findViewById(R.id.btn_buyaplayer).setEnabled(true);
		findViewById(R.id.btn_buyabox).setEnabled(true);
		findViewById(R.id.btn_buyasafe).setEnabled(true);
		// hide() keeps the window and its views, so the next show() reuses them; this is why
		// showClient resets so much view state.
		super.hide();
		isShowing = false;
	}

	@Override
	public void onBackPressed() {
		// Back never closes the visit; it only shows a hint, which every button handler hides
		// again. The dialog closes only through hide() at the end of an action.
		findViewById(R.id.hint_back).setVisibility(View.VISIBLE);
	}

	public void showClient(Clients client) {
		// show() comes first so the content view exists before any findViewById below.
		show();
		Game.lastClient = client;
		mClient = client;
		// The two demanding clients get a deal scaled by level: at level 3 that is 150 for
		// jesus_jhamal and 300 for mr_malone. Every other client uses entry 0 of its DEALS array;
		// entries 1 to 4 are used after a joint.
		if (mClient == Clients.jesus_jhamal) {
			mDeal = new Deal(50 * Game.getLevel(), 0);
		} else if (mClient == Clients.mr_malone) {
			mDeal = new Deal(100 * Game.getLevel(), 0);
		} else {
			mDeal = Game.DEALS.get(mClient)[0];
		}
		// The string array named after the client supplies index 0 as the name, index 2 as the
		// opening line and indices 3 to 6 as lines after a joint.
		mCatchphrases = mGame.getResources().getStringArray(
				mGame.getResources().getIdentifier(mClient.name(), "array",
						mGame.getPackageName()));
		// The piss_off animation fills after its end, so it is cleared for the next client.
		findViewById(R.id.photo).clearAnimation();
		((ImageView) findViewById(R.id.photo)).setImageResource(mGame
				.getResources().getIdentifier(
						"photo_" + mClient + "_0",
						"drawable",
						mGame.getPackageName()));
		((TextViewNormal) findViewById(R.id.name)).setText(mCatchphrases[0]);
		// Runs before the resets below, so the buttons it shows or hides for a zero-weed deal can
		// still be changed by them and by setButtons.
		setTellingText(mCatchphrases[2], mDeal);
		// The room figure is hidden and its tag cleared so later tag lookups no longer find this
		// client's figure.
		Game.roomScrollView.findViewWithTag(mClient).setVisibility(View.GONE);
		Game.roomScrollView.findViewWithTag(mClient).setTag(null);
		Game.roomScrollView
				.findViewWithTag(
						mClient.name() + "_text")
				.setVisibility(View.GONE);
		Game.roomScrollView.findViewWithTag(mClient.name() + "_text").setTag(
				null);
		// Clears smoke, bonus labels and the special buttons left over from the previous visit,
		// then restores the two basic buttons.
		findViewById(R.id.smoke).setVisibility(View.GONE);
		findViewById(R.id.bonus_xp).setVisibility(View.GONE);
		findViewById(R.id.bonus_cash).setVisibility(View.GONE);
		findViewById(R.id.bonus_weed).setVisibility(View.GONE);
		findViewById(R.id.btn_pay).setVisibility(View.GONE);
		findViewById(R.id.btn_buyaplayer).setVisibility(View.GONE);
		findViewById(R.id.btn_buyabox).setVisibility(View.GONE);
		findViewById(R.id.btn_buyasafe).setVisibility(View.GONE);
		findViewById(R.id.btn_lapdance).setVisibility(View.GONE);
		findViewById(R.id.btn_pissoff).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_rollajoint).setVisibility(View.VISIBLE);
		if (mClient == Clients.ian) {
			price = PRICE_PLAYER;
		}
		if (mClient == Clients.ryan) {
			price = PRICE_BOX;
		}
		if (mClient == Clients.lee) {
			price = PRICE_SAFE;
		}
		// Must run after price is set, because the buy labels embed it.
		setButtons();
	}

	/**
	 * Adds the client-specific buttons on top of the base layout and is called again after a joint
	 * so the labels show the lower price. A buy button appears only while its preference flag is
	 * unset; below the required level it shows the level instead of the price and is disabled
	 * until hide() re-enables it.
	 */
	void setButtons() {
		TextButton btn;
		if (mClient == Clients.jane) {
			btn = (TextButton) findViewById(R.id.btn_lapdance);
			btn.setVisibility(View.VISIBLE);
		}
		// The two demanding clients can only be paid or sent off: selling and smoking are hidden
		// and the pay button shows the deal's cash.
		if (mClient == Clients.jesus_jhamal
				|| mClient == Clients.mr_malone) {
			findViewById(R.id.btn_rollajoint).setVisibility(View.GONE);
			findViewById(R.id.btn_sell).setVisibility(View.GONE);
			btn = (TextButton) findViewById(R.id.btn_pay);
			btn.setVisibility(View.VISIBLE);
			btn.setText(mGame.getResources().getString(
					R.string.pay,
					mDeal.cash));
		}
		if (mClient == Clients.ian
				&& !Game.preferences.getBoolean(Game.PREF_PLAYER, false)) {
			btn = (TextButton) findViewById(R.id.btn_buyaplayer);
			btn.setVisibility(View.VISIBLE);
			// ian and ryan both need the vinyl level, lee needs the safe level; the level number
			// shown is the enum ordinal.
			if (Game.getLevel() < Levels.vinyl.ordinal()) {
				btn.setText(mGame
						.getResources()
						.getString(
								R.string.level_required,
								Levels.vinyl.ordinal()));
				btn.setEnabled(false);
			} else {
				btn.setText(mGame.getResources().getString(
						R.string.buy_a_player,
						price));
			}
		}
		if (mClient == Clients.ryan
				&& !Game.preferences.getBoolean(Game.PREF_BOX, false)) {
			btn = (TextButton) findViewById(R.id.btn_buyabox);
			btn.setVisibility(View.VISIBLE);
			if (Game.getLevel() < Levels.vinyl.ordinal()) {
				btn.setText(mGame
						.getResources()
						.getString(
								R.string.level_required,
								Levels.vinyl.ordinal()));
				btn.setEnabled(false);
			} else {
				btn.setText(mGame.getResources().getString(
						R.string.buy_a_box,
						price));
			}
		}
		if (mClient == Clients.lee
				&& !Game.preferences.getBoolean(Game.PREF_SAFE, false)) {
			btn = (TextButton) findViewById(R.id.btn_buyasafe);
			btn.setVisibility(View.VISIBLE);
			if (Game.getLevel() < Levels.safe.ordinal()) {
				btn.setText(mGame
						.getResources()
						.getString(
								R.string.level_required,
								Levels.safe.ordinal()));
				btn.setEnabled(false);
			} else {
				btn.setText(mGame.getResources().getString(
						R.string.buy_a_safe,
						price));
			}
		}
	}

	/**
	 * Shows the client's line with an entry animation and fills the deal labels. A deal with zero
	 * weed hides the deal panel and makes sell and all buy buttons invisible, so after a joint it
	 * overrides whatever setButtons has just shown.
	 */
	private void setTellingText(String text, Deal deal) {
		((TextViewScript) findViewById(R.id.tell)).setText(text);
		Animation tellInTextAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.client_text_in);
		((TextViewScript) findViewById(R.id.tell))
				.startAnimation(tellInTextAnimation);
		((TextViewNormal) findViewById(R.id.deal_weed)).setText(deal.weed
				+ " weed");
		((TextViewNormal) findViewById(R.id.deal_cash)).setText(deal.cash
				+ " cash");
		if (deal.weed == 0) {
			findViewById(R.id.deal).setVisibility(View.GONE);
			findViewById(R.id.btn_sell).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_buyaplayer).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.btn_buyabox).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_buyasafe).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.deal).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_sell).setVisibility(View.VISIBLE);
		}
	}

	private void hideTellingText() {
		Animation tellOutTextAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.client_text_out);
		((TextViewScript) findViewById(R.id.tell))
				.startAnimation(tellOutTextAnimation);
	}

	/**
	 * Charges price through transaction, whose three arguments match the xp, cash and weed bonus
	 * labels. When it returns false nothing visible changes and the caller keeps its button; on
	 * success the cash animation ends by hiding the dialog.
	 */
	private boolean pay(int price) {
		findViewById(R.id.hint_back).setVisibility(View.GONE);
		if (mGame.transaction(0, -price, 0)) {
			hideTellingText();
			bonusCash.setText("-" + price + " cash");
			bonusXP.setVisibility(View.GONE);
			bonusCash.setVisibility(View.VISIBLE);
			bonusWeed.setVisibility(View.GONE);
			findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
			animatePay();
			return true;
		}
		return false;
	}

	View.OnClickListener pissoffOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			v.setVisibility(View.GONE);
			hideTellingText();
			// jesus_jhamal punches and triggers a burglary, mr_malone calls the police and closes
			// at once, and everyone else is shown out by animation.
			if (mClient == Clients.jesus_jhamal) {
				animateFist(true);
			} else if (mClient == Clients.mr_malone) {
				mGame.police();
				hide();
			} else {
				animatePissoff();
			}
		}
	};

	View.OnClickListener rollajointOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			// One joint costs one weed and gives one xp; it runs only when transaction accepts it.
			if (mGame.transaction(1, 0, -1)) {
				// The button goes away, so a client can smoke at most once per visit.
				v.setVisibility(View.GONE);
				animateSmoke();
				bonusXP.setText("+1 xp");
				bonusWeed.setText("-1 weed");
				bonusXP.setVisibility(View.VISIBLE);
				bonusCash.setVisibility(View.GONE);
				bonusWeed.setVisibility(View.VISIBLE);
				findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
				// While the joints task is active, a preference keyed by the client's name records
				// that this client has smoked. The task completes once the count reaches the
				// number of clients minus two: with ten clients, eight must have smoked.
				if (Game.task1 == Tasks.joints
						|| Game.task2 == Tasks.joints) {
					Game.preferences.edit().putBoolean(mClient.name(), true).commit();
					mGame.updateTasks();
					if (mGame.jointsCompleted() >= Clients.values().length - 2) {
						mGame.taskComplete(Tasks.joints);
					}
				}
			}
		}
	};
	View.OnClickListener sellOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			// Sells on the current deal, which after a joint is one of the randomly chosen deals
			// rather than entry 0.
			if (mGame.transaction(1, mDeal.cash, -mDeal.weed)) {
				v.setVisibility(View.INVISIBLE);
				hideTellingText();
				bonusXP.setText("+1 xp");
				bonusCash.setText("+" + mDeal.cash + " cash");
				bonusWeed.setText("-" + mDeal.weed + " weed");
				bonusXP.setVisibility(View.VISIBLE);
				bonusCash.setVisibility(View.VISIBLE);
				bonusWeed.setVisibility(View.VISIBLE);
				findViewById(R.id.bonus_holder).startAnimation(bonusAnimation);
				animateSell();
				mGame.taskComplete(Tasks.sell);
				// Each threshold is checked on its own, so one sale that lifts cash to 12000
				// completes the 1000, 5000 and 10000 tasks together.
				if (Game.getCash() >= 1000) {
					mGame.taskComplete(Tasks.usd_1000);
				}
				if (Game.getCash() >= 5000) {
					mGame.taskComplete(Tasks.usd_5000);
				}
				if (Game.getCash() >= 10000) {
					mGame.taskComplete(Tasks.usd_10000);
				}
				if (Game.getCash() >= 50000) {
					mGame.taskComplete(Tasks.usd_50000);
				}
			}
		}
	};
	View.OnClickListener payOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			// A failed payment leaves the button in place so the player can send the client away
			// instead.
			if (pay(mDeal.cash)) {
				v.setVisibility(View.INVISIBLE);
				mGame.updateDesk();
				if (mClient == Clients.jesus_jhamal) {
					mGame.taskComplete(Tasks.gangsters);
				}
				if (mClient == Clients.mr_malone) {
					mGame.taskComplete(Tasks.malone);
				}
			}
		}
	};
	View.OnClickListener buyaplayerOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			if (pay(price)) {
				v.setVisibility(View.INVISIBLE);
				// commit() writes the flag at once; once set, setButtons never shows this button
				// again.
				Game.preferences.edit().putBoolean(Game.PREF_PLAYER, true).commit();
				mGame.updateDesk();
				mGame.taskComplete(Tasks.player);
			}
		}
	};
	View.OnClickListener buyaboxOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			if (pay(price)) {
				v.setVisibility(View.INVISIBLE);
				Game.preferences.edit().putBoolean(Game.PREF_BOX, true).commit();
				mGame.updateDesk();
			}
		}
	};
	View.OnClickListener buyasafeOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			if (pay(price)) {
				v.setVisibility(View.INVISIBLE);
				Game.preferences.edit().putBoolean(Game.PREF_SAFE, true).commit();
				mGame.updateDesk();
				mGame.taskComplete(Tasks.lee);
			}
		}
	};
	View.OnClickListener lapdanceOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			findViewById(R.id.hint_back).setVisibility(View.GONE);
			// Hides the dialog before starting the lap dance, so updateClients is reposted before
			// mGame.lapdance runs.
			v.setVisibility(View.INVISIBLE);
			mGame.taskComplete(Tasks.lapdance);
			hide();
			mGame.lapdance();
		}

	};

	/**
	 * The door sound plays immediately; the dialog closes only when the photo's exit animation
	 * ends.
	 */
	private void animatePissoff() {
		Game.soundManager.play(R.raw.door_close);
		Animation pissoffAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.piss_off);
		pissoffAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hide();
			}
		});
		findViewById(R.id.photo)
				.startAnimation(pissoffAnimation);
	}

	/**
	 * Four views animate together, but only the cash animation has a listener, so it alone decides
	 * when the views are hidden and the dialog closes.
	 */
	private void animateSell() {
		final ImageView leftHand = (ImageView) findViewById(R.id.sell_left_hand);
		Animation leftHandAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.sell_left_hand);
		leftHand.startAnimation(leftHandAnimation);
		leftHand.setVisibility(View.VISIBLE);
		final ImageView rightHand = (ImageView) findViewById(R.id.sell_right_hand);
		Animation rightHandAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.sell_right_hand);
		rightHand.startAnimation(rightHandAnimation);
		rightHand.setVisibility(View.VISIBLE);
		final ImageView cashView = (ImageView) findViewById(R.id.sell_cash);
		Animation cashAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.sell_cash);
		cashView.startAnimation(cashAnimation);
		cashView.setVisibility(View.VISIBLE);
		final ImageView hashView = (ImageView) findViewById(R.id.sell_hash);
		Animation hashAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.sell_hash);
		hashView.startAnimation(hashAnimation);
		hashView.setVisibility(View.VISIBLE);
		cashAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				leftHand.setVisibility(View.GONE);
				rightHand.setVisibility(View.GONE);
				cashView.setVisibility(View.GONE);
				hashView.setVisibility(View.GONE);
				hide();
			}
		});
	}

	/**
	 * Reuses the sell hands and cash image, but plays the sell_hash animation on the cash, so the
	 * cash follows the path the hash takes in a sale; no hash image is shown.
	 */
	private void animatePay() {
		final ImageView leftHand = (ImageView) findViewById(R.id.sell_left_hand);
		Animation leftHandAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.sell_left_hand);
		leftHand.startAnimation(leftHandAnimation);
		leftHand.setVisibility(View.VISIBLE);
		final ImageView rightHand = (ImageView) findViewById(R.id.sell_right_hand);
		Animation rightHandAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.sell_right_hand);
		rightHand.startAnimation(rightHandAnimation);
		rightHand.setVisibility(View.VISIBLE);
		final ImageView cashView = (ImageView) findViewById(R.id.sell_cash);
		Animation cashAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.sell_hash);
		cashView.startAnimation(cashAnimation);
		cashView.setVisibility(View.VISIBLE);
		cashAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				leftHand.setVisibility(View.GONE);
				rightHand.setVisibility(View.GONE);
				cashView.setVisibility(View.GONE);
				hide();
			}
		});
	}

	/**
	 * Only the pissoff path calls this, always with true, so the burglary runs after the punch and
	 * before the dialog hides.
	 */
	private void animateFist(final boolean burglary) {
		Game.soundManager.play(R.raw.punch);
		final ImageView fist = (ImageView) findViewById(R.id.fist);
		Animation fistAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.fist);
		fistAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fist.setVisibility(View.GONE);
				if (burglary) {
					mGame.burglary();
				}
				hide();
			}
		});
		// The listener is attached before the start, so the end callback is always registered.
		fist.startAnimation(fistAnimation);
		fist.setVisibility(View.VISIBLE);
	}

	private void animateSmoke() {
		Game.soundManager.play(R.raw.lighter);
		Game.soundManager.play(R.raw.smoke);
		// The smoke tile is twice the background height and pushed down by one height, then
		// scrolled up by one height every 7 seconds in a linear loop. With an 800 pixel background
		// the tile is 1600 pixels and moves up 800 pixels per cycle, so a repeating image loops
		// without a visible jump.
		int screenHeight = findViewById(R.id.background).getHeight();
		LinearLayout smokeTile = (LinearLayout) findViewById(R.id.smoke_tile);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight * 2);
		params.setMargins(0, 0, 0, -screenHeight);
		smokeTile.setLayoutParams(params);
		TranslateAnimation smokeTileAnimation = new TranslateAnimation(
				0,
				0,
				0,
				-screenHeight);
		smokeTileAnimation.setDuration(7000);
		smokeTileAnimation.setInterpolator(new LinearInterpolator());
		smokeTileAnimation.setRepeatCount(TranslateAnimation.INFINITE);
		smokeTile.startAnimation(smokeTileAnimation);
		final RelativeLayout smoke = (RelativeLayout) findViewById(R.id.smoke);
		Animation smokeInAnimation = AnimationUtils.loadAnimation(
				mGame,
				R.anim.roll_a_joint_in);
		smokeInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			// When the smoke has faded in, the client turns friendly: buy prices drop, the buttons
			// are rebuilt and a random mood is picked.
			@Override
			public void onAnimationEnd(Animation animation) {
				if (mClient == Clients.ian) {
					price = 2000;
				}
				if (mClient == Clients.ryan) {
					price = 1500;
				}
				if (mClient == Clients.lee) {
					price = 6000;
				}
				setButtons();
				Random r = new Random();
				int phrase = r.nextInt(4);
				mDeal = Game.DEALS.get(mClient)[phrase + 1];
				((ImageView) findViewById(R.id.photo))
						.setImageResource(mGame.getResources().getIdentifier(
								"photo_" + mClient + "_1",
								"drawable",
								mGame.getPackageName()));
				setTellingText(mCatchphrases[phrase + 3], mDeal);
			}
		});
		// The smoke stays visible for the rest of the visit; the next showClient hides it.
		smoke.setVisibility(View.VISIBLE);
		smoke.startAnimation(smokeInAnimation);
	}
}
