/*
 * A custom View with the context and XML-attribute constructors, so it can be built in code or
 * inflated from a layout. Its onDraw calls the base draw and then computes a rectangle inset from
 * the clip bounds by 30 on the left and right, 44 at the top and 21 at the bottom.
 */
package com.dalsavia.games.singisking.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

@SuppressLint("DrawAllocation")
public class albumPanel extends View
{
	
	public albumPanel(Context context)
	{
		super(context);
	}

	
	public albumPanel(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
		
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas)
	{

		super.onDraw(canvas);
		Paint paint = new Paint();
	
		Rect artWorkPos = new Rect();
	
	
		artWorkPos.left = canvas.getClipBounds().left + 30;
		artWorkPos.top = canvas.getClipBounds().top +44;
		artWorkPos.bottom = canvas.getClipBounds().bottom - 21;
		artWorkPos.right = canvas.getClipBounds().right - 30;
		

	}

	
}
