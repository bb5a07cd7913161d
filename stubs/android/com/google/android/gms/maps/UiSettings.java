// Stand-in for Google Maps' UiSettings (not the real SDK): map controls are not drawn here.
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
