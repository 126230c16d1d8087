/*
 * Holds one search result built from a string array, and turns its age and last-check days into
 * display text for an Activity. Numeric fields that fail to parse become -1, which the display
 * methods show as unknown. getDisplayAge shows the age range saved by SelectActivity instead of
 * the exact age. Singles sort by days since their single status was last checked, fewest first.
 */
package de.ixtenor.singlecheck;

import android.app.Activity;
import android.content.Context;

public class Single extends FacebookMember 
{
	private String id;
	private String name;
	private int age;
	private String gender;
	private int daysAfterLastSingleStatusCheck;
	
	/**
	 * Expects id, name, age text and days-since-check at indexes 0 to 3. If the array is shorter,
	 * the outer catch stops at the first missing index, and later fields keep their defaults:
	 * null, or 0 for the numbers.
	 */
	public Single(String[] singleStringFields, String gender)
	{	
		// init single
		try
		{
			id = singleStringFields[0];
			name = singleStringFields[1];
			try
			{
				age = Integer.parseInt(singleStringFields[2]);
			}
			catch (NumberFormatException e)
			{
				// A null or non-numeric age, such as the "-1" text built by SelectActivity, ends
				// up as -1.
				age = -1;
			}
			try
			{
				daysAfterLastSingleStatusCheck = Integer.parseInt(singleStringFields[3]);
			}
			catch (NumberFormatException e)
			{
				daysAfterLastSingleStatusCheck = -1;
			}
		}
		catch(Exception e)
		{
			// nothing to do here
		}
		// Set outside the try, so the gender is kept even when the array is short or null.
		this.gender = gender; 
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getGender()
	{
		return gender;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getDisplayAge(Activity activity)
	{
		String age;
		if (this.age == -1)
		{
			age = activity.getString(R.string.text_unknown);
		}
		else
		{
			// These values are written by SelectActivity.onSaveInstanceState. Before it first
			// runs, both are -1 and the text_see_fb string is shown.
			int min = activity.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE).getInt("SELECTED_MIN_AGE", -1);
			int max = activity.getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", Context.MODE_PRIVATE).getInt("SELECTED_MAX_AGE", -1);
			if (min != -1 && max != -1)
			{
				age = min + " - " + max;
			}
			else
			{
				age = activity.getString(R.string.text_see_fb);
			}
		}
		return age;
	}

	public String getDisplayFrom(Activity activity, boolean isLocalSearch)
	{
		return isLocalSearch ? activity.getString(R.string.text_my_area) : activity.getString(R.string.text_see_fb);
	}
	
	public String getDisplayLastChecked(Activity activity)
	{
		String lastChecked;
		if (daysAfterLastSingleStatusCheck == -1)
		{
			lastChecked = activity.getString(R.string.text_unknown);
		}
		else if (daysAfterLastSingleStatusCheck == SingleVerifiedTime.TODAY.getDays())
		{
			lastChecked = activity.getString(R.string.text_today);
		}
		else if (daysAfterLastSingleStatusCheck <= SingleVerifiedTime.LAST_7_DAYS.getDays())
		{
			lastChecked = activity.getString(R.string.text_week);
		}
		else if (daysAfterLastSingleStatusCheck <= SingleVerifiedTime.LAST_30_DAYS.getDays())
		{
			lastChecked = activity.getString(R.string.text_month);
		}
		else
		{
			lastChecked = activity.getString(R.string.text_month_ago);
		}
		return lastChecked;
	}
	
	public String getLocation() { return null; }
	public String getHometown() { return null; }
	public int getAge() { return age; }
	
	public String getJsonRelationshipStatus(Context context)
	{
		return RelationshipStatus.FacebookRelationshipStatus.Single.getJsonRelationshipStatus();
	}
	
	public String getLocalizedRelationshipStatus(Context context)
	{
		// For a breakup notification this returns the new status string as stored, without
		// localization.
		return isBreakupNotification() ? newRelationshipStatus : RelationshipStatus.FacebookRelationshipStatus.Single.getLocalizedFacebookRelationshipStatus(context);
	}

	@Override
	public int compareTo(FacebookMember other) 
	{	
		// compare by last checked factor first
		if (other instanceof Single)
		{
			// Ascending by days since the last check, so the most recently checked single sorts
			// first. Comparing with any other member type uses the superclass order.
			return daysAfterLastSingleStatusCheck - ((Single)other).daysAfterLastSingleStatusCheck;
		}
		return super.compareTo(other);
	}
}
