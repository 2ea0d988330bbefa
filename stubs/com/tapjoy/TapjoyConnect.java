// Stand-in for the Tapjoy SDK connection singleton: action reports are dropped.
package com.tapjoy;

public class TapjoyConnect {

	private static final TapjoyConnect INSTANCE = new TapjoyConnect();

	public static TapjoyConnect getTapjoyConnectInstance() {
		return INSTANCE;
	}

	public void actionComplete(String actionId) {
	}
}
