// Stand-in for Google Play in-app billing (v3 helper classes): owned items and product details.
package com.dalsavia.games.singisking.gplay.utils;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}
}
