package com.dalsavia.games.singisking.meter;

public interface OnMeterChangedListener {

	public void onChanged(MeterView meter, int oldValue, int newValue);

}
