/*
 * Helpers shared by both test classes. startServer runs the singles server on a free port and
 * publishes its address as a system property. search builds a form, presses search and turns the
 * intent it records into a results screen. waitUntil idles the main looper between checks so that
 * background work posting back can finish, and labels and texts read the results screen's list in
 * layout order.
 */
package de.ixtenor.singlecheck;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import java.util.function.BooleanSupplier;

import singlesserver.SinglesServer;

/**
 * Test helpers: the singles server on this machine, and waiting for work off the main thread.
 */
public class Support {

	/** Starts the singles server on a free port with the sample data and points the app at it. */
	public static HttpServer startServer(File usageLog) throws Exception {
		// Port 0 lets the system choose a free port, and the CSV path is relative to the working
		// directory.
		HttpServer server = SinglesServer.start(0, new File("stubs/singlesserver/singles.csv"), usageLog);
		// A JVM-wide property, so it outlives this test unless it is cleared.
		System.setProperty("singlecheck.server", "http://localhost:" + server.getAddress().getPort());
		return server;
	}

	/** Presses search on the search form as it starts, and starts the results screen it asks for. */
	public static SingleCheckActivity search() {
		// Built without an intent. The intent that the search click records becomes the results
		// screen's intent.
		SelectActivity form = Robolectric.buildActivity(SelectActivity.class).setup().get();
		form.findViewById(R.id.button_search).performClick();
		return Robolectric.buildActivity(SingleCheckActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs queued main-thread work before each check. The 20 ms sleep lets
			// background threads post their results, and a timeout fails as an AssertionError.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** The texts of the results screen's list, in order. */
	public static List<String> labels(SingleCheckActivity a) {
		List<String> out = new ArrayList<>();
		for (TextView t : texts(a)) {
			out.add(t.getText().toString());
		}
		return out;
	}

	/**
	 * Collected depth first in layout order; Buttons count too, since they are TextViews.
	 */
	public static List<TextView> texts(SingleCheckActivity a) {
		List<TextView> out = new ArrayList<>();
		collect(a.findViewById(R.id.Layout_results), out);
		return out;
	}

	private static void collect(View v, List<TextView> out) {
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		// The loop condition ends at once for views that are not groups.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
