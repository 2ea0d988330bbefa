/*
 * Receives purchase results; GPlayPayments calls onPurchaseComplete with the purchased SKU string.
 */
package com.dalsavia.games.singisking.gplay;

public interface GPlayListener {
	public void onPurchaseComplete(String itemPurchased);
	public void onError(String msg);
}
