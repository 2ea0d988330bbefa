package com.dalsavia.games.singisking.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for profile pictures.
 */
public class CustomImages {

	private CustomImages() {
	}

	/**
	 * Returns a circular copy of the centre square of src, ringed by a px-wide border of color.
	 * Returns null for null.
	 */
	public static Bitmap getRoundedBitmap(Bitmap src, int px, int color) {
		if (src == null) {
			return null;
		}
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		float radius = size / 2f;

		BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		matrix.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		canvas.drawCircle(radius, radius, radius, paint);

		if (px > 0) {
			Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
			border.setStyle(Paint.Style.STROKE);
			border.setStrokeWidth(px);
			border.setColor(color);
			canvas.drawCircle(radius, radius, radius - px / 2f, border);
		}
		return output;
	}
}
