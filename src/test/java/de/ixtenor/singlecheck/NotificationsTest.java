/*
 * Drives both alarm paths end to end under Robolectric. The first path is the breakup watch:
 * checking the box in a profile dialog, a status change, the notification and the dialog it opens.
 * The second is the chain of new-single alarms that a search schedules. Each test runs against a
 * fresh local singles server that writes its usage log to a temporary file. Alarms and
 * notifications are inspected through Robolectric's shadows.
 */
package de.ixtenor.singlecheck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.ViewGroup;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;

import de.ixtenor.singlecheck.notification.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Year;
import java.util.List;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The app's preferences file, the same one SinglesTableManager and Common use.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", 0);
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private final ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private HttpServer server;
	private File log;

	@Before
	public void start() throws Exception {
		log = tmp.newFile();
		// The server writes usage lines to log, so tests can check entries such as "breakup 1".
		server = Support.startServer(log);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private AlertDialog shownDialog() throws Exception {
		// Waits until the newest dialog is showing and contains the name field.
		Support.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text_popup_name) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the notification: starts what its content intent starts. */
	private AlertDialog tap(Notification n) throws Exception {
		// Starts SelectActivity with the notification's saved intent, as a tap would.
		Robolectric.buildActivity(SelectActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		return shownDialog();
	}

	/** Waits until the receiver's last broadcast, kept open with goAsync, has been finished. */
	private void waitUntilFinished(Class<?> receiver) throws Exception {
		ShadowBroadcastReceiver r = shadowOf(shadowOf(app).getRegisteredReceivers().stream()
				.filter(w -> receiver.isInstance(w.broadcastReceiver)).findFirst().get().broadcastReceiver);
		// The receiver must have called goAsync, or there is no pending result to wait for.
		assertTrue(r.wentAsync());
		// The future completes when the receiver finishes its pending result.
		Support.waitUntil(() -> shadowOf(r.getOriginalPendingResult()).getFuture().isDone());
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private void friends(String status) throws Exception {
		// The graph address points at tmp, so this file is the friends answer.
		File f = new File(tmp.getRoot(), "me/friends");
		f.getParentFile().mkdirs();
		// Born on 1 January of the year 26 years back, so the age is 26 on every day of the year.
		Files.writeString(f.toPath(), "{\"data\":[{\"id\":\"100001\",\"name\":\"Anna Becker\",\"gender\":\"female\",\"birthday\":\"01/01/"
				+ (Year.now().getValue() - 26) + "\",\"relationship_status\":\"" + status + "\"}]}");
	}

	@Test
	public void breakupWatch() throws Exception {
		String graph = System.getProperty("singlecheck.graph");
		Photos.resetCache(false); // Photos reads the graph address once: keep it the sample one
		System.setProperty("singlecheck.graph", tmp.getRoot().toURI().toString());
		try {
			friends("Single");
			ViewGroup list = Support.search().findViewById(R.id.Layout_results);
			Support.waitUntil(() -> list.getChildAt(0) instanceof LinearLayout);
			((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
			// The dialog is the profile of the first entry on the first result row.
			CheckBox box = shownDialog().findViewById(R.id.checkBox_breakup_notification);
			box.performClick();
			// Only this id is on the list, and the status stored is the one at the moment of
			// checking.
			assertEquals("100001", prefs.getString("BREAKUP_NOTIFICATION_LIST", null));
			assertEquals("Single", prefs.getString("100001", null));
			ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
			assertEquals(BreakupNotificationAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
			// Whole hours until the alarm, truncated, so it must fall between 11 and 35.
			long hours = (alarm.triggerAtTime - System.currentTimeMillis()) / 3600000;
			assertTrue(hours >= 11 && hours < 36);

			friends("Married");
			// The graph now answers Married, so this run sees one change.
			alarms.fireAlarm(alarm);
			// 16 alarms: the 15 of the new-single chain plus the breakup alarm scheduled again.
			Support.waitUntil(() -> notes.size() == 1 && alarms.getScheduledAlarms().size() == 16);
			waitUntilFinished(BreakupNotificationAlarm.class);
			assertEquals("breakup 1\n", Files.readString(log.toPath()));
			assertEquals("Married", prefs.getString("100001", null));
			// 10001 is the notification id of the first change in a run.
			Notification n = notes.getNotification(10001);
			assertEquals("Anna Becker changed the relationship status", shadowOf(n).getContentText());
			AlertDialog shown = tap(n);
			assertEquals("Name: Anna Becker", text(shown, R.id.text_popup_name));
			assertEquals("Old status: Single", text(shown, R.id.text_popup_line2));
			assertEquals("New status: Married", text(shown, R.id.text_popup_line3));
			// No notification remains once its dialog has opened.
			assertEquals(0, notes.size());

			// unchanged status: no notification, but logged and scheduled again
			alarms.fireAlarm(alarms.peekNextScheduledAlarm());
			Support.waitUntil(() -> alarms.getScheduledAlarms().size() == 16);
			assertEquals("breakup 1\nbreakup 0\n", Files.readString(log.toPath()));

			// Unchecking removes the id from the list and drops its stored status.
			box.performClick();
			assertEquals("", prefs.getString("BREAKUP_NOTIFICATION_LIST", null));
			assertFalse(prefs.contains("100001"));
		} finally {
			System.setProperty("singlecheck.graph", graph);
		}
	}

	@Test
	public void newSingleNotifications() throws Exception {
		SingleCheckActivity results = Support.search();
		List<ScheduledAlarm> list = alarms.getScheduledAlarms();
		// After sorting into natural order the ids run from 1 to 15.
		list.sort(null);
		assertEquals(15, list.size());
		for (int i = 0; i < 15; i++) {
			Intent intent = shadowOf(list.get(i).operation).getSavedIntent();
			assertEquals(SingleNotificationAlarmChain.class.getName(), intent.getComponent().getClassName());
			assertEquals(i + 1, intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0));
		}
		// The extra minute absorbs the time since scheduling: a trigger a few milliseconds short
		// of 45 days still divides to 45.
		assertEquals(45, (list.get(14).triggerAtTime - System.currentTimeMillis() + 60000) / 86400000);

		// The dialog's age line comes from these saved values, as RulesTest.single also shows.
		prefs.edit().putString("SELECTED_GENDER", "male").putInt("SELECTED_MIN_AGE", 28).putInt("SELECTED_MAX_AGE", 33).commit();
		results.onOptionsItemSelected(new RoboMenuItem(R.id.option_alarm));
		alarms.fireAlarm(list.get(0));
		ShadowLooper.idleMainLooper();
		results.onOptionsItemSelected(new RoboMenuItem(R.id.option_alarm));
		alarms.fireAlarm(list.get(1));
		Support.waitUntil(() -> notes.getNotification(2) != null);
		waitUntilFinished(SingleNotificationAlarmChain.class);
		// Of the two alarms fired, only id 2 leaves a notification.
		assertEquals(1, notes.size());
		Notification n = notes.getNotification(2);
		assertEquals("Felix is single", shadowOf(n).getContentText());
		AlertDialog shown = tap(n);
		assertEquals("Name: Felix", text(shown, R.id.text_popup_name));
		assertEquals("Age: 28 - 33", text(shown, R.id.text_popup_line2));
	}
}
