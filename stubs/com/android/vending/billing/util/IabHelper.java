// Stand-in for the Google Play billing helper (billing is not rebuilt): it answers unpaid, and only a test's own
// call to setPaidForTests makes a purchase go through; a bought item stays owned until it is consumed.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final List<Purchase> owned = new ArrayList<Purchase>();
	private static boolean paid;

	public IabHelper(Context context) {
	}

	public static void setPaidForTests(boolean paidForTests) {
		paid = paidForTests;
	}

	public void enableDebugLogging(boolean enable) {
		Log.d("IabHelper", "enableDebugLogging " + enable);
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		Log.d("IabHelper", "startSetup");
		listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
	}

	/**
	 * Calls the listener before returning, whereas the helper's own queryInventoryAsync works on a
	 * background thread and reports later.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		Log.d("IabHelper", "queryInventory: " + owned.size() + " owned");
		listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
				new Inventory(new ArrayList<Purchase>(owned)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		Log.d("IabHelper", "launchPurchaseFlow " + sku);
		if (!paid) {
			listener.onIabPurchaseFinished(new IabResult(false, "Purchase of " + sku + " was not paid"), null);
			return;
		}
		Purchase purchase = new Purchase(sku, payload);
		owned.add(purchase);
		listener.onIabPurchaseFinished(new IabResult(true, "Success"), purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		Log.d("IabHelper", "consume " + purchase.toJSONString());
		owned.remove(purchase);
		listener.onConsumeFinished(purchase, new IabResult(true, "Successful consume"));
	}

	/**
	 * Always returns false, whereas the helper's own returns true when the request code is its
	 * purchase flow's and it handles the result.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
		Log.d("IabHelper", "dispose");
	}
}
