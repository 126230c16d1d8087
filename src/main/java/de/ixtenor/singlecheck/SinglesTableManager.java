/*
 * Keeps the breakup watch list as comma-separated friend ids in the app's preferences file, and
 * beside it each watched id's status as it was when added. Readers get the raw string, isListed
 * matches whole ids, and setBreakupNotificationStatus toggles one id.
 */
package de.ixtenor.singlecheck;

import android.content.Context;
import android.content.SharedPreferences;

import de.ixtenor.singlecheck.notification.BreakupNotificationAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The breakup watch list: friend ids separated by commas in the app's preferences.
 */
public class SinglesTableManager {

	private static final String BREAKUP_NOTIFICATION_LIST = "BREAKUP_NOTIFICATION_LIST";

	/**
	 * The same file that Common and the tests read.
	 */
	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE);
	}

	public static String getBreakupNotificationList(Context context) {
		// Empty string when no id has ever been stored.
		return preferences(context).getString(BREAKUP_NOTIFICATION_LIST, "");
	}

	/**
	 * True when the id stands whole in the comma-separated list.
	 */
	public static boolean isListed(String list, String id) {
		// "501,502" lists "502" but not "50".
		return Arrays.asList(list.split(",")).contains(id);
	}

	/**
	 * Toggles the member on the list. Adding stores its current status under its id, the old
	 * status BreakupNotificationAlarm compares with, and starts that alarm.
	 */
	public static void setBreakupNotificationStatus(Context context, FacebookMember member) {
		List<String> ids = new ArrayList<String>(Arrays.asList(getBreakupNotificationList(context).split(",")));
		// Splitting "" yields one empty id; removing it keeps the joined list from starting with a
		// comma.
		ids.remove("");
		SharedPreferences.Editor edit = preferences(context).edit();
		// remove returns false when the id is absent, so an absent id is added and a present one
		// is removed.
		boolean add = !ids.remove(member.getId());
		if (add) {
			ids.add(member.getId());
			edit.putString(member.getId(), member.getLocalizedRelationshipStatus(context));
		}
		else {
			edit.remove(member.getId());
		}
		// commit writes synchronously, so the list and the status are saved before the alarm
		// starts.
		edit.putString(BREAKUP_NOTIFICATION_LIST, String.join(",", ids)).commit();
		if (add) {
			new BreakupNotificationAlarm().startBreakupNotificationAlarm(context);
		}
	}
}
