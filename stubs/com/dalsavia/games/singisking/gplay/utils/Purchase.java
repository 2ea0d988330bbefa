// Stand-in for Google Play in-app billing (v3 helper classes): one purchased item.
package com.dalsavia.games.singisking.gplay.utils;

public class Purchase {

	private String sku;
	private String developerPayload;

	Purchase(String sku, String developerPayload) {
		this.sku = sku;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String toString() {
		return "Purchase: " + sku;
	}
}
