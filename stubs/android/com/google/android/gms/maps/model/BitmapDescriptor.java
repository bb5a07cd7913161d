// Stand-in for Google Maps' BitmapDescriptor (not the real SDK): a marker icon, which is not drawn here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	BitmapDescriptor() {
	}
}
