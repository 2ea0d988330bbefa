/*
 * Holds the Tapjoy identifiers and reports level-up actions to Tapjoy. sendTapJoyLevelActions
 * picks an action id from the level being left and passes it to sendTapjoyActionComplete, which
 * reports it through the Tapjoy connect instance.
 */
package com.dalsavia.games.singisking;

import android.util.Log;

import com.tapjoy.TapjoyConnect;

public class SQTapJoyTags {
		//We are setting up all tapjoy ids once. But we will call action complete only when it is needed.
		public static final String  TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
		public static final String  TAPJOY_SECRET_KEY="YOUR_TAPJOY_SECRET_KEY";
		public static final String  TAPJOY_ACTION1_LVLUP="YOUR_TAPJOY_ACTION1_ID";
		public static final String  TAPJOY_ACTION2_LVLUP="YOUR_TAPJOY_ACTION2_ID";


		/**
		 * Only old levels 0 and 1 report an action; any other level sends nothing.
		 */
		public static void sendTapJoyLevelActions(int oldLevel){

			if (oldLevel==0){
			sendTapjoyActionComplete(TAPJOY_ACTION1_LVLUP);
            Log.d("InternetManager", "TAPJOY_ACTION1_LVLUP");
			}
			else if (oldLevel==1){
			sendTapjoyActionComplete(TAPJOY_ACTION2_LVLUP);
            Log.d("InternetManager", "TAPJOY_ACTION2_LVLUP");
			}
		}
		public static void sendTapjoyActionComplete(String action_id){
			// Any exception, from getting the instance or from reporting, is printed and
			// swallowed, so a failure never reaches the caller.
			try {
				TapjoyConnect.getTapjoyConnectInstance().actionComplete(action_id);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
}
