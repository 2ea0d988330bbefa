// Stand-in for the Leanplum SDK's per-activity lifecycle helper: every call is a no-op.
package com.leanplum;

import android.app.Activity;

public class LeanplumActivityHelper {

	public LeanplumActivityHelper(Activity activity) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStop() {
	}
}
