package com.dalsavia.games.singisking.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view the meter listeners report on. Nothing shows one yet, so it is a plain View.
 */
public class MeterView extends View {

	public MeterView(Context context) {
		super(context);
	}

	public MeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
