package com.drarofen.android.sharedlib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmap helpers of the shared library.
 */
public class ImageUtil {

	/**
	 * Crops the centre square of the bitmap, scales it to a circle of the given radius and leaves
	 * the outside transparent.
	 * 
	 * @param bitmap
	 * @param radius
	 * @return bitmap of size 2 * radius
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap, int radius) {
		// At least 1 pixel, since createBitmap refuses a zero size. A radius of 0 or less gives a
		// 1x1 bitmap.
		int diameter = Math.max(1, radius * 2);
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// For example, 400x300 gives side 300, left 50 and top 0.
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;

		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		// Starts fully transparent, so the corners outside the circle stay clear.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn. Drawing the circle first is
		// required.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side),
				new Rect(0, 0, diameter, diameter), paint);
		return output;
	}

	/**
	 * Decodes an image file, sampled down by a power of two so that it stays at least
	 * reqWidth x reqHeight.
	 * 
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return the bitmap, or null when the file can't be decoded
	 */
	public static Bitmap decodeSampledBitmapFromResource(String filePath, int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		int inSampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// Stops before either side would fall below the request. For example, 4000x3000 for
			// 500x500 ends at 4, giving 1000x750.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		// Decode bitmap with inSampleSize set
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
