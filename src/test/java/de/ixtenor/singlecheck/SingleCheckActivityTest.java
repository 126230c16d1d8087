/*
 * Checks the results screen, reached each time through Support.search, which presses search on a
 * fresh form. The friends tests wait for the list to leave its loading state, then compare its
 * labels and drive the Set and Cancel buttons of the filter dialog. The suggestions test starts
 * the local singles server and stores a map point before the screen is built. The last test opens
 * a profile dialog, pages through its pictures and follows its visit button.
 */
package de.ixtenor.singlecheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SingleCheckActivityTest {

	/**
	 * Expected labels put the age in brackets, worked out from the birth date when the test runs,
	 * so they stay right as years pass. Clara's name is cut short to end in three dots.
	 */
	private static final String ANNA = "Anna Becker (" + age(2000, 6, 15) + ")";
	private static final String CLARA = "Clara-Sophie Diet... (" + age(1999, 5, 20) + ")";

	@Test
	public void friendsResultsListMatchingFriendsAlphabetically() throws Exception {
		SingleCheckActivity a = search();
		assertEquals(Arrays.asList(ANNA, CLARA), Support.labels(a));
		assertFalse(a.findViewById(R.id.button_page_next).isEnabled());
		Menu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.option_back).isVisible());
		a.onOptionsItemSelected(menu.findItem(R.id.option_back));
		assertTrue(a.isFinishing());
	}

	@Test
	public void friendsFilterSetReloadsAndCancelKeeps() throws Exception {
		SingleCheckActivity a = search();
		AlertDialog d = filter(a);
		assertEquals(View.GONE, d.findViewById(R.id.checkBox_local_search).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.group_single_verified).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.text_filter_single_verified).getVisibility());
		// Ticking add-unknown-age and pressing Set reloads the list and adds Hanna, whose label
		// has no age, after the friends with an age.
		d.findViewById(R.id.checkBox_add_unknown_age).performClick();
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(ANNA, CLARA, "Hanna Iversen"), Support.labels(a));
		d = filter(a);
		// Picking the unknown status replaces the list with Emma alone rather than adding to it.
		d.findViewById(R.id.radio_unknown).performClick();
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("Emma Fischer (" + age(2001, 7, 10) + ")"), Support.labels(a));
		d = filter(a);
		d.findViewById(R.id.radio_single).performClick();
		d.findViewById(R.id.checkBox_add_unknown_age).performClick();
		// Changes followed by Cancel must leave the list as it was.
		press(d, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("Emma Fischer (" + age(2001, 7, 10) + ")"), Support.labels(a));
	}

	@Test
	public void suggestionsListServerSingles() throws Exception {
		// The usage log goes under target. The finally stops the server at once, even when an
		// assertion fails.
		HttpServer server = Support.startServer(new File("target/usage-results.log"));
		try {
			// a map point near Frankfurt: Anna and Lena lie within 200 km, Laura (Munich) not
			RuntimeEnvironment.getApplication().getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", 0).edit()
					.putString("LOCAL_SEARCH_LATITUDE", "50.1").putString("LOCAL_SEARCH_LONGITUDE", "8.6").commit();
			// commit writes synchronously, so the point is stored before search builds the screen.
			SingleCheckActivity a = search();
			a.findViewById(R.id.button_suggestions).performClick();
			// The list shows the loading text while the server answers, so that text is waited out
			// again.
			waitLoaded(a);
			assertEquals(Arrays.asList("Anna", "Lena"), Support.labels(a));
			AlertDialog d = filter(a);
			assertEquals(View.GONE, d.findViewById(R.id.group_relationship_status).getVisibility());
			// This click turns local search off: it was on, since Set now adds Laura, who lies
			// outside the 200 km, at the end.
			d.findViewById(R.id.checkBox_local_search).performClick();
			press(d, DialogInterface.BUTTON_POSITIVE);
			waitLoaded(a);
			assertEquals(Arrays.asList("Anna", "Lena", "Laura"), Support.labels(a));
			// Set without "whenever" ticked keeps the verified time
			assertFalse(((RadioButton) filter(a).findViewById(R.id.radio_whenever)).isChecked());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void profileDialogShowsTextsPagesPicturesAndVisits() throws Exception {
		SingleCheckActivity a = search();
		// Rows are found by their label, and the click goes to the label's parent row.
		for (TextView t : Support.texts(a)) {
			if (t.getText().toString().equals(ANNA)) {
				((View) t.getParent()).performClick();
			}
		}
		// ProgressDialog extends AlertDialog, so the loading dialog has to be excluded explicitly,
		// and the wait also lasts until a picture is set.
		Support.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && picture(ShadowAlertDialog.getLatestAlertDialog()) != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Name: Anna Becker", text(d, R.id.text_popup_name));
		assertEquals("Age: " + age(2000, 6, 15), text(d, R.id.text_popup_line2));
		assertEquals("From: Berlin, Germany", text(d, R.id.text_popup_line3));
		Drawable first = picture(d);
		// Next must show another bitmap, and previous must return the very same Bitmap object, so
		// the first picture is kept rather than loaded again.
		d.findViewById(R.id.button_next).performClick();
		Support.waitUntil(() -> picture(d) != first);
		assertNotSame(((BitmapDrawable) first).getBitmap(), ((BitmapDrawable) picture(d)).getBitmap());
		d.findViewById(R.id.button_previous).performClick();
		Support.waitUntil(() -> ((BitmapDrawable) picture(d)).getBitmap() == ((BitmapDrawable) first).getBitmap());
		press(d, DialogInterface.BUTTON_POSITIVE);
		Intent visit = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visit.getAction());
		assertEquals("http://m.facebook.com/profile.php?id=100001", visit.getDataString());
	}

	/**
	 * Returns only once the first list has finished loading.
	 */
	private static SingleCheckActivity search() throws Exception {
		SingleCheckActivity a = Support.search();
		waitLoaded(a);
		return a;
	}

	/**
	 * Loaded means that no list label equals the loading text, which also holds for an empty list.
	 */
	private static void waitLoaded(SingleCheckActivity a) throws Exception {
		Support.waitUntil(() -> !Support.labels(a).contains(a.getString(R.string.text_loading)));
	}

	/**
	 * The dialog this click opens becomes the latest one that Robolectric tracks.
	 */
	private static AlertDialog filter(SingleCheckActivity a) {
		a.findViewById(R.id.button_filter).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling the main looper runs the work the button posted, such as a reload, before the next
	 * check.
	 */
	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Drawable picture(AlertDialog d) {
		return ((ImageView) d.findViewById(R.id.image_profile)).getDrawable();
	}

	private static String text(AlertDialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/**
	 * Full years between the birth date and today, so a birthday that falls tomorrow still counts
	 * one year less.
	 */
	private static int age(int year, int month, int day) {
		return Period.between(LocalDate.of(year, month, day), LocalDate.now()).getYears();
	}
}
