package com.dalsavia.games.singisking.meter;

public interface OnMeterScrollListener {

	public void onScrollingStarted(MeterView meter);

	public void onScrollingFinished(MeterView meter);

}
