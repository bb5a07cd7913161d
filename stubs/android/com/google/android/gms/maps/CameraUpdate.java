// Stand-in for Google Maps' CameraUpdate (not the real SDK): the camera is not kept here.
package com.google.android.gms.maps;

public final class CameraUpdate {

	CameraUpdate() {
	}
}
