// Stand-in for Google Play services' SupportMapFragment: a plain surface without tiles that draws the markers and polygons and reports taps.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	/**
	 * Always returns this one map, even before the view exists, whereas Google Play services'
	 * getMap could return null until the map was ready.
	 */
	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new Surface(inflater.getContext(), map);
	}

	// Linear projection: the view centre is the camera target, 360 / (256 * 2^zoom) degrees per
	// pixel, x to the right adds longitude, y downward subtracts latitude.
	private static class Surface extends View {
		private final GoogleMap map;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final int slop;
		private float downX = Float.NaN, downY;

		Surface(Context context, GoogleMap map) {
			super(context);
			this.map = map;
			slop = ViewConfiguration.get(context).getScaledTouchSlop();
			setBackgroundColor(0xFFEDEAE2);
		}

		private double degreesPerPixel() {
			return 360 / (256 * Math.pow(2, map.zoom));
		}

		private float x(LatLng p) {
			return (float) (getWidth() / 2f + (p.longitude - map.target.longitude) / degreesPerPixel());
		}

		/**
		 * Latitude scales linearly here, unlike the Web Mercator projection of Google Maps, so
		 * shapes far from the equator are drawn at other places.
		 */
		private float y(LatLng p) {
			return (float) (getHeight() / 2f - (p.latitude - map.target.latitude) / degreesPerPixel());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Polygon polygon : map.polygons) {
				List<LatLng> points = polygon.getPoints();
				Path path = new Path();
				for (int i = 0; i < points.size(); i++) {
					if (i == 0) {
						path.moveTo(x(points.get(i)), y(points.get(i)));
					} else {
						path.lineTo(x(points.get(i)), y(points.get(i)));
					}
				}
				path.close();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(polygon.getFillColor());
				canvas.drawPath(path, paint);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(polygon.getStrokeColor());
				paint.setStrokeWidth(polygon.getStrokeWidth());
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.RED);
			for (Marker marker : map.markers) {
				canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), 8 * getResources().getDisplayMetrics().density, paint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A tap lifts near where it went down; an up without a down also counts (NaN).
				if (!(Math.hypot(event.getX() - downX, event.getY() - downY) > slop) && map.clickListener != null) {
					double d = degreesPerPixel();
					map.clickListener.onMapClick(new LatLng(map.target.latitude - (event.getY() - getHeight() / 2f) * d,
							map.target.longitude + (event.getX() - getWidth() / 2f) * d));
					invalidate();
				}
				downX = Float.NaN;
			}
			// Taps are reported, but unlike Google Maps, drags and pinches never pan or zoom the
			// view.
			return true;
		}
	}
}
