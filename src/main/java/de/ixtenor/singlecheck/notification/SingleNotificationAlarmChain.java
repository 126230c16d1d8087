/*
 * Schedules a fixed series of reminder alarms and, as each one fires, posts a notification
 * suggesting one single from the database. startNotificationAlarm sets fifteen one-shot wakeup
 * alarms at 3-day steps. Each alarm has its own request code and EXTRA_NOTIFICATION_ID from 1 to
 * 15, so calling it again replaces the whole series. When an alarm fires and the single alert
 * preference is on, a background thread searches with the stored age and gender preferences and,
 * on a hit, posts a notification that opens SelectActivity.
 */
package de.ixtenor.singlecheck.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import de.ixtenor.singlecheck.Photos;
import de.ixtenor.singlecheck.R;
import de.ixtenor.singlecheck.Radius;
import de.ixtenor.singlecheck.SearchParameters;
import de.ixtenor.singlecheck.SelectActivity;
import de.ixtenor.singlecheck.Single;
import de.ixtenor.singlecheck.SingleDatabase;
import de.ixtenor.singlecheck.SingleVerifiedTime;

public class SingleNotificationAlarmChain extends BroadcastReceiver {

	private static final int MAX_SIZE = 15;	// maximum number of pending notifications

	public void startNotificationAlarm(Activity activity){

		AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);

		for (int i=1; i <= MAX_SIZE; i++) {
		
			Intent singleIntent = new Intent(activity, SingleNotificationAlarmChain.class);
		
			singleIntent.putExtra("EXTRA_NOTIFICATION_ID", i);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, i , singleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Alarm i fires after i times three days: 3, 6, ... up to 45 days.
			am.set(AlarmManager.RTC_WAKEUP, computeWhen(i), pendingIntent);
		}
	}


	private long computeWhen(int i) {

		// The 3L keeps the product in long arithmetic. For i = 15 it is 3,888,000,000 ms, above
		// the int maximum of 2,147,483,647.
		return System.currentTimeMillis() + i * 3L * 24 * 3600 * 1000;
    }


	@Override
	public void onReceive(final Context context, final Intent intent) {

		// The preference defaults to on. When it is off, the fired alarm is simply used up and
		// nothing is rescheduled.
		if (!context.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE).getBoolean("IS_SINGLE_ALERT_ON", true)) {
			return;
		}
		
		// Keeps the broadcast, and so the process, alive until the search below has finished.
		final PendingResult pendingResult = goAsync();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
		
				Intent showSingleIntent = new Intent(context, SelectActivity.class);

				// Copies EXTRA_NOTIFICATION_ID from the alarm intent into the activity intent.
				showSingleIntent.putExtras(intent.getExtras());
				
				// Defaults to ages 24 to 29 and "female" when nothing is stored.
				int minAge = context.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE).getInt("SELECTED_MIN_AGE", 24);
				int maxAge = context.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE).getInt("SELECTED_MAX_AGE", 29);

				String lookingForGender = context.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE).getString("SELECTED_GENDER", "female");

				// search for next single
				Single nextNotificationSingle = new SingleDatabase().searchOneSingle(context, new SearchParameters(lookingForGender, minAge, maxAge, true, Radius.Km200.getRadius(), null, SingleVerifiedTime.WHENEVER));
						
				// nextNotificationSingle entry was found
				if (nextNotificationSingle != null) {
		
					showSingleIntent.putExtra("EXTRA_SINGLE_ID", nextNotificationSingle.getId());
					showSingleIntent.putExtra("EXTRA_SINGLE_NAME", nextNotificationSingle.getName());
					showSingleIntent.putExtra("EXTRA_SINGLE_AGE", nextNotificationSingle.getAge());
					
					// Used as both notification id and request code, so each of the fifteen alarms
					// shows its own notification with its own content intent. It falls back to 0
					// if the extra is missing.
					int notificationId = intent.getIntExtra("EXTRA_NOTIFICATION_ID", 0);
					
					PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, showSingleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
					builder
						.setAutoCancel(true)
						.setSmallIcon(R.drawable.ic_launcher)
						.setTicker(context.getString(R.string.notification_ticker))
						.setWhen(System.currentTimeMillis())
						.setContentTitle(context.getString(R.string.notification_title))
						.setContentText(String.format(context.getString(R.string.notification_text), nextNotificationSingle.getName()))
						.setContentIntent(pendingIntent)
						.setLights(Color.BLUE, 500, 2500);

					try {		
						builder.setLargeIcon(new Photos(context, nextNotificationSingle.getId(), false).getNotificationPicture());
					}
					catch (Exception e) {
					}
					
					Notification notification = builder.build();
		
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
					notificationManager.notify(notificationId, notification);
				}
				// Called whether or not a single was found, ending the broadcast.
				pendingResult.finish();
			}
		}).start();
	}
}
