// Stand-in for Google Play services' Polygon: the points and colours of a shape on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
	private List<LatLng> points;
	private final int fillColor;
	private final int strokeColor;
	private final float strokeWidth;

	public Polygon(PolygonOptions options) {
		points = new ArrayList<LatLng>(options.points);
		fillColor = options.fillColor;
		strokeColor = options.strokeColor;
		strokeWidth = options.strokeWidth;
	}

	/**
	 * Unlike Google Maps, nothing is redrawn here; the new points show only at the surface's next
	 * redraw.
	 */
	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getFillColor() {
		return fillColor;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}
}
