package com.dalsavia.games.singisking;

import android.app.Activity;

import com.dalsavia.games.singisking.ui.InAppBillingPopup;

/**
 * The coin shop opened wherever coins run short: the Google Play coin popup, reporting a purchase
 * to the host activity when it implements PaymentCompletion.
 */
public class BuyCoinsDialog extends InAppBillingPopup {

	public BuyCoinsDialog(Activity activity) {
		super(activity, activity instanceof PaymentCompletion ? (PaymentCompletion) activity : null);
	}
}
