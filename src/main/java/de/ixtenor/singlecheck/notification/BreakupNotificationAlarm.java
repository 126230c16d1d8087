/*
 * Runs a self-rescheduling check of Facebook friends' relationship statuses.
 * startBreakupNotificationAlarm sets a one-shot wakeup alarm 12 to 36 hours ahead that targets
 * this receiver. When the alarm fires, onReceive loads the user's friends with their relationship
 * fields and looks only at friends on the stored breakup list. For each such friend it compares
 * the current localized status with the last one saved in shared preferences under the friend's
 * id, saves the new value and posts a notification if they differ. The callback then logs the
 * count and sets the next alarm. If the stored list is empty, nothing is rescheduled, so the chain
 * stops until startBreakupNotificationAlarm is called again.
 */
package de.ixtenor.singlecheck.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import de.ixtenor.singlecheck.Friend;
import de.ixtenor.singlecheck.Photos;
import de.ixtenor.singlecheck.R;
import de.ixtenor.singlecheck.SelectActivity;
import de.ixtenor.singlecheck.SingleDatabase;
import de.ixtenor.singlecheck.SinglesTableManager;

import java.util.List;
import java.util.Random;

public class BreakupNotificationAlarm extends BroadcastReceiver {

	/**
	 * Request code for the alarm and base for notification ids; changed friends get ids 10001,
	 * 10002 and so on within one run.
	 */
	private static final int BREAKUP_NOTIFICATION_ID = 10000;

	public void startBreakupNotificationAlarm(Context context){

		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent breakupIntent = new Intent(context, BreakupNotificationAlarm.class);
	
		// The fixed request code and identical intent make this the same PendingIntent on every
		// call, so am.set replaces a pending alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, BREAKUP_NOTIFICATION_ID , breakupIntent, PendingIntent.FLAG_UPDATE_CURRENT);		
		
		am.set(AlarmManager.RTC_WAKEUP, computeWhen(), pendingIntent);
	}


	private long computeWhen() {

		long result = System.currentTimeMillis();
		
		// Adds a fixed 12 hours plus a random offset from 0 up to just under 24 hours. Both
		// products fit in an int (43,200,000 and 86,400,000 ms). A random value of 21,600,000 (6
		// h) fires 18 hours from now.
		result = result + 12 * 3600 * 1000 + new Random().nextInt(24 * 3600 * 1000);
		
		return result;
	}


	@Override
	public void onReceive(final Context context, Intent intent) {

		String breakupNotifierList = SinglesTableManager.getBreakupNotificationList(context);
		
		// Returns before goAsync, so no request is made and no next alarm is set.
		if (breakupNotifierList == null || "".equals(breakupNotifierList.trim())) {
			return;
		}
		
		// Keeps the broadcast, and so the process, alive until the callback below has run.
		final PendingResult pendingResult = goAsync();

		Request.GraphUserListCallback callback = new Request.GraphUserListCallback() {

			@Override
			public void onCompleted(List<GraphUser> users, Response response) {

				if (users != null) {					
					
					int countNotifications = 0;
					
					//--------------------------------------------
					// got the user list
					//--------------------------------------------
					
					for (GraphUser user : users) {
						
						Friend friend = new Friend(user.getInnerJSONObject());
						
						// Membership is tested by the whole friend id in the stored comma-separated
						// list.
						if (breakupNotifierList == null || !SinglesTableManager.isListed(breakupNotifierList, friend.getId())) {
							continue;
						}
						else {
							//--------------------------------------------
							// check if old relationship status changed,
							// i.e. friend is not single anymore
							//--------------------------------------------
							
							SharedPreferences singleSearcherInfo = context.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE);
							
							// Null when this friend has never been recorded.
							final String oldRelationshipStatus = singleSearcherInfo.getString(friend.getId(), null);
							final String newRelationshipStatus = friend.getLocalizedRelationshipStatus(context);
							
							// A change is either a new non-null status unlike the stored one, or a
							// status that became null. Old null and new "Single" counts as a
							// change, so a friend's first check notifies. Both null does not.
							if ((newRelationshipStatus != null && !newRelationshipStatus.equals(oldRelationshipStatus))
									||
									(newRelationshipStatus == null && oldRelationshipStatus != null)) {
								
								//--------------------------------------------
								// relationship status changed
								//--------------------------------------------
								
								//--------------------------------------------
								// update old status field in singleSearcherInfo
								//--------------------------------------------
								
								SharedPreferences.Editor edit = singleSearcherInfo.edit();
								// A null new status removes the key, so the friend's next check
								// starts again from a missing old status.
								edit.putString(friend.getId(), newRelationshipStatus);
								edit.commit();
								
								// Incremented before use, so the first notification of a run gets
								// id 10001. Later runs restart at 10001 and replace earlier
								// notifications with the same ids.
								countNotifications++;
								
								//--------------------------------------------
								// create notification for user
								//--------------------------------------------

								showBreakupNotification(context, friend, oldRelationshipStatus, newRelationshipStatus, countNotifications);
							}
						}
					}
					
					//--------------------------------------------
					// log number of displayed notifications
					//--------------------------------------------

					new SingleDatabase().logUsage("breakup", countNotifications);
				} // end if users != null
				
				//--------------------------------------------
				// set alarm for next notification
				//--------------------------------------------

				startBreakupNotificationAlarm(context);
				// Reached whether or not users was null, after the next alarm has been set.
				pendingResult.finish();
			}
		};

		//-----------------------------
		// get the open Session
		//-----------------------------

		Session session = getOpenSession(context);

		Request request = Request.newMyFriendsRequest(session, callback);
		Bundle parameters = new Bundle();
		// relationship_status feeds the comparison; the other fields fill the Friend built from
		// each user's JSON.
		parameters.putString("fields", "id,name,relationship_status,gender,birthday,location,hometown");
		request.setParameters(parameters);

		// Asynchronous: onReceive returns and the callback runs later, before the broadcast ends.
		Request.executeBatchAsync(request);
	}

	/**
	 * Reuses the active session. Otherwise it builds one from the context and requests a read open
	 * with no request object. The returned session is passed straight to the friends request.
	 */
	public static Session getOpenSession(Context context) {

		//------------------------------
		// login to facebook
		//------------------------------

		Session session = Session.getActiveSession();

		if (session == null) {

			session = new Session(context);

			session.openForRead(null);
		}

		return session;
	}
	
	/**
	 * Builds and posts on a new thread, so loading the friend's picture happens off the calling
	 * thread.
	 */
	private void showBreakupNotification(final Context context, final Friend friend, final String oldRelationshipStatus, final String newRelationshipStatus, final int countNotifications) {

		new Thread(new Runnable() {
			
			@Override
			public void run() {
		
				Intent showSingleIntent = new Intent(context, SelectActivity.class);
				
				int notificationId = BREAKUP_NOTIFICATION_ID + countNotifications;
				
				showSingleIntent.putExtra("EXTRA_NOTIFICATION_ID", notificationId);
				
				showSingleIntent.putExtra("EXTRA_SINGLE_ID", friend.getId());
				showSingleIntent.putExtra("EXTRA_SINGLE_NAME", friend.getName());
				showSingleIntent.putExtra("EXTRA_SINGLE_AGE", friend.getAge());
				showSingleIntent.putExtra("EXTRA_OLD_RELATIONSHIP_STATUS", oldRelationshipStatus);
				showSingleIntent.putExtra("EXTRA_NEW_RELATIONSHIP_STATUS", newRelationshipStatus);
				
				
				// Using the notification id as request code keeps one PendingIntent per
				// notification; with one shared code, FLAG_UPDATE_CURRENT would overwrite the
				// extras of earlier notifications.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, showSingleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
	
				builder
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_launcher)
					.setTicker(context.getString(R.string.breakup_notification_ticker))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(context.getString(R.string.breakup_notification_title))
					.setContentText(String.format(context.getString(R.string.breakup_notification_text), friend.getName()))
					.setContentIntent(pendingIntent)
					.setLights(Color.BLUE, 500, 2500);

				// The large icon is optional; any exception from loading the picture leaves the
				// notification without it.
				try {
					
					Photos photos = new Photos(context, friend.getId(), false);
					builder.setLargeIcon(photos.getNotificationPicture());
				}
				catch (Exception e) {
				}
				
				Notification notification = builder.build();
	
				NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
				notificationManager.notify(notificationId, notification);
			}
		}).start();
	}
}
