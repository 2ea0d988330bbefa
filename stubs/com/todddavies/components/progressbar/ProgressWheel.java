// Stand-in for the ProgressWheel library view: a rim circle, a progress arc and centred text, with fixed default looks.
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {

	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private String text = "";
	/** Arc length in degrees, 0 to 360. */
	private int progress;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	/**
	 * Custom XML attributes are never read, so the looks stay these fixed defaults, unlike the
	 * library, which takes its bar, rim and text settings from the layout.
	 */
	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(6 * density);
		rimPaint.setColor(0xAADDDDDD);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(6 * density);
		barPaint.setColor(0xAA000000);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(20 * density);
		textPaint.setColor(0xFF000000);
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		postInvalidate();
	}

	public void setProgress(int degrees) {
		progress = degrees;
		postInvalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float inset = rimPaint.getStrokeWidth() / 2;
		bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
				getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		canvas.drawArc(bounds, -90, progress, false, barPaint);
		float y = bounds.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
		canvas.drawText(text, bounds.centerX(), y, textPaint);
	}
}
