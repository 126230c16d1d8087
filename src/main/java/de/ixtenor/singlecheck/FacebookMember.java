/*
 * Base type for a person shown in the app. Subclasses supply the profile fields from their own
 * data. This class adds ordering by name, Facebook profile links built from the id, a singles
 * check on the raw relationship status, and optional breakup-notification state that holds the old
 * and new status.
 */
package de.ixtenor.singlecheck;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

public abstract class FacebookMember implements Comparable<FacebookMember> {
	/**
	 * Keys of the Facebook profile JSON fields.
	 */
	protected final static String 	FB_ID = "id",
									FB_NAME = "name",
									FB_GENDER = "gender",
									FB_BIRTHDAY = "birthday",
									FB_LOCATION = "location",
									FB_HOMETOWN = "hometown",
									FB_LOCALE = "locale",
									FB_RELATIONSHIP_STATUS = "relationship_status";
	
	/**
	 * Within this class it is written only by setBreakupNotification.
	 */
	protected String newRelationshipStatus;
	private String oldRelationshipStatus;
	private boolean isBreakupNotification = false;
	
	public abstract String getId();
	public abstract String getGender();
	public abstract String getName();
	public abstract String getHometown();
	public abstract String getLocation();
	public abstract String getDisplayAge(Activity parent);
	public abstract int getAge();
	public abstract String getDisplayLastChecked(Activity parent);
	public abstract String getJsonRelationshipStatus(Context context);
	public abstract String getLocalizedRelationshipStatus(Context context);
	public abstract String getDisplayFrom(Activity parent, boolean isLocalSearch);
	
	public boolean isSingle(Context context) {
		String status = getJsonRelationshipStatus(context);
		return RelationshipStatus.isSingle(status);
	}
	
	@Override
	public int compareTo(FacebookMember otherMember) {
		// Orders members by name with the case-sensitive String.compareTo, so a sorted list
		// follows the display names.
		return getName().compareTo(otherMember.getName());
	}
	
	public Uri getFacebookBrowserUri() {
		return Uri.parse("http://m.facebook.com/profile.php?id=" + getId());
	}
	
	public Uri getFacebookAppUri() {
		return Uri.parse("fb://profile/" + getId());
	}
	
	/**
	 * Marks the member as a breakup notification. Nothing here clears the flag again, so once set
	 * it stays true.
	 */
	public void setBreakupNotification(String oldStatus, String newStatus) {
		isBreakupNotification = true;
		oldRelationshipStatus = oldStatus;
		newRelationshipStatus = newStatus;
	}
	
	public boolean isBreakupNotification() {
		return isBreakupNotification;
	}
	
	public String getOldRelationshipStatus() {
		return oldRelationshipStatus;
	}
}
