/*
 * Callback given a WheelView and the index of the clicked item.
 */
package com.dalsavia.games.singisking.meter;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int index);

}
