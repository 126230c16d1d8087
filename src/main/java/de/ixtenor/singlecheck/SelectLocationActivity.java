/*
 * Shows a map where the user places a draggable marker as the centre of a local search, with a
 * square of plus or minus radius around it as a preview of the area. The marker starts at the
 * saved location, or else the device location, or else a fixed default. Each map click moves both
 * the marker and the square. The set-location button stores the marker's coordinates as strings in
 * SINGLE_SEARCHER_INFO_FILE and finishes, which returns control to the caller that started this
 * screen for a result. onResume offers the Play Services error dialog when the services are
 * unavailable for a recoverable reason.
 */
package de.ixtenor.singlecheck;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import de.ixtenor.singlecheck.helper.Common;

import java.util.ArrayList;
import java.util.List;

public class SelectLocationActivity extends TemplateActivity
{
	/**
	 * Fallback centre used when there is neither a saved location nor a device location. Its
	 * equality check in onCreate also picks the zoom level.
	 */
	private static final LatLng DEFAULT_POSITION = new LatLng(50.70, 8.41);
	private static final int ZOOM_KNOWN_LOCATION = 6;
	private static final int ZOOM_MIN = 2;
	
	/**
	 * Static, so every instance of this activity shares it. onCreate resets it to false.
	 */
	private static boolean isDestroyed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		isDestroyed = false;
		setContentView(R.layout.location);
		
		boolean isMaleSearched = "male".equals(getIntent().getStringExtra("SELECTED_GENDER"));
		
		// insert ad
		insertAdvertisment((LinearLayout) findViewById(R.id.Layout_location), !isMaleSearched, getIntent().getIntExtra("SELECTED_MAX_AGE", 30));
		
		// The radius is added to and subtracted from latitude and longitude directly, so it works
		// in degrees here. It is the 200 km radius when the extra is missing.
		final double radius = getIntent().getDoubleExtra("LOCAL_SEARCH_RADIUS", Radius.Km200.getRadius());
		
		// Get a handle to the Map Fragment
		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// When the map is null, no marker or listeners are set up, and the set-location button
		// does nothing.
		if (map != null) 
		{
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.setTrafficEnabled(false);
			
			final LatLng searchLatLng = getInitialMarkerPosition();
			// zoom to nearby location by default
			int zoom = ZOOM_MIN;
			// Only the exact default position keeps the world-level zoom 2. Any saved or device
			// location zooms to 6.
			if (!DEFAULT_POSITION.equals(searchLatLng))
			{
				zoom = ZOOM_KNOWN_LOCATION;
			}
			
			MarkerOptions options = new MarkerOptions().title(getString(R.string.map_marker)).position(searchLatLng).draggable(true);
			final Marker marker = map.addMarker(options);
			PolygonOptions polygon = new PolygonOptions().addAll(createRectPoints(searchLatLng, radius))
					.fillColor(getResources().getColor(R.color.transparent_low))
					.strokeColor(getResources().getColor(R.color.blue_facebook)).strokeWidth(8);
			final Polygon area = map.addPolygon(polygon);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(searchLatLng, zoom));
			
			map.setOnMapClickListener(new GoogleMap.OnMapClickListener()
			{
				public void onMapClick(LatLng position)
				{
					// place marker at any place click
					marker.setPosition(position);
					// adjust area
					area.setPoints(createRectPoints(position, radius));
				}
			});
			
			findViewById(R.id.button_set_location).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// Reads the marker's current position, wherever a click or a drag has left it.
					LatLng position = marker.getPosition();
					
					SharedPreferences.Editor editor = getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).edit();
			        editor.putString("LOCAL_SEARCH_LONGITUDE", position.longitude + "");
			        editor.putString("LOCAL_SEARCH_LATITUDE", position.latitude + "");
			        editor.commit();
			        // After finishing, SelectActivity.onActivityResult receives request code 30000
			        // and finds the stored location.
			        finish();
					overridePendingTransition(R.anim.slide_right, R.anim.slide_right);
				}
			});
		}
	}
	
	/**
	 * Builds the four corners of a square in degrees, going around so the polygon outline does not
	 * cross itself. For the point 50.70, 8.41 and a radius of 1.0, the corners are 49.70/7.41,
	 * 49.70/9.41, 51.70/9.41 and 51.70/7.41.
	 */
	private List<LatLng> createRectPoints(LatLng point, double radius)
	{
		List<LatLng> points = new ArrayList<LatLng>(4);
		points.add(new LatLng(point.latitude-radius, point.longitude-radius));
		points.add(new LatLng(point.latitude-radius, point.longitude+radius));
		points.add(new LatLng(point.latitude+radius, point.longitude+radius));
		points.add(new LatLng(point.latitude+radius, point.longitude-radius));
		return points;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();

		// Checked on every resume, so returning to the screen checks availability again.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// Showing status
		if (status != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(status))
		{
			// Google Play Services are not available
			// Getting the error dialog from Google Play Services
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, this, 0, new DialogInterface.OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog) 
				{
					// Canceling the dialog closes the map screen without storing a location.
					finish();
				}
			});
			errorDialog.show();
		}
	}
	
	/**
	 * Precedence is the saved location first, then the device location from Common.getLocation,
	 * then DEFAULT_POSITION.
	 */
	private LatLng getInitialMarkerPosition()
	{
		LatLng position = Common.getSelectedLatLng(this);
		if (position == null)
		{
			Location location = Common.getLocation(this);
			if (location != null)
			{
				position = new LatLng(location.getLatitude(), location.getLongitude());
			}
			else
			{
				position = DEFAULT_POSITION;
			}
		}
		return position;
	}

	@Override
	protected boolean isActivityDestroyed() 
	{
		return isDestroyed;
	}

	@Override
	protected void setActivityDestroyed(boolean isDestroyed) 
	{
		SelectLocationActivity.isDestroyed = isDestroyed;
	}
}
