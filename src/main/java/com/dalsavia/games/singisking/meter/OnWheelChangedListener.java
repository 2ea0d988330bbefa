/*
 * Callback given a WheelView and its value before and after a change.
 */
package com.dalsavia.games.singisking.meter;

public interface OnWheelChangedListener {

	public void onChanged(WheelView wheel, int oldValue, int newValue);

}
