/*
 * Runs a stats upload off the UI thread: the ten string arguments are cleaned of nulls and passed
 * to StatsImpl, and the result of LogStats is returned, with any SWAppException reported as false.
 */
package com.dalsavia.games.singisking.counters;

import android.os.AsyncTask;
import android.util.Log;

import com.dalsavia.games.singisking.sdk.appserver.counter.impl.StatsImpl;
import com.dalsavia.games.singisking.sdk.appserver.error.SWAppException;

public class Counter extends AsyncTask<String, Void, Boolean> {

	boolean result = false;

	@Override
	protected Boolean doInBackground(String... arg0) {

		// StatsImpl expects ten non-null values
		for (int i = 0; i < 10; i++) {
			// Requires at least ten arguments; a null becomes an empty string, and anything past
			// the tenth argument is ignored.
			if (arg0[i] == null)
				arg0[i] = "";
		}

		StatsImpl stats = new StatsImpl(arg0[0], arg0[1], arg0[2], arg0[3], arg0[4], arg0[5], arg0[6], arg0[7], arg0[8], arg0[9]);

		try {
			result = stats.LogStats();
			if (result)
				Log.d("Counter", "Counter status: " + result);
			else
				Log.d("Counter", "Counter status: " + result);
		} catch (SWAppException e) {
			Log.e("Counter", "Counter status: false and error thrown");
			e.printStackTrace();
		}

		if (result)
			return true;
		else
			return false;

	}

}
