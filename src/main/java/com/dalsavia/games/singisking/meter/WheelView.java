package com.dalsavia.games.singisking.meter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The view the wheel listeners report on. Nothing shows one yet, so it is a plain View.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
