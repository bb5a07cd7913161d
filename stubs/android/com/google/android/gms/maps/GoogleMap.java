// Stand-in for Google Maps' GoogleMap (not the real SDK): keeps the markers it is given and the listener the
// app sets; nothing is drawn and the camera is not kept. getMarkers and clickMarker exist only in this
// stand-in, so the start and the tests can list the markers and tap one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private OnMarkerClickListener onMarkerClickListener;
	private int markerCount;

	GoogleMap() {
	}

	public final void clear() {
		markers.clear();
	}

	public final UiSettings getUiSettings() {
		return uiSettings;
	}

	public final void setMyLocationEnabled(boolean enabled) {
		// The my-location layer is not drawn here.
	}

	public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public final void moveCamera(CameraUpdate update) {
	}

	public final void animateCamera(CameraUpdate update) {
	}

	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		// onFinish runs at once, before this returns; Google Maps calls it when the animation
		// ends.
		if (callback != null) {
			callback.onFinish();
		}
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markerCount++, options, markers);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	// A tap on a marker: the listener the app set runs.
	public boolean clickMarker(Marker marker) {
		return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
