// Stand-in for Google Maps' CameraPosition (not served): where the camera looks, and how close.
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public LatLng target;
	public float zoom;

	public static final class Builder {
		private final CameraPosition position = new CameraPosition();

		public Builder target(LatLng target) {
			position.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			position.zoom = zoom;
			return this;
		}

		public CameraPosition build() {
			// Returns the same mutable object on every call, unlike Maps.
			return position;
		}
	}
}
