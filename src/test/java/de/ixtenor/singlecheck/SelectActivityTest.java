/*
 * Drives the search form in Robolectric. One test fills the form, presses search and reads the
 * extras of the intent for SingleCheckActivity. It then stops the activity and reads the same
 * choices back from the shared preferences. Another calls the menu callbacks by hand and checks
 * the titles, the saved alarm flag and the help intent. The last follows the radius button into
 * SelectLocationActivity, taps its map and hands results back, and the radius label then tells
 * whether a map point is stored.
 */
package de.ixtenor.singlecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * The search form, its menu, the map picker and the banner.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

	/**
	 * A launch as from the home screen; setup() runs create, start and resume, so views and
	 * listeners are ready before any click.
	 */
	private ActivityController<SelectActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(SelectActivity.class, launcher).setup();
	}

	/**
	 * The name and mode 0 (MODE_PRIVATE) must match what the activities write, or every read below
	 * falls back to its default and the assertion fails.
	 */
	private SharedPreferences prefs(Activity activity) {
		return activity.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", 0);
	}

	@Test
	public void searchStartsResultsWithTheChoicesAndSavesThem() throws Exception {
		ActivityController<SelectActivity> controller = launch();
		final SelectActivity activity = controller.get();
		LinearLayout main = (LinearLayout) activity.findViewById(R.id.Layout_main);
		assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
		assertEquals(5, ((WheelView) activity.findViewById(R.id.wheel_min)).getCurrentItem());

		activity.findViewById(R.id.radio_male).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_gender_male).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.image_gender_female).getVisibility());
		// left 34, right 31: the span is 31 to 34 whichever wheel holds the larger age
		((WheelView) activity.findViewById(R.id.wheel_min)).setCurrentItem(10);
		((WheelView) activity.findViewById(R.id.wheel_max)).setCurrentItem(8);
		((SeekBar) activity.findViewById(R.id.seekbar_locale_radius)).setProgress(Radius.Km40.getPosition());
		// Robolectric only records the started intent; getNextStartedActivity takes it off the
		// queue.
		activity.findViewById(R.id.button_search).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SingleCheckActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("male", intent.getStringExtra("SELECTED_GENDER"));
		assertEquals(31, intent.getIntExtra("SELECTED_MIN_AGE", 0));
		assertEquals(34, intent.getIntExtra("SELECTED_MAX_AGE", 0));
		assertTrue(intent.getBooleanExtra("IS_LOCAL_SEARCH", false));
		assertEquals(0.28, intent.getDoubleExtra("LOCAL_SEARCH_RADIUS", 0), 0);

		// Pause, state save and stop run in Android's order. The max age is polled for because the
		// write may land after stop returns, and the other keys are read only once it shows.
		controller.pause().saveInstanceState(new android.os.Bundle()).stop();
		Support.waitUntil(() -> prefs(activity).getInt("SELECTED_MAX_AGE", 0) == 34);
		assertEquals("male", prefs(activity).getString("SELECTED_GENDER", null));
		assertEquals(31, prefs(activity).getInt("SELECTED_MIN_AGE", 0));
		// The radius is saved as seek bar progress, and the default of -1 makes a missing key
		// fail.
		assertEquals(Radius.Km40.getPosition(), prefs(activity).getInt("SELECTED_SEARCH_RADIUS_AS_PROGRESS", -1));
	}

	@Test
	public void menuTogglesAlarmQualityDistanceAndOpensHelp() {
		SelectActivity activity = launch().get();
		// The fake menu needs onCreateOptionsMenu and then onPrepareOptionsMenu called by hand, as
		// no action bar builds it here.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.option_back).isVisible());
		MenuItem alarm = menu.findItem(R.id.option_alarm);
		assertEquals("New-single alarm: on", alarm.getTitle().toString());
		activity.onOptionsItemSelected(alarm);
		assertEquals("New-single alarm: off", alarm.getTitle().toString());
		// Reading with a default of true makes a missing key fail as well as a true one.
		assertFalse(prefs(activity).getBoolean("IS_SINGLE_ALERT_ON", true));

		MenuItem quality = menu.findItem(R.id.option_picture_quality);
		String[] cycle = {"Picture quality: low", "Picture quality: high", "Picture quality: auto"};
		// Each selection moves one step, so the order of the array is the cycle the activity must
		// follow.
		for (String title : cycle) {
			activity.onOptionsItemSelected(quality);
			assertEquals(title, quality.getTitle().toString());
		}

		Button radius = (Button) activity.findViewById(R.id.button_locale_radius);
		assertEquals("Around me 200 km ", radius.getText().toString());
		// Miles convert the label: 200 km is about 124.3 miles, shown as 124. Both labels keep
		// their trailing space.
		activity.onOptionsItemSelected(menu.findItem(R.id.option_distance));
		assertEquals("Around me 124 miles ", radius.getText().toString());
		assertEquals("Distance: miles", menu.findItem(R.id.option_distance).getTitle().toString());

		activity.onOptionsItemSelected(menu.findItem(R.id.option_help));
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://www.app-help.example/help/help.html#select", help.getDataString());
	}

	@Test
	public void mapPickerStoresTheTappedPointAndKeepsMapMode() throws Exception {
		final SelectActivity activity = launch().get();
		Button radius = (Button) activity.findViewById(R.id.button_locale_radius);
		radius.performClick();
		// Polled for, since the start of the map picker may come from posted work.
		Support.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SelectLocationActivity.class.getName(), intent.getComponent().getClassName());

		// no point stored: closing the map leaves map mode
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("Around me 200 km ", radius.getText().toString());

		// Robolectric runs no started activity, so the map screen is built here from the captured
		// intent.
		radius.performClick();
		SelectLocationActivity map = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
		View surface = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getView();
		// nothing stored and no device location: the default point at zoom 2, 360 / 1024 degrees a pixel
		float x = surface.getWidth() / 2f + 10, y = surface.getHeight() / 2f + 20;
		long now = SystemClock.uptimeMillis();
		// A down and an up at one place and time make a tap. Trace: 10 px right and 20 px down of
		// centre, at 360 / 1024 = 0.3515625 degrees a pixel, give longitude 8.41 + 3.515625 and
		// latitude 50.70 - 7.03125, because screen y grows southward.
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		map.findViewById(R.id.button_set_location).performClick();
		assertTrue(map.isFinishing());
		// The coordinates are stored as strings, hence the parsing, and the 1e-9 tolerance allows
		// only rounding error.
		assertEquals(50.70 - 20 * 360 / 1024.0, Double.parseDouble(prefs(map).getString("LOCAL_SEARCH_LATITUDE", null)), 1e-9);
		assertEquals(8.41 + 10 * 360 / 1024.0, Double.parseDouble(prefs(map).getString("LOCAL_SEARCH_LONGITUDE", null)), 1e-9);

		// The same cancel result now switches the label, so the label follows whether a point is
		// stored, not the result code.
		shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
		assertEquals("Around the map point 200 km ", radius.getText().toString());
	}
}
