// Stand-in for Google Maps' MarkerOptions (not the real SDK).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		// Icons are not drawn here.
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		// Markers are never dragged here.
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}
}
