// Stand-in for Google Maps' GoogleMap (not the real SDK): keeps the markers and camera position it is given
// and the listener the app sets; nothing is drawn. getMarkers and clickMarker exist only in this stand-in,
// so tests can see the markers and tap one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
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
		cameraPosition = new CameraPosition(update.target != null ? update.target : cameraPosition.target,
				update.zoom != null ? update.zoom : cameraPosition.zoom);
	}

	public final void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public final CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public final Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker("m" + markerCount++, options, markers);
		markers.add(marker);
		return marker;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	// A tap on a marker: the listener runs, and unless it consumes the tap the camera centres on the marker.
	public boolean clickMarker(Marker marker) {
		boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
		if (!consumed) {
			cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
		}
		return consumed;
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}
}
