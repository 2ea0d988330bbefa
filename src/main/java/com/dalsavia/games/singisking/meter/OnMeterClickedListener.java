package com.dalsavia.games.singisking.meter;

public interface OnMeterClickedListener {

	void onItemClicked(MeterView meterView, int index);

}
