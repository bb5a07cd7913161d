// Stand-in for Google Maps' BitmapDescriptor (not the real SDK): a marker icon, which is not drawn here;
// getBitmap exists only in this stand-in, so tests can see how a marker is styled.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
