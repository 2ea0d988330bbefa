package com.dalsavia.games.singisking;

import android.util.Log;

/**
 * Runs on the UI thread through post. A progress of 0 is the ticker's last tick and starts the
 * score animation.
 */
class TickRunnable implements Runnable {
	final SQSinglePlayerActivity activity;
	int tickerProgress;

	TickRunnable(SQSinglePlayerActivity activity) {
		this.activity = activity;
	}

	void setTickerProgress(int tp) {
		this.tickerProgress = tp;
	}

	@Override
	public void run() {
		Log.d("TickRunnable", "tickerProgress:" + tickerProgress);
		activity.setTimerProgress(
				activity.progressInDegrees(tickerProgress),
				activity.progressText(tickerProgress));
		if (tickerProgress == 0) {
			activity.startNumberUpdate();
		}

	}

}
