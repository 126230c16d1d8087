/*
 * Checks the rules beneath the screens and alarms. These cover age wheel lookups, radius steps and
 * units, and relationship-status matching. They also cover the ages and texts of friends and
 * server singles, search-parameter equality and photo stepping. The last two tests check that the
 * suggestions filter leaves the friends filter alone and how a breakup run counts changes. Most
 * tests call the classes directly; the last two run against a local server or a temporary graph
 * directory.
 */
package de.ixtenor.singlecheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.RadioButton;

import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import de.ixtenor.singlecheck.notification.BreakupNotificationAlarm;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The rules that the screens and alarms rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A plain activity, used only as the context for display texts.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

	private void pref(String key, Object value) {
		// Stores the value by its runtime type; anything that is not an Integer or a Boolean is
		// cast to String, and commit writes synchronously.
		if (value instanceof Integer) prefs().edit().putInt(key, (Integer) value).commit();
		else if (value instanceof Boolean) prefs().edit().putBoolean(key, (Boolean) value).commit();
		else prefs().edit().putString(key, (String) value).commit();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE);
	}

	@Test
	public void ageSpan() {
		// getValueOf turns index 11 back into 38 on the true wheel and 41 on the false one, and
		// getIndexOf(13, 38, true) returns that same index 11.
		assertEquals(3, AgeSpan.getIndexOf(20, 0, true));
		assertEquals(11, AgeSpan.getIndexOf(13, 38, true));
		assertEquals(3, AgeSpan.getIndexOf(38, 20, true));
		assertEquals(11, AgeSpan.getIndexOf(41, 0, false));
		assertEquals(7, AgeSpan.getIndexOf(0, 29, false));
		assertEquals(5, AgeSpan.getIndexOf(13, 100, true));
		assertEquals(5, AgeSpan.getIndexOf(13, 100, false));
		assertEquals(38, AgeSpan.getValueOf(11, true));
		assertEquals(41, AgeSpan.getValueOf(11, false));
	}

	@Test
	public void radius() {
		// Progress 0 is Km20 and 12 is WorldWide; 13 and -1 fall back to Km200, the default
		// SingleCheckActivity also uses.
		assertEquals(Radius.Km20, Radius.getRadiusByProgress(0));
		assertEquals(Radius.WorldWide, Radius.getRadiusByProgress(12));
		assertEquals(Radius.Km200, Radius.getRadiusByProgress(13));
		assertEquals(Radius.Km200, Radius.getRadiusByProgress(-1));
		assertEquals(11, Radius.Km500.getPosition());
		// 1.10 maps to Km150, while 1.0 matches no radius and throws IllegalArgumentException.
		assertEquals(Radius.Km150, Radius.getRadiusByValue(1.10));
		try {
			Radius.getRadiusByValue(1.0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertFalse(Radius.WorldWide.isLocalSearch());
		assertTrue(Radius.Km500.isLocalSearch() && Radius.Km20.isLocalSearch());
		assertEquals("20 km", Radius.Km20.toString(app));
		// With miles set, 20 km reads "12 miles", while WorldWide still reads "worldwide".
		pref("IS_RADIUS_IN_MILES", true);
		assertEquals("12 miles", Radius.Km20.toString(app));
		assertEquals("worldwide", Radius.WorldWide.toString(app));
	}

	@Test
	public void relationshipStatus() {
		// Matching ignores case; divorced and open relationships count as single, and null never
		// does.
		assertTrue(RelationshipStatus.isSingle("sINGLE") && RelationshipStatus.isSingle("divorced"));
		assertTrue(RelationshipStatus.isSingle("In an Open Relationship"));
		assertFalse(RelationshipStatus.isSingle("Married") || RelationshipStatus.isSingle(null));
		assertTrue(RelationshipStatus.isUnknown("it's complicated") && RelationshipStatus.isUnknown(null));
		assertFalse(RelationshipStatus.isUnknown("Single") || RelationshipStatus.isUnknown("Engaged"));
		// Known statuses come back in display form; null and unrecognised ones such as "Dating"
		// read "Unknown".
		assertEquals("In a relationship", RelationshipStatus.getLocalizedRelationshipStatus(app, "IN A RELATIONSHIP"));
		assertEquals("Unknown", RelationshipStatus.getLocalizedRelationshipStatus(app, null));
		assertEquals("Unknown", RelationshipStatus.getLocalizedRelationshipStatus(app, "Dating"));
	}

	private Friend friend(String name, String birthday, String more) throws Exception {
		// Builds friend JSON with id 1, the name, the birthday only when one is given, and the
		// extra fields appended as they are.
		return new Friend(new JSONObject("{\"id\":\"1\",\"name\":\"" + name + "\"" + (birthday == null ? "" : ",\"birthday\":\"" + birthday + "\"") + more + "}"));
	}

	@Test
	public void friend() throws Exception {
		DateTimeFormatter f = DateTimeFormatter.ofPattern("MM/dd/yyyy");
		LocalDate born = LocalDate.now().minusYears(30);
		// Age counts whole years: born 30 years ago today gives 30, and a birthday that falls
		// tomorrow gives 29.
		assertEquals(30, friend("A", born.format(f), "").getAge());
		assertEquals(29, friend("A", born.plusDays(1).format(f), "").getAge());
		assertEquals(-1, friend("A", null, "").getAge());
		// A date in another format, like an ISO date, and a missing birthday both give -1, shown
		// as "unknown".
		assertEquals(-1, friend("A", "1990-06-15", "").getAge());
		assertEquals("unknown", friend("A", "x", "").getDisplayAge(activity));
		// A 20-character name shows in full with the age; a 21-character name is cut to 17
		// characters plus "...", and an unknown age adds nothing.
		assertEquals("Twenty Characters Ok (30)", friend("Twenty Characters Ok", born.format(f), "").toString());
		assertEquals("Twenty-one Charac...", friend("Twenty-one Characters", "x", "").toString());
		String loc = ",\"location\":{\"name\":\"Berlin\"}", home = ",\"hometown\":{\"name\":\"Hamburg\"}";
		// location wins over hometown, and without either the text is "unknown".
		assertEquals("Berlin", friend("A", null, home + loc).getDisplayFrom(activity, true));
		assertEquals("Hamburg", friend("A", null, home).getDisplayFrom(activity, true));
		assertEquals("unknown", friend("A", null, "").getDisplayFrom(activity, true));
	}

	@Test
	public void single() {
		// The fields are id, name, age and days since the last check; a non-numeric age and a
		// missing days field are accepted.
		Single noDays = new Single(new String[] {"1", "A", "x"}, "female");
		assertEquals("unknown", noDays.getDisplayAge(activity));
		assertEquals("today", noDays.getDisplayLastChecked(activity));
		Single s7 = new Single(new String[] {"2", "B", "30", "7"}, "female");
		Single s30 = new Single(new String[] {"3", "C", "30", "30"}, "female");
		Single s31 = new Single(new String[] {"4", "D", "30", "31"}, "female");
		// The age reads "see Facebook" until a span is saved, and then shows that span.
		assertEquals("see Facebook", s7.getDisplayAge(activity));
		pref("SELECTED_MIN_AGE", 24);
		pref("SELECTED_MAX_AGE", 29);
		assertEquals("24 - 29", s7.getDisplayAge(activity));
		// 7 days reads "this week", 30 "this month" and 31 "over a month ago".
		assertEquals("this week", s7.getDisplayLastChecked(activity));
		assertEquals("this month", s30.getDisplayLastChecked(activity));
		assertEquals("over a month ago", s31.getDisplayLastChecked(activity));
		List<Single> list = Arrays.asList(s31, noDays, s30, s7);
		Collections.sort(list);
		// Sorting puts the most recent check first, and the single without days comes ahead of 7.
		assertEquals(Arrays.asList(noDays, s7, s30, s31), list);
	}

	private static SearchParameters params(String g, int min, int max, boolean local, double r, LatLng c, SingleVerifiedTime t) {
		return new SearchParameters(g, min, max, local, r, c, t);
	}

	@Test
	public void searchParametersEquals() {
		SingleVerifiedTime week = SingleVerifiedTime.LAST_7_DAYS;
		SearchParameters p = params("female", 24, 29, true, 1.5, null, week);
		assertTrue(p.equals(params("female", 24, 29, true, 1.5, null, week)));
		// Each entry changes exactly one field, including the centre and the verified time, and
		// must not be equal to p.
		for (SearchParameters other : Arrays.asList(params("male", 24, 29, true, 1.5, null, week),
				params("female", 22, 29, true, 1.5, null, week), params("female", 24, 31, true, 1.5, null, week),
				params("female", 24, 29, false, 1.5, null, week), params("female", 24, 29, true, 2.1, null, week),
				params("female", 24, 29, true, 1.5, null, SingleVerifiedTime.TODAY),
				params("female", 24, 29, true, 1.5, new LatLng(52, 13), week), params("female", 24, 29, true, 1.5, null, null))) {
			assertFalse(p.equals(other));
		}
		SearchParameters centred = params("female", 24, 29, true, 1.5, new LatLng(52, 13), week);
		// A set centre differs from a null one in both directions, while equal centres compare
		// equal.
		assertFalse(centred.equals(p));
		assertTrue(centred.equals(params("female", 24, 29, true, 1.5, new LatLng(52, 13), week)));
	}

	@Test
	public void photosStepFromTheCoverThroughTheNearestTo320() throws Exception {
		Photos photos = new Photos(app, "100001", true);
		// the first step moves on from the cover p2: p3, p1 (wrap), p3 (wrap back), p2
		int[] colours = {0xfff57c00, 0xffd32f2f, 0xfff57c00, 0xff388e3c};
		boolean[] previous = {false, false, true, true};
		for (int i = 0; i < 4; i++) {
			photos.next(previous[i]);
			Bitmap picture = photos.getCurrentPicture();
			// Every step gives a picture 340 pixels high, and the pixel at (170, 170) tells which
			// picture it is.
			assertEquals(340, picture.getHeight());
			assertEquals("step " + i, colours[i], picture.getPixel(170, 170));
		}
	}

	@Test
	public void suggestionsFilterLeavesHiddenStatusAlone() throws Exception {
		HttpServer server = Support.startServer(File.createTempFile("usage", ".log"));
		try {
			// The wide span keeps the age check from hiding Anna Becker.
			pref("SELECTED_MIN_AGE", 14);
			pref("SELECTED_MAX_AGE", 99);
			SingleCheckActivity results = Support.search();
			Support.waitUntil(() -> Support.labels(results).toString().contains("Anna Becker"));
			// Switches to the server suggestions, whose Filter button opens
			// SuggestionsFilterDialog.
			results.findViewById(R.id.button_suggestions).performClick();
			Support.waitUntil(() -> !Support.labels(results).toString().contains("Loading"));
			results.findViewById(R.id.button_filter).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			((RadioButton) dialog.findViewById(R.id.radio_relationship)).setChecked(true);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Support.waitUntil(() -> !Support.labels(results).toString().contains("Loading"));
			// Back on friends, the list still shows singles: Anna Becker stays, and Greta Hoffmann
			// stays hidden.
			results.findViewById(R.id.button_friends).performClick();
			assertTrue(Support.labels(results).toString().contains("Anna Becker"));
			assertFalse(Support.labels(results).toString().contains("Greta Hoffmann"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void breakupAlarmCountsFirstSightingOnly() throws Exception {
		File graph = Files.createTempDirectory("graph").toFile();
		new File(graph, "me").mkdir();
		// 501 has no status, 502 the same status that is stored, and 503 a status with nothing
		// stored yet.
		Files.writeString(new File(graph, "me/friends").toPath(), "{\"data\":[{\"id\":\"501\",\"name\":\"No Status\"},"
				+ "{\"id\":\"502\",\"name\":\"Same Status\",\"relationship_status\":\"Married\"},"
				+ "{\"id\":\"503\",\"name\":\"First Seen\",\"relationship_status\":\"Single\"}]}");
		String sample = System.getProperty("singlecheck.graph");
		System.setProperty("singlecheck.graph", graph.toURI().toString());
		try {
			// All three ids are watched, and only 502 has a stored status.
			pref("BREAKUP_NOTIFICATION_LIST", "501,502,503");
			pref("502", "Married");
			// Sends the receiver's broadcast directly instead of firing an alarm.
			app.sendBroadcast(new Intent(app, BreakupNotificationAlarm.class));
			ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			// 503's notification id tells how many changes the run counted before it.
			Support.waitUntil(() -> notifications.getNotification(10001) != null);
			Notification first = notifications.getNotification(10001);
			assertEquals("First Seen changed the relationship status", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// Only 503 notifies, and its id 10001 shows that neither 501 nor 502 counted as a
			// change.
			assertEquals(1, notifications.size());
		} finally {
			System.setProperty("singlecheck.graph", sample);
		}
	}
}
