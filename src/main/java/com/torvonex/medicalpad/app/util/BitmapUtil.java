/*
 * Makes round images from bitmaps and drawables. The centre square is cut out, scaled to the
 * requested diameter and masked by a circle. A drawable that is not backed by a bitmap is first
 * drawn into one at its intrinsic size.
 */
package com.torvonex.medicalpad.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

	public static Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/** The bitmap's centre square, scaled to 2 * radius and cut to a circle. */
	public static Bitmap getCroppedRoundBitmap(Bitmap bitmap, int radius) {
		// A 200x100 bitmap gives side 100, left 50 and top 0, which is the middle 100x100 square.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		int diameter = radius * 2;
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The circle is drawn first; with SRC_IN, the bitmap then keeps only the pixels inside the
		// circle's opaque area.
		canvas.drawCircle(radius, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, diameter, diameter), paint);
		return output;
	}

	/** The drawable drawn round as by getCroppedRoundBitmap; null stays null. */
	public static Drawable getCroppedRoundDrawable(Drawable drawable, int radius) {
		if (drawable == null) {
			return null;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// At least 1 pixel, because a drawable with no intrinsic size reports -1 and
			// createBitmap rejects sizes below 1.
			int w = Math.max(drawable.getIntrinsicWidth(), 1);
			int h = Math.max(drawable.getIntrinsicHeight(), 1);
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		return new BitmapDrawable(getCroppedRoundBitmap(bitmap, radius));
	}
}
