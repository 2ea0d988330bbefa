/*
 * Paired callbacks for when a WheelView starts and stops scrolling.
 */
package com.dalsavia.games.singisking.meter;

public interface OnWheelScrollListener {

	public void onScrollingStarted(WheelView wheel);

	public void onScrollingFinished(WheelView wheel);

}
