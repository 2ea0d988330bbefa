// Stand-in for Google Play in-app billing (v3 helper classes): store details of one product.
package com.dalsavia.games.singisking.gplay.utils;

public class SkuDetails {

	private String sku;
	private String price;

	SkuDetails(String sku, String price) {
		this.sku = sku;
		this.price = price;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}
}
