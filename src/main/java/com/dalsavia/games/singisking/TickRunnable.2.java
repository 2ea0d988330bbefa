package com.dalsavia.games.singisking;

import android.util.Log;

class TickRunnable implements Runnable {
	int tickerProgress;
	final SQTwoPlayerActivity activity;

	TickRunnable(SQTwoPlayerActivity activity) {
		super();
		this.activity = activity;
	}
	
	void setTickerProgress(int tp) {
		tickerProgress = tp;
	}
	
	/**
	 * Runs on the UI thread, posted by the ticker's timer thread.
	 */
	public void run() {
		Log.d("TickRunnable", "tickerProgress:" + tickerProgress);
		activity.setTimerProgress(activity.progressInDegrees(tickerProgress),
				activity.progressText(tickerProgress));
		// Progress 0 is the last tick, and it starts the score animation.
		if (tickerProgress == 0) {
			activity.startNumberUpdate();
		}
	}
}
