// Stand-in for Google Play services' MarkerOptions: chained settings for a new marker.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;

	// Title and dragging are not shown by the plain map surface.
	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
