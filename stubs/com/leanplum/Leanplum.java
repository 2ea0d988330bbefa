// Stand-in for the Leanplum analytics SDK: events, states and attributes are dropped.
package com.leanplum;

import java.util.Map;

public class Leanplum {

	public static void track(String event) {
	}

	public static void advanceTo(String state, String info) {
	}

	public static void setUserAttributes(Map<String, ?> attributes) {
	}
}
