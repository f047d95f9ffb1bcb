/*
 * Presents the in-game store as a title-less dialog with four tabs (watering, seeds, pots, vinyl),
 * each listing one Game item array through an ItemsAdapter. Every row's button carries its
 * ShopItem as a tag, so one shared buy listener can charge it through Game.transaction, hand it to
 * consumeItem and animate the cash change. While the dialog is shown, the static isShowing flag is
 * true and Game.handler's updateClients callback is removed; hide posts it again two seconds
 * later.
 */
package com.quatabex.weedfarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

public class Shop extends Dialog {
	/**
	 * Static, so other code can ask whether the shop is open without holding a reference; set in
	 * show and cleared in hide.
	 */
	public static boolean isShowing = false;
	private Game mGame;
	private TabHost tabHost;
	public ItemsAdapter wateringAdapter;
	public ItemsAdapter seedsAdapter;
	public ItemsAdapter potsAdapter;
	public ItemsAdapter vinylAdapter;

	/**
	 * The context is cast to Game, so a Shop can only be built from a Game; the adapters exist
	 * from here on, so update can notify them even before onCreate.
	 */
	protected Shop(Context context) {
		super(context);
		mGame = (Game) context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		wateringAdapter = new ItemsAdapter(getContext(), R.layout.shop_item, Game.WATERING);
		seedsAdapter = new ItemsAdapter(getContext(), R.layout.shop_item, Game.SEEDS);
		potsAdapter = new ItemsAdapter(getContext(), R.layout.shop_item, Game.POTS);
		vinylAdapter = new ItemsAdapter(getContext(), R.layout.shop_item, Game.VINYL);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shop);
		
		// These listeners are read from Game.cashDialog, which must already exist when the dialog
		// is first shown.
		findViewById(R.id.btn_getcash).setOnClickListener(Game.cashDialog.buyCashOnClickListener);
		findViewById(R.id.btn_share).setOnClickListener(Game.cashDialog.shareOnClickListener);
		findViewById(R.id.btn_rate).setOnClickListener(Game.cashDialog.rateOnClickListener);
		findViewById(R.id.btn_back).setOnClickListener(backOnClickListener);


		tabHost = (TabHost)findViewById(R.id.shop_tabhost);
		// A TabHost found by id needs setup() before addTab can be called.
		tabHost.setup();
		
		View tab1View = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_1, null);
		View tab2View = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_2, null);
		View tab3View = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_3, null);
		View tab4View = LayoutInflater.from(tabHost.getContext()).inflate(R.layout.tab_4, null);
		// Each tag given to newTabSpec is a value setCurrentTab accepts, e.g. "pots" opens the
		// pots list.
		tabHost.addTab(tabHost.newTabSpec("watering").setIndicator(tab1View).setContent(R.id.tab1content));
		tabHost.addTab(tabHost.newTabSpec("seeds").setIndicator(tab2View).setContent(R.id.tab2content));
		tabHost.addTab(tabHost.newTabSpec("pots").setIndicator(tab3View).setContent(R.id.tab3content));
		tabHost.addTab(tabHost.newTabSpec("vinyl").setIndicator(tab4View).setContent(R.id.tab4content));
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				Game.soundManager.play(R.raw.tap);
			}
		});
		
		((ListView)findViewById(R.id.tab1list)).setAdapter(wateringAdapter);
		((ListView)findViewById(R.id.tab2list)).setAdapter(seedsAdapter);
		((ListView)findViewById(R.id.tab3list)).setAdapter(potsAdapter);
		((ListView)findViewById(R.id.tab4list)).setAdapter(vinylAdapter);
	}
	
	@Override
	public void show() {
		// super.show() comes first because Dialog runs onCreate on its first show, and the
		// findViewById calls below need that layout.
		super.show();
		isShowing = true;
		// Stops the periodic client updates while the shop is open; hide schedules them again.
		Game.handler.removeCallbacks(mGame.updateClients);
		Game.soundManager.play(R.raw.bell);
		((TextViewNormal)findViewById(R.id.cash_value)).setText(String.valueOf(Game.getCash()));
		// Below the vinyl level the vinyl tab is covered by a notice, formatted with
		// Levels.vinyl.ordinal() as the level to reach.
		if(Game.getLevel() < Game.Levels.vinyl.ordinal()){
			findViewById(R.id.no_vinyl_box).setVisibility(View.VISIBLE);
			((TextViewNormal)findViewById(R.id.no_vinyl_box_text)).setText(mGame.getResources().getString(R.string.no_vinyl_box, Game.Levels.vinyl.ordinal()));
		} else {
			findViewById(R.id.no_vinyl_box).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void hide() {
		super.hide();
		isShowing = false;
		Game.handler.postDelayed(mGame.updateClients, 2000);
	}
	
	@Override
	public void onBackPressed() {
		// Back only hides the dialog, so the same instance and its current tab are reused on the
		// next show.
		hide();
	}
	
	@Override
	public void cancel() {
		// A tap outside the shop closes it as Back does.
		hide();
	}
	
	/**
	 * Valid only after onCreate; before it, tabHost is still null.
	 */
	public void setCurrentTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}
	
	/**
	 * Reads the ShopItem that getView stored in the button's tag, so it works only on row buttons
	 * built by ItemsAdapter.
	 */
	View.OnClickListener buyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShopItem item = (ShopItem) v.getTag();
			// Pots can only be bought when there is a free slot
			if(item.sku.contains("pots"))
				if(Game.getFreeSlot() == 0) return;
			// The item is consumed and the cash animated only when transaction returns true; a
			// refused purchase changes nothing here.
			if(mGame.transaction(0, -item.price, 0)){
				mGame.consumeItem(item);
				animateCash(-item.price);
			}
		}
	};

	View.OnClickListener backOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Game.soundManager.play(R.raw.tap);
			hide();
		}
	};
	
	/**
	 * Redraws every list, so lock state and prices are checked again against the current level and
	 * unlock preferences.
	 */
	public void update() {
		wateringAdapter.notifyDataSetChanged();
		seedsAdapter.notifyDataSetChanged();
		potsAdapter.notifyDataSetChanged();
		vinylAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Refreshes the cash label from Game.getCash and floats the given amount above it; buying
	 * passes -price, so a 50-cash item shows "-50 cash". The floating text is hidden when the
	 * animation ends.
	 */
	public void animateCash(int price) {
		((TextViewNormal)findViewById(R.id.cash_value)).setText(String.valueOf(Game.getCash()));
		final TextViewNormal bonusCash = (TextViewNormal) findViewById(R.id.bonus_cash);
		Animation cashAnimation = AnimationUtils.loadAnimation(mGame, R.anim.bonus);
		cashAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationEnd(Animation animation) {
				bonusCash.setVisibility(View.GONE);
			}
		});
		bonusCash.setText(price + " cash");
		bonusCash.setVisibility(View.VISIBLE);
		findViewById(R.id.bonus_holder).startAnimation(cashAnimation);
		
	}

	/**
	 * Keeps its own reference to the item array so getView can index it directly; rows are always
	 * inflated from R.layout.shop_item.
	 */
	private class ItemsAdapter extends ArrayAdapter<ShopItem> {
		private ShopItem[] items;

		public ItemsAdapter(Context context, int textViewResourceId, ShopItem[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Rows are recycled, so every field below is set on each call; otherwise a reused view
			// would keep the previous item's text, tag or lock overlay.
			if (v == null) {
	            LayoutInflater vi = (LayoutInflater)mGame.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	            v = vi.inflate(R.layout.shop_item, null);
			}
	        // The row picture is the drawable whose resource name equals item.sku.
	        ShopItem item = items[position];
	        if (item != null) {
                ((ImageView)v.findViewById(R.id.pic)).setImageResource(mGame.getResources().getIdentifier(item.sku, "drawable", mGame.getPackageName()));
				((TextViewNormal)v.findViewById(R.id.name)).setText(item.nameId);
				((TextViewNormal)v.findViewById(R.id.description)).setText(item.descrId);
				TextButton button = (TextButton) v.findViewById(R.id.button);
				button.setTag(item);


               // An item is locked only while the level is below item.level and no true
               // "unlocked_<sku>" preference exists; e.g. at level 3 an item of level 5 gets the
               // overlay and an Unlock button handled by cashDialog until that preference is set.
               if (Game.getLevel() < item.level && !Game.preferences.getBoolean("unlocked_" + item.sku, false)) {
                   v.findViewById(R.id.disabled).setVisibility(View.VISIBLE);
                   ((TextViewNormal)v.findViewById(R.id.level_required)).setText(mGame.getResources().getString(R.string.level_required, item.level));
                   button.setVisibility(View.VISIBLE);
                   button.setText("Unlock");
                   button.setOnClickListener(Game.cashDialog.unlockOnClickListener);
               } else {
                    v.findViewById(R.id.disabled).setVisibility(View.GONE);
					// Unlocked rows show the price above "CASH" and send taps to
					// buyOnClickListener.
					button.setText(item.price + "\nCASH");
                    button.setOnClickListener(buyOnClickListener);
                    button.setVisibility(View.VISIBLE);
                }
               
	        }
	        return v;
	    }

		
	}
}
