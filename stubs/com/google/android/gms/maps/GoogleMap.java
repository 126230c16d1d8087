// Stand-in for Google Play services' GoogleMap: keeps markers, polygons, camera and click listener for SupportMapFragment's plain surface.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polygon> polygons = new ArrayList<Polygon>();
	LatLng target = new LatLng(0, 0);
	float zoom = 2;
	OnMapClickListener clickListener;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	// There are no tiles and no traffic: the surface is always plain.
	public void setMapType(int type) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		return polygon;
	}

	public void moveCamera(CameraUpdate update) {
		target = update.target;
		zoom = update.zoom;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}
}
