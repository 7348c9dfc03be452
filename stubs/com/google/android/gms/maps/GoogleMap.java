// Stand-in for Google Maps' GoogleMap (not served): draws nothing, keeps what the app puts on the map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraPosition camera;
	public boolean myLocationEnabled;

	public final void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * Returns nothing here, while Maps returns the added Marker.
	 */
	public final void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public final void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/**
	 * Sets the camera at once, while Maps animates toward it.
	 */
	public final void animateCamera(CameraPosition update) {
		camera = update;
	}
}
