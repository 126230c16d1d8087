/*
 * Sends searches and usage counts to the singles server over HTTP GET and turns each non-empty
 * line of the answer into a Single. The address comes from the system property singlecheck.server,
 * with a port on localhost as the default. Any failure, in the network or in a malformed line,
 * gives an empty list, never a partial one.
 */
package de.ixtenor.singlecheck;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import de.ixtenor.singlecheck.helper.Common;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Client of the singles server at the system property singlecheck.server. Each answered line is
 * one single: id;name;age;days since the last check.
 */
public class SingleDatabase {

	/**
	 * Sends the same query with limit=1; an empty answer gives null.
	 */
	public Single searchOneSingle(Context context, SearchParameters parameters) {
		List<Single> singles = search(context, parameters, "&limit=1");
		return singles.isEmpty() ? null : singles.get(0);
	}

	public List<Single> searchSingles(Context context, SearchParameters parameters) {
		return search(context, parameters, "");
	}

	/**
	 * Every exception is caught here, so a logging failure never reaches the caller.
	 */
	public void logUsage(String action, int count) {
		try {
			get("/log?action=" + URLEncoder.encode(action, "UTF-8") + "&count=" + count);
		}
		catch (Exception e) {
		}
	}

	private List<Single> search(Context context, SearchParameters p, String limit) {
		List<Single> singles = new ArrayList<Single>();
		try {
			// For female, 24 to 29, local, radius 1.5 and LAST_30_DAYS this gives
			// /search?gender=female&minAge=24&maxAge=29&local=true&radius=1.5&days=30; WHENEVER
			// sends days=2147483647.
			String query = "/search?gender=" + URLEncoder.encode(p.getGender(), "UTF-8") + "&minAge=" + p.getMinAge()
					+ "&maxAge=" + p.getMaxAge() + "&local=" + p.isLocalSearch() + "&radius=" + p.getRadius()
					+ "&days=" + p.getCreatedAtFilter().getDays() + limit;
			// The centre: the search's own, else the map point, else the device's location.
			LatLng center = p.getCenterOfSearch();
			if (center == null) {
				center = Common.getSelectedLatLng(context);
			}
			// With no centre and no device location, the query goes out without lat and lng.
			if (center != null) {
				query += "&lat=" + center.latitude + "&lng=" + center.longitude;
			}
			else {
				Location location = Common.getLocation(context);
				if (location != null) {
					query += "&lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
				}
			}
			for (String line : get(query)) {
				// A line such as "3;C;30;30" splits into id, name, age and days; the searched
				// gender is passed because the line carries none.
				singles.add(new Single(line.split(";"), p.getGender()));
			}
		}
		catch (Exception e) {
			// Lines parsed before the failure are dropped, so callers get all or nothing.
			singles.clear();
		}
		return singles;
	}

	private List<String> get(String pathAndQuery) throws Exception {
		URL url = new URL(System.getProperty("singlecheck.server", "http://localhost:8089") + pathAndQuery);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		// Five seconds each for connecting and for reading.
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		List<String> lines = new ArrayList<String>();
		// getInputStream throws on an error status, and search turns that into an empty list.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines, such as a trailing one, are skipped.
				if (!line.isEmpty()) {
					lines.add(line);
				}
			}
		}
		finally {
			connection.disconnect();
		}
		return lines;
	}
}
