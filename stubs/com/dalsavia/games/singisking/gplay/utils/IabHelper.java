// Stand-in for Google Play in-app billing (v3 IabHelper). No store is reached: setup succeeds with an
// empty inventory, product details are unavailable and a purchase never completes as paid.
package com.dalsavia.games.singisking.gplay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {

	/** Purchases complete as paid only while this is true; only the tests set it. */
	static boolean paid = false;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeMultiFinishedListener {
		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * Reports success at once on the caller's thread, whereas the Google sample IabHelper first
	 * binds to the billing service and answers only after it connects.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		if (listener != null)
			listener.onIabSetupFinished(new IabResult(IabResult.OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			QueryInventoryFinishedListener listener) {
		if (querySkuDetails)
			listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
					"Product details unavailable."), null);
		else
			listener.onQueryInventoryFinished(new IabResult(IabResult.OK, "Inventory refresh done."),
					new Inventory());
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase p : purchases)
			results.add(new IabResult(IabResult.OK, "Successful consume of sku " + p.getSku()));
		if (listener != null)
			listener.onConsumeMultiFinished(purchases, results);
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		if (listener == null)
			return;
		if (paid)
			listener.onIabPurchaseFinished(new IabResult(IabResult.OK, "Success"), new Purchase(sku, extraData));
		else
			listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE,
					"Billing unavailable: " + sku + " not purchased."), null);
	}

	/**
	 * Always false here, because no purchase flow is ever launched, whereas the sample IabHelper
	 * returns true for its own request code.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
