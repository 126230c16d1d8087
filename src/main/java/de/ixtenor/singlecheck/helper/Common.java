/*
 * Static helpers for the screens: reading the chosen search point from preferences, finding the
 * newest known device location, converting dp to pixels and checking for a Wi-Fi connection.
 */
package de.ixtenor.singlecheck.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.maps.model.LatLng;

public class Common {

	/**
	 * The point stored by SelectLocationActivity, or null when the search is around the device.
	 */
	public static LatLng getSelectedLatLng(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE);
		// Both coordinates are stored as strings; if either is missing the result is null, and a
		// malformed one makes parseDouble throw NumberFormatException.
		String latitude = prefs.getString("LOCAL_SEARCH_LATITUDE", null);
		String longitude = prefs.getString("LOCAL_SEARCH_LONGITUDE", null);
		if (latitude == null || longitude == null) {
			return null;
		}
		return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
	}

	/**
	 * The newest last known location of the enabled providers, or null.
	 */
	public static Location getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				// Keeps the fix with the latest timestamp; a provider with no fix is skipped.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// no location permission
		}
		// Whatever was found before a SecurityException is still returned.
		return best;
	}

	public static int transformDpiToPixel(int dp, Context context) {
		// 5 dp at density 1.5 is 7.5, which rounds to 8 pixels.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static boolean isConnectedWifi(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
