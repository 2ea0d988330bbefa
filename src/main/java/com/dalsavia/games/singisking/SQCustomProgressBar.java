package com.dalsavia.games.singisking;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar for XP and album mastery stars. The track is the view's background (a dark
 * colour unless the layout sets one); the fill covers progress/max of the width, inset by the
 * drawable padding; a top drawable, once set, covers the whole bar (a mastered star).
 */
public class SQCustomProgressBar extends View {

	private static final int TRACK_COLOR = 0xFF333333;
	private static final int FILL_COLOR = 0xFFFFC000;

	private int progress;
	private int max = 100;
	private int padLeft, padTop, padRight, padBottom;
	private String text;
	private Drawable topDrawable;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SQCustomProgressBar(Context context) {
		this(context, null);
	}

	public SQCustomProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SQCustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (getBackground() == null) {
			setBackgroundColor(TRACK_COLOR);
		}
		fillPaint.setColor(FILL_COLOR);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	/**
	 * Values below 1 show an empty bar.
	 */
	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	/**
	 * Insets of the fill inside the track, in pixels.
	 */
	public void setDrawablePadding(int left, int top, int right, int bottom) {
		padLeft = left;
		padTop = top;
		padRight = right;
		padBottom = bottom;
		invalidate();
	}

	/**
	 * Text centred on the bar. The activity is not needed and may be null.
	 */
	public void setText(String text, Activity activity) {
		this.text = text;
		invalidate();
	}

	/**
	 * 0 takes the drawable away again.
	 */
	public void setTopTrackDawable(int drawableRes) {
		topDrawable = drawableRes == 0 ? null : getResources().getDrawable(drawableRes);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		float fraction = max > 0 ? Math.max(0f, Math.min(1f, (float) progress / max)) : 0f;
		float fillWidth = (width - padLeft - padRight) * fraction;
		if (fillWidth > 0) {
			canvas.drawRect(padLeft, padTop, padLeft + fillWidth, height - padBottom, fillPaint);
		}
		if (topDrawable != null) {
			topDrawable.setBounds(0, 0, width, height);
			topDrawable.draw(canvas);
		}
		if (text != null && text.length() > 0) {
			textPaint.setTextSize(height * 0.6f);
			float y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
			canvas.drawText(text, width / 2f, y, textPaint);
		}
	}
}
