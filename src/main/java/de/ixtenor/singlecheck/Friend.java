/*
 * Backs a member with one Facebook friend JSON object and reads each field on demand rather than
 * caching it. Each getter returns null, or -1 for the age, when its key is missing or the read
 * throws. The display methods turn those values into the localized unknown text. The age is
 * derived from a MM/dd/yyyy birthday measured against the current date.
 */
package de.ixtenor.singlecheck;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class Friend extends FacebookMember {
	/**
	 * This is an instance field rather than a static one, so each Friend gets its own
	 * SimpleDateFormat, a class that is not thread-safe.
	 */
	@SuppressLint("SimpleDateFormat")
	private final DateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
	
	protected JSONObject jsonFriend;
	
	public Friend(JSONObject jsonFriend) {
		this.jsonFriend = jsonFriend;
	}
	
	@Override
	public String getId() {
		String returnValue = null;
		try {
			returnValue = jsonFriend.getString(FB_ID);
		} catch(Exception e) { }
		return returnValue;
	}
	
	@Override
	public String getGender() {
		String returnValue = null;
		try {
			returnValue = jsonFriend.getString(FB_GENDER);
		} catch(Exception e) { }
		return returnValue;
	}

	@Override
	public String getName() {
		String returnValue = null;
		try {
			returnValue =  jsonFriend.getString(FB_NAME);
		} catch(Exception e) { }
		return returnValue;
	}
	
	@Override
	public String getHometown() {
		String returnValue = null;
		try {
			// The hometown is a nested object whose name field holds the place. A value that is
			// not a JSONObject fails the cast, and the method returns null.
			JSONObject jsonHometown = (JSONObject) jsonFriend.get(FB_HOMETOWN);
			returnValue = jsonHometown.getString(FB_NAME);
		} catch(Exception e) { }
		return returnValue;
	}

	@Override
	public String getLocation() {
		String returnValue = null;
		try {
			JSONObject jsonLocation = (JSONObject) jsonFriend.get(FB_LOCATION);
			returnValue = jsonLocation.getString(FB_NAME);
		} catch(Exception e) { }
		return returnValue;
	}
	
	@Override
	public String getDisplayAge(Activity parent) {
		// -1 means there is no parsable birthday. getAge is evaluated a second time for the value
		// that is returned.
		if(getAge() == -1) {
			return parent.getString(R.string.text_unknown);
		}

		return getAge() + "";
	}

	@Override
	public String getDisplayFrom(Activity parent, boolean isLocalSearch) {
		// Location takes priority over hometown. isLocalSearch is not used here.
		if(getLocation() != null) {
			return getLocation();
		}
		
		if(getHometown() != null) {
			return getHometown();
		}

		return parent.getString(R.string.text_unknown);
	}

	@Override
	public String getDisplayLastChecked(Activity parent) {
		// Always reports today, whatever the JSON holds.
		return parent.getString(R.string.text_today);
	}
	
	@Override
	public int getAge() {
		int returnValue = -1;
		try {
			String birthday = jsonFriend.getString(FB_BIRTHDAY);
			return computeAge(birthday);
		} catch (Exception e) { }
		return returnValue;
	}
	
	@Override
	public String getJsonRelationshipStatus(Context context) {
		String returnValue = null;
		try {
			returnValue = jsonFriend.getString(FB_RELATIONSHIP_STATUS);
		} catch (Exception e) { }
		return returnValue;
	}
	
	@Override
	public String getLocalizedRelationshipStatus(Context context) {
		String returnValue = null;
		try {
			String globalStatus = jsonFriend.getString(FB_RELATIONSHIP_STATUS);
			returnValue = RelationshipStatus.getLocalizedRelationshipStatus(context, globalStatus);
		} catch (Exception e) { }
		return returnValue;
	}
	
	/**
	 * Subtracts the birth year, month and day (counted from 0, like the month) from today's date
	 * and keeps the resulting year field. Input not in MM/dd/yyyy form throws, and getAge maps
	 * that to -1.
	 */
	private int computeAge(String birthdayAsString) throws Exception {	
		Calendar birthday = Calendar.getInstance();
		birthday.setTime(DATE_FORMAT.parse(birthdayAsString));
				
		Calendar today = Calendar.getInstance();
		
		// Example: on day 10 of month index 2, take a birthday of month index 4, day 20, 34 years
		// back. The year step leaves year 34. Borrowing four months drops it to 33. Moving back 19
		// days keeps it at 33, which is the age because the birthday has not come yet.
		today.add(Calendar.YEAR, -birthday.get(Calendar.YEAR));
		today.add(Calendar.MONTH, -birthday.get(Calendar.MONTH));
		today.add(Calendar.DATE, 1 - birthday.get(Calendar.DATE));
		
		return today.get(Calendar.YEAR);
	}
	
	public boolean hasSearchableData() {
		// True when either place field is present. These are the same two fields that
		// getDisplayFrom falls back through.
		return getHometown() != null || getLocation() != null;
	}
	
	@Override
	public String toString() {
		String returnValue = getName();
		// Names longer than 20 characters are cut to 17 characters plus an ellipsis, 20 in all.
		if(returnValue.length() > 20) {
			returnValue = returnValue.substring(0, 17) + "...";
		}
		
		// Both an age of 0 and the unknown value -1 are left out of the label.
		if(getAge() > 0) {
			returnValue += " (" + getAge() + ")";
		}
		
		return returnValue;
	}
}
