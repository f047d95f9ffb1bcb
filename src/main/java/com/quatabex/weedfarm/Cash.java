/*
 * Dialog that credits in-game cash and sells shop items through in-app billing, and also rewards
 * sharing and rating the app. The constructor starts billing setup, and its listener queries the
 * inventory. The inventory listener mirrors each shop item's ownership into an "unlocked_<sku>"
 * preference and consumes any pending cash purchase. Purchase buttons start a flow whose listener
 * either consumes cash or unlocks an item. A successful consume calls bonusCash, which adds to
 * both Game cash and desk cash and refreshes the visible UI. Share and rate rewards are limited by
 * counters and flags in Game.preferences.
 */
package com.quatabex.weedfarm;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.quatabex.weedfarm.util.IabHelper;
import com.quatabex.weedfarm.util.IabResult;
import com.quatabex.weedfarm.util.Inventory;
import com.quatabex.weedfarm.util.Purchase;

import java.util.ArrayList;
import java.util.Arrays;

public class Cash extends Dialog {

	// The helper object
	IabHelper mHelper;

	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	// Cash SKU
	public static final String SKU_CASH = "cash";

	/**
	 * Context the dialog was built with. bonusCash refreshes Game views only if it is a Game, and
	 * both purchase listeners cast it to Activity, so buying needs an Activity here.
	 */
	private Context mContext;

	protected Cash(Context context) {
		super(context);
		this.mContext = context;
		// This must come before setContentView in onCreate. Billing setup starts here in the
		// constructor rather than in onCreate, so the inventory query runs whether or not the
		// dialog is ever shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	// Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(mSetupFinishedListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash);		
		((ImageButton) findViewById(R.id.btn_getcash)).setOnClickListener(buyCashOnClickListener);
		((ImageButton) findViewById(R.id.btn_share)).setOnClickListener(shareOnClickListener);		
		((ImageButton) findViewById(R.id.btn_rate)).setOnClickListener(rateOnClickListener);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(backOnClickListener);
	}
	
	@Override
	public void show() {
		super.show();		
		Game.soundManager.play(R.raw.cash);	
	}
	
	/**
	 * Amounts passed to bonusCash: 100 per rewarded share, 10000 per consumed cash purchase, and
	 * 1000 once for rating. At most 10 shares are rewarded before the daily counter resets.
	 */
	public static final int SMS_CASH_VALUE = 100;
	public static final int BUY_CASH_VALUE = 10000;
	public static final int RATE_CASH_VALUE = 1000;
	public static final int MAX_SHARES_PER_DAY = 10;
	
	/**
	 * Plays the bonus sound and shows a popup first, then adds cashValue to both the cash total
	 * and the desk cash. For example, a rate reward adds 1000 to each.
	 */
	public void bonusCash(int cashValue){		
		Game.soundManager.play(R.raw.bonus);
		new Popup(mContext).showOk(mContext.getResources().getString(R.string.got_cash, cashValue));
		Game.setCash(Game.getCash() + cashValue);
		Game.setDeskCash(Game.getDeskCash() + cashValue);
		// The dashboard and desk refresh only when the dialog belongs to a Game. The shop's cash
		// label is rewritten only while the shop is open, using the total already updated above.
		if(mContext instanceof Game){
			((Game) mContext).updateDashboard();
			((Game) mContext).updateDesk();
		}
		if(Shop.isShowing){
			((TextViewNormal) Game.shopDialog.findViewById(R.id.cash_value)).setText(String.valueOf(Game.getCash()));
		}
	}
	
	View.OnClickListener backOnClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Game.soundManager.play(R.raw.tap);
			dismiss();				
		}
	};
	
	// Listener that's called when in-app billing setup completes
	IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
	    public void onIabSetupFinished(IabResult result) {
	        Log.d("WeedFarm", "Setup finished.");

	        // On failure the chain stops here, with no inventory query, so the stored unlock flags
	        // keep their previous values.
	        if (!result.isSuccess()) {
	            // Oh noes, there was a problem.
	            Game.popupDialog.showError("Problem setting up in-app billing: " + result);
	            return;
	        }

	        // IAB is fully set up. Now, let's get an inventory of stuff we own.
	        Log.d("WeedFarm", "Setup successful. Querying inventory.");
	        mHelper.queryInventoryAsync(mGotInventoryListener);
	    }
	};
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("WeedFarm", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                Game.popupDialog.showError("Failed to query inventory: " + result);
                return;
            }

            Log.d("WeedFarm", "Query inventory was successful.");
            
            // Gathers the watering, seed, pot and vinyl items so each one's sku can be checked
            // against the owned purchases.
            ArrayList<ShopItem> allItems = new ArrayList<ShopItem>();
            
            allItems.addAll(Arrays.asList(Game.WATERING));
            allItems.addAll(Arrays.asList(Game.SEEDS));
            allItems.addAll(Arrays.asList(Game.POTS));
            allItems.addAll(Arrays.asList(Game.VINYL));
            
            // Both branches write the flag, so a sku missing from the inventory is locked again.
            // Each commit is a separate synchronous write.
            for (ShopItem item:allItems){
            	if (inventory.hasPurchase(item.sku)){
            		Game.preferences.edit().putBoolean("unlocked_" + item.sku, true).commit();
            	} else {
            		Game.preferences.edit().putBoolean("unlocked_" + item.sku, false).commit();
            	}            	
            }            
            // Refreshes the shop only after every flag is written, so it reads the new unlock
            // state.
            Game.shopDialog.update();
            
            // A cash purchase still in the inventory, for example one bought but never consumed,
            // is consumed here and credited through the consume listener.
            if(inventory.hasPurchase(SKU_CASH)){
            	Log.d("WeedFarm", "We have cash. Consuming it.");
            	mHelper.consumeAsync(inventory.getPurchase(SKU_CASH), mConsumeFinishedListener);
            	
            }

            Log.d("WeedFarm", "Initial inventory query finished; enabling main UI.");
        }
    };
    
 // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d("WeedFarm", "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
            	Game.popupDialog.showError("Error purchasing: " + result);
                return;
            }
                        
            Log.d("WeedFarm","Purchase successful.");
            
            // Cash is consumable and goes through consumeAsync; any other sku is a permanent
            // unlock stored in preferences.
            if (purchase.getSku().equals(SKU_CASH)){
            	// bought cash. consume it.
            	Log.d("WeedFarm","Purchase is cash. Starting cash consumption.");
            	mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else {            
            	Log.d("WeedFarm","Purchase is item. Congratulating user.");
            	Game.soundManager.play(R.raw.bonus);
            	Game.preferences.edit().putBoolean("unlocked_" + purchase.getSku(), true).commit();
            	Game.shopDialog.update();
            	// Each item sku needs a string resource named "<sku>_name"; for sku "x" the title
            	// is read from "x_name". If no such resource exists, getIdentifier returns 0 and
            	// getString throws.
            	int titleResource = mContext.getResources().getIdentifier(purchase.getSku() + "_name", "string", mContext.getPackageName());
            	String titleString = mContext.getResources().getString(titleResource);
                Game.popupDialog.showOk(mContext.getResources().getString(R.string.unlocked_item, titleString));
            }
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d("WeedFarm", "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // We know this is the "cash" sku because it's the only one we consume,
            // so we don't check which sku was consumed.
            if (result.isSuccess()) {
                // successfully consumed, so credit the bought cash
                Log.d("WeedFarm", "Consumption successful. Provisioning.");
                // This is the only place a bought cash purchase is credited, both for fresh buys
                // and for ones found at startup.
                bonusCash(BUY_CASH_VALUE);
            }
            else {
            	Game.popupDialog.showError("Error while consuming: " + result);
            }
            Log.d("WeedFarm", "End consumption flow.");
        }
    };
	
	public View.OnClickListener buyCashOnClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Game.soundManager.play(R.raw.tap);			
			// Starts the Google Play purchase for the cash sku. The result arrives in
			// mPurchaseFinishedListener.
			mHelper.launchPurchaseFlow((Activity) mContext, SKU_CASH, RC_REQUEST, 
        			mPurchaseFinishedListener);
		}
	};
	
	public View.OnClickListener shareOnClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Game.soundManager.play(R.raw.tap);
			
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.share_message, Game.googlePlayUrl));
			mContext.startActivity(Intent.createChooser(sendIntent, mContext.getString(R.string.app_name)));
			
			// reset the share counter once a day has passed since the last share
			if(Game.preferences.getLong("share_time", System.currentTimeMillis()) < System.currentTimeMillis() - 86400000L){
				Game.preferences.edit().putInt("share_num", 0).commit();
			}
			// The reward is decided after the chooser is launched, whether or not anything is
			// actually sent. Only rewarded shares update share_time, so the 24-hour window counts
			// from the latest rewarded share.
			if(Game.preferences.getInt("share_num", 0) < Cash.MAX_SHARES_PER_DAY){
				bonusCash(Cash.SMS_CASH_VALUE);
				Game.preferences.edit().putInt("share_num", Game.preferences.getInt("share_num", 0) + 1).commit();
				Game.preferences.edit().putLong("share_time", System.currentTimeMillis()).commit();
			} else {
				new Popup(mContext).showOk(R.string.share_limit);
			}			
		}
	};
	
	public View.OnClickListener rateOnClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Game.soundManager.play(R.raw.tap);
			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Game.googlePlayUrl)));
			// The "rated" flag makes the rate reward one-time. Later taps still open the store
			// page but only show the limit popup.
			if(!Game.preferences.getBoolean("rated", false)){
				bonusCash(Cash.RATE_CASH_VALUE);
				Game.preferences.edit().putBoolean("rated", true).commit();
			} else {
				new Popup(mContext).showOk(R.string.rate_limit);
			}
		}
	};
	
	/**
	 * Expects the clicked view's tag to be a ShopItem. Its sku is bought with the same request
	 * code and listener as cash, and the purchase listener's non-cash branch then unlocks it.
	 */
	public View.OnClickListener unlockOnClickListener = new View.OnClickListener() {			
		@Override
		public void onClick(View v) {
			Game.soundManager.play(R.raw.tap);
			ShopItem item = (ShopItem) v.getTag();
			mHelper.launchPurchaseFlow((Activity) mContext, item.sku, RC_REQUEST, 
        			mPurchaseFinishedListener);			
		}
	};
}
