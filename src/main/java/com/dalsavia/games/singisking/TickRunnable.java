package com.dalsavia.games.singisking;

import android.util.Log;

/**
 * Runs on the UI thread through post. A progress of 0 is the ticker's last tick and starts the
 * score animation. Serves either game activity: one of the two fields is set.
 */
class TickRunnable implements Runnable {
	final SQSinglePlayerActivity activity;
	final SQTwoPlayerActivity twoPlayerActivity;
	int tickerProgress;

	TickRunnable(SQSinglePlayerActivity activity) {
		this.activity = activity;
		this.twoPlayerActivity = null;
	}

	TickRunnable(SQTwoPlayerActivity activity) {
		this.activity = null;
		this.twoPlayerActivity = activity;
	}

	void setTickerProgress(int tp) {
		this.tickerProgress = tp;
	}

	/**
	 * Runs on the UI thread, posted by the ticker's timer thread.
	 */
	@Override
	public void run() {
		Log.d("TickRunnable", "tickerProgress:" + tickerProgress);
		if (activity != null) {
			activity.setTimerProgress(
					activity.progressInDegrees(tickerProgress),
					activity.progressText(tickerProgress));
			if (tickerProgress == 0) {
				activity.startNumberUpdate();
			}
		} else if (twoPlayerActivity != null) {
			twoPlayerActivity.setTimerProgress(
					twoPlayerActivity.progressInDegrees(tickerProgress),
					twoPlayerActivity.progressText(tickerProgress));
			// Progress 0 is the last tick, and it starts the score animation.
			if (tickerProgress == 0) {
				twoPlayerActivity.startNumberUpdate();
			}
		}

	}

}
