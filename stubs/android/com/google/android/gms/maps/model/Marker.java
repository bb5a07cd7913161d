// Stand-in for Google Maps' Marker (not the real SDK): a copy of the options it was added with, kept in its
// map's marker list until removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final String id;
	private final LatLng position;
	private final String title;
	private final List<Marker> markers;

	public Marker(String id, MarkerOptions options, List<Marker> markers) {
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.markers = markers;
	}

	public String getId() {
		return id;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void remove() {
		markers.remove(this);
	}
}
