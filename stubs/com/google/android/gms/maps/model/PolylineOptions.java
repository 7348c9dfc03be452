// Stand-in for Google Maps' PolylineOptions (not served): a line's points and look.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
	public final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Width and color default to 0 here, while Maps defaults to width 10 and black.
	 */
	public float width;
	public int color;
	public boolean geodesic;

	public PolylineOptions add(LatLng... points) {
		this.points.addAll(Arrays.asList(points));
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}
}
