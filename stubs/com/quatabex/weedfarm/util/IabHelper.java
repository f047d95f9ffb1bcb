// Stand-in for Google Play's in-app billing service, not the real client. No store can be reached
// here, so the store is unpaid: setup succeeds, the inventory holds no purchase and every purchase
// flow fails. Only a test's own call to holdPaid puts a paid sku in the store; then the inventory
// lists it, its purchase succeeds, and consuming it removes it. Like the real service, listeners
// are called later on the main thread, never inside the call.
package com.quatabex.weedfarm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** The skus the store holds as paid and not consumed. */
	private static final Set<String> paid = new LinkedHashSet<String>();

	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean disposed;
	private int pendingRequest = -1;
	private Runnable pendingPurchase;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the store holds sku as paid, as if the player had bought it. */
	public static void holdPaid(String sku) {
		paid.add(sku);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		later(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		later(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
						new Inventory(paid));
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		pendingRequest = requestCode;
		pendingPurchase = new Runnable() {
			public void run() {
				pendingPurchase = null;
				if (paid.contains(sku))
					listener.onIabPurchaseFinished(new IabResult(true, "Success"), new Purchase(sku));
				else
					listener.onIabPurchaseFinished(new IabResult(false, "Billing unavailable"), null);
			}
		};
		later(pendingPurchase);
	}

	/** True when a purchase flow of this request code is waiting for its answer. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return pendingPurchase != null && requestCode == pendingRequest;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		later(new Runnable() {
			public void run() {
				boolean owned = paid.remove(purchase.getSku());
				listener.onConsumeFinished(purchase, new IabResult(owned, owned ? "Successful consume" : "Item not owned"));
			}
		});
	}

	public void dispose() {
		disposed = true;
		main.removeCallbacksAndMessages(null);
	}

	private void later(Runnable r) {
		if (!disposed)
			main.post(r);
	}
}
