/*
 * Prints the start screen as text. It starts the singles server with sample data on a free port,
 * points the app at it through singlecheck.server, and launches SelectActivity with a launcher
 * intent. It then prints the visible view tree and the titles of the visible menu items. The
 * server is stopped in the finally block.
 */
package de.ixtenor.singlecheck;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import singlesserver.SinglesServer;

/**
 * Starts the app under Robolectric as the launcher does, with the singles server running on this
 * machine, and prints what the search form shows. Not a test: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system choose a free port, which is read back on the next line; usage
		// lines go to target/usage.log.
		HttpServer server = SinglesServer.start(0, new File("stubs/singlesserver/singles.csv"), new File("target/usage.log"));
		System.setProperty("singlecheck.server", "http://localhost:" + server.getAddress().getPort());
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("de.ixtenor.singlecheck", SelectActivity.class.getName());
			// setup takes the activity through creation to the resumed, visible state.
			SelectActivity activity = Robolectric.buildActivity(SelectActivity.class, launcher).setup().get();
			System.out.println("== " + activity.getTitle() + " ==");
			print(activity.getWindow().getDecorView(), "");
			System.out.println("== menu ==");
			Menu menu = new RoboMenu(activity);
			activity.onCreateOptionsMenu(menu);
			// Only items still visible after onPrepareOptionsMenu are printed.
			activity.onPrepareOptionsMenu(menu);
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					System.out.println(item.getTitle());
				}
			}
		} finally {
			server.stop(0);
		}
	}

	private static void print(View view, String indent) {
		// An invisible view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Check boxes and radio buttons print "(x) " when checked and "( ) " when not.
			String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(x) " : "( ) ") : "";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + state + ((TextView) view).getText());
		} else if (!(view instanceof ViewGroup)) {
			System.out.println(indent + view.getClass().getSimpleName());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
