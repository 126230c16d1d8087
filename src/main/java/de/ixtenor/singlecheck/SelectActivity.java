/*
 * Lets the user pick a gender, an age range and a search radius, optionally with a map location,
 * and then starts SingleCheckActivity with those choices as intent extras. The starting values
 * come from the SINGLE_SEARCHER_INFO_FILE preferences, and onSaveInstanceState writes them back,
 * so the screen reopens with the last selection. The location button toggles
 * isLocationButtonChecked. Switching it on opens SelectLocationActivity through ShowMapTask with
 * request code 30000, and onActivityResult then matches the flag to whether a location was saved.
 * Switching it off removes the saved coordinates. showRadius draws the slider's Radius and this
 * flag onto the button after each change to either. When launched from a notification, the screen
 * also rebuilds the notified Single and opens a PhotoDialog for it.
 */
package de.ixtenor.singlecheck;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import de.ixtenor.singlecheck.helper.AgeNumericAdapter;
import de.ixtenor.singlecheck.helper.Common;

import kankan.wheel.widget.WheelView;

public class SelectActivity extends TemplateActivity
{
    private WheelView wheelLeft;
    private WheelView wheelRight;
    private SeekBar radiusSlider;
    private Button locationButton;
    /**
     * True while a map-chosen location is in use. It selects between the two local-search labels
     * in showRadius.
     */
    private boolean isLocationButtonChecked;
    
    /**
     * Static, so every instance of this activity shares one flag. onCreate resets it to false.
     */
    private static boolean isDestroyed = false;
    
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // The static flag outlives earlier instances, so each new creation clears it first.
        isDestroyed = false;
        setContentView(R.layout.select);
        
        // set gender
        final boolean isMaleSearched = "male".equals(getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getString("SELECTED_GENDER", "female"));
        ((RadioButton)findViewById(R.id.radio_male)).setChecked(isMaleSearched);
        ((RadioButton)findViewById(R.id.radio_female)).setChecked(!isMaleSearched);
        // The image is set before the listener is attached, so the setChecked calls above never
        // reach the listener. This call does the first drawing instead.
        showGenderImage(isMaleSearched);
        
        // set listener for gender change
        ((RadioGroup) findViewById(R.id.group_gender)).setOnCheckedChangeListener(
        	new RadioGroup.OnCheckedChangeListener()
        	{      
        		public void onCheckedChanged(RadioGroup group, int checkedId) 
        		{
        			// Reads the radio buttons rather than checkedId, so this stays consistent with
        			// the value getSelectedGender later puts in the intent.
        			showGenderImage("male".equals(getSelectedGender()));
        		}
        	});
        
        // set age
        final int minAge = getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getInt("SELECTED_MIN_AGE", 24);
        final int maxAge = getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getInt("SELECTED_MAX_AGE", 29);
        // Converts the saved ages into positions in the two wheel lists; true picks the min-age
        // list. With nothing saved, 24 and 29 are looked up.
        final int leftIndex = AgeSpan.getIndexOf(minAge, maxAge, true);
        final int rightIndex = AgeSpan.getIndexOf(minAge, maxAge, false);
        
        // left wheel
        wheelLeft = (WheelView) findViewById(R.id.wheel_min);
        wheelLeft.setViewAdapter(new AgeNumericAdapter(this, AgeSpan.getMinAgeValues(), leftIndex));
        wheelLeft.setCurrentItem(leftIndex);
        // Cyclic wheels wrap from the last age back to the first, so the user can scroll either
        // way without stopping.
        wheelLeft.setCyclic(true);
        // right wheel
        wheelRight = (WheelView) findViewById(R.id.wheel_max);
        wheelRight.setViewAdapter(new AgeNumericAdapter(this, AgeSpan.getMaxAgeValues(), rightIndex));
		wheelRight.setCurrentItem(rightIndex);
		wheelRight.setCyclic(true);
		
		// insert ad
		insertAdvertisment((LinearLayout) findViewById(R.id.Layout_main), !isMaleSearched, getAge(false));

		// radius to search for potential matches
		radiusSlider = (SeekBar) findViewById(R.id.seekbar_locale_radius);
		locationButton = (Button) findViewById(R.id.button_locale_radius);
		// The button starts checked only when a location is already stored from an earlier map
		// visit.
		isLocationButtonChecked = Common.getSelectedLatLng(this) != null;
		// Raw slider progress saved by onSaveInstanceState, or -1 when nothing has been saved yet.
		int radiusPosition = getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getInt("SELECTED_SEARCH_RADIUS_AS_PROGRESS", -1);
		showRadius(radiusPosition);
		// init radius slider
		radiusSlider.setMax(Radius.values().length-1);
		// The saved progress goes through getRadiusByProgress and back through getPosition. The
		// slider therefore lands on the position of whichever Radius the value resolves to,
		// including the -1 case.
		radiusSlider.setProgress(Radius.getRadiusByProgress(radiusPosition).getPosition());
		radiusSlider.setOnSeekBarChangeListener(
			new SeekBar.OnSeekBarChangeListener() 
			{
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					showRadius(progress);
				}
				
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
		// decide whether to use location based search (geoLocale)
		final Animation pressAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.button_press);
		locationButton.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v) 
				{
					locationButton.startAnimation(pressAnimation);
					// The label is refreshed right after toggling, before the map opens, so it
					// already shows the new mode when the user returns.
					isLocationButtonChecked = !isLocationButtonChecked;
					showRadius(radiusSlider.getProgress());
					if (isLocationButtonChecked)
					{
						// Going through the task puts a loading dialog on screen before
						// SelectLocationActivity starts.
						new ShowMapTask().execute(new View[] {});
					}
					else
					{
						// remove saved location if any
						SharedPreferences.Editor editor = getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).edit();
				        // A null value for putString removes the key, so the saved location is
				        // gone after commit.
				        editor.putString("LOCAL_SEARCH_LONGITUDE", null);
				        editor.putString("LOCAL_SEARCH_LATITUDE", null);
				        editor.commit();
					}
				}
			});
        
        // init onClick
        final Button searchButton = (Button) findViewById(R.id.button_search);
        searchButton.setOnClickListener(
            new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    // do animation
                    searchButton.startAnimation(pressAnimation);
                    
                    // go directly to SingleCheckActivity
                    Intent intent = new Intent(SelectActivity.this, SingleCheckActivity.class);
                    intent.putExtra("SELECTED_GENDER", getSelectedGender());
                    intent.putExtra("SELECTED_MIN_AGE", getAge(true));
                    intent.putExtra("SELECTED_MAX_AGE", getAge(false));
                    // The Radius is read from the current slider position at click time, not from
                    // the saved preferences.
                    Radius radius = Radius.getRadiusByProgress(radiusSlider.getProgress());
                    intent.putExtra("IS_LOCAL_SEARCH", radius.isLocalSearch());
                    if ( radius.isLocalSearch())
                    {
                    	intent.putExtra("LOCAL_SEARCH_RADIUS", radius.getRadius());
                    }
                    else // use still the biggest radius for other search criteria
                    {
                    	intent.putExtra("LOCAL_SEARCH_RADIUS", Radius.Km200.getRadius());
                    }
                    // Nothing in onActivityResult handles request code 40000, so the return from
                    // the search screen triggers no work here.
                    startActivityForResult(intent, 40000); 
                    overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
                }
            });
        
        // check if started from notification
        int id = getIntent().getIntExtra("EXTRA_NOTIFICATION_ID", -1);
        // -1 is the default when the extra is absent, which means the activity was not started
        // from a notification.
        if (id != -1)
        {
        	NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			manager.cancel(id);
			// The order follows the Single constructor: id, name, age as text, days since last
			// check, and a fifth unused slot. A missing age extra becomes "-1", which Single
			// parses back to -1 and shows as unknown. The null fourth entry makes parseInt throw,
			// so the days value also becomes -1.
			String[] singleStringFields = new String[]
			{
					getIntent().getStringExtra("EXTRA_SINGLE_ID"),
					getIntent().getStringExtra("EXTRA_SINGLE_NAME"),
					getIntent().getIntExtra("EXTRA_SINGLE_AGE", -1) + "",
					null,
					null
			};
			Single single = new Single(singleStringFields, getIntent().getStringExtra("EXTRA_SINGLE_GENDER"));
			// The breakup data is applied when either status extra is present. The other one may
			// then be null.
			if (getIntent().hasExtra("EXTRA_NEW_RELATIONSHIP_STATUS") || getIntent().hasExtra("EXTRA_OLD_RELATIONSHIP_STATUS"))
			{
				single.setBreakupNotification(getIntent().getStringExtra("EXTRA_OLD_RELATIONSHIP_STATUS"), getIntent().getStringExtra("EXTRA_NEW_RELATIONSHIP_STATUS"));
			}
			Photos photos = new Photos(this, single.getId(), false);
			boolean isLocalSearch = getIntent().getBooleanExtra("IS_LOCAL_SEARCH", false);
			new PhotoDialog(this, single, photos, isLocalSearch);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// map was canceled 
    	if (30000 == requestCode && Common.getSelectedLatLng(this) == null)
    	{
    		isLocationButtonChecked = false;
    	}
    	
    	if (30000 == requestCode)
    	{
    		// Redraws the button for either outcome, because the flag may have changed just above.
    		showRadius(radiusSlider.getProgress());
    	}
    }
    
    private void showGenderImage(boolean isMale)
    {
    	final ImageView malePicture = (ImageView) findViewById(R.id.image_gender_male);
        final ImageView femalePicture = (ImageView) findViewById(R.id.image_gender_female);
        if (isMale)
        {
        	malePicture.setVisibility(View.VISIBLE); 
        	femalePicture.setVisibility(View.GONE); 
        }
        else
        {
        	malePicture.setVisibility(View.GONE); 
        	femalePicture.setVisibility(View.VISIBLE); 
        }
    }
    
    private String getSelectedGender()
    {
    	return ((RadioButton)findViewById(R.id.radio_male)).isChecked() ? "male" : "female";
    }
    
    /**
     * Returns the smaller wheel value for the minimum and the larger for the maximum, whichever
     * wheel holds it. With the left wheel on 35 and the right on 30, getAge(true) gives 30 and
     * getAge(false) gives 35. Equal values return that value for both.
     */
    private int getAge(boolean minAge)
    {
    	int leftAge = AgeSpan.getValueOf(wheelLeft.getCurrentItem(), true);
        int rightAge = AgeSpan.getValueOf(wheelRight.getCurrentItem(), false);
        // check that min age is smaller than max age
        if (leftAge < rightAge)
        {
        	return minAge ? leftAge : rightAge;
        }
        return minAge ? rightAge : leftAge;
    }
    
    /**
     * Local radii show "around map" with the map icon when a location is chosen, and "around me"
     * with the places icon otherwise. Non-local radii show only the radius text with the map icon.
     */
    private void showRadius(int progress)
    {
    	Radius radius = Radius.getRadiusByProgress(progress);
    	if (radius.isLocalSearch())
		{
			if (isLocationButtonChecked)
			{
				locationButton.setText(getString(R.string.text_arround_map) + " " + radius.toString(this) + " ");
				locationButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_mapmode, 0, 0, 0);
			}
			else
			{
				locationButton.setText(getString(R.string.text_arround_me) + " " + radius.toString(this) + " ");
				locationButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_myplaces, 0, 0, 0);
			}
		}
		else
		{
			locationButton.setText(radius.toString(this) + " ");
			locationButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_mapmode, 0, 0, 0);
		}
    }
    
    /**
     * Sets the menu title to the given unit, then redraws the radius button so its text is rebuilt
     * with radius.toString(this).
     */
    private void showDistanceState(boolean isMiles, MenuItem item)
    {
    	if (isMiles)
    	{
    		item.setTitle(R.string.item_distance_miles);
    	}
    	else
    	{
    		item.setTitle(R.string.item_distance_km);
    	}
    	showRadius(radiusSlider.getProgress());
    }
    
    // *********************************************************************************************
    // menu events
    // *********************************************************************************************
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// The title is refreshed each time the menu is prepared, so it follows the stored unit
    	// setting.
    	showDistanceState(Radius.isMilesSelected(this), menu.findItem(R.id.option_distance));
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	SharedPreferences.Editor editor = getApplication().getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).edit();
        switch (item.getItemId()) 
        {
	        case R.id.option_distance:
	        	boolean isMiles = Radius.isMilesSelected(this);
	    		// Stores the opposite of what Radius.isMilesSelected currently reports and commits
	    		// it before the label is redrawn.
	    		editor.putBoolean("IS_RADIUS_IN_MILES", !isMiles).commit();
	        	showDistanceState(!isMiles, item);
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
        }
    }
    
    // *********************************************************************************************
    // opens the map while a loading dialog is shown
    // *********************************************************************************************
    private class ShowMapTask extends AsyncTask<View, Void, Void>
	{
    	private ProgressDialog loadingDialog;
    	
	    protected void onPreExecute()
	    {
	    	// show progress dialog
	    	loadingDialog = ProgressDialog.show(SelectActivity.this, "", getString(R.string.text_loading), true, false);
	    }

	    /**
	     * No background work is done; the task only orders the dialog before the start of the map
	     * activity.
	     */
	    protected Void doInBackground(View... v)
	    {
	    	return null;
	    }

	    protected void onPostExecute(Void result) 
	    {
	    	// The views are read and the map started here, on the UI thread.
	    	Intent intent = new Intent(SelectActivity.this, SelectLocationActivity.class);
	        intent.putExtra("SELECTED_GENDER", getSelectedGender());
            // SelectLocationActivity uses the gender and maximum age for its ad, and the radius to
            // size its square.
            intent.putExtra("SELECTED_MAX_AGE", getAge(false));
            intent.putExtra("LOCAL_SEARCH_RADIUS", Radius.getRadiusByProgress(radiusSlider.getProgress()).getRadius());
            startActivityForResult(intent,30000);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_left);
	    	// The dialog is dismissed only after startActivityForResult, so it stays up until the
	    	// map screen has been requested.
	    	loadingDialog.dismiss();
	    }
	}
    
    // *********************************************************************************************
    // save the state
    // *********************************************************************************************
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	// The values written here are read again by onCreate and by Single.getDisplayAge. They are
    	// written on the UI thread, before a recreated activity's onCreate reads them.
    	Thread thread = new Thread(new Runnable()
		{
		    public void run()
		    {
		        SharedPreferences.Editor editor = getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).edit();
		        editor.putInt("SELECTED_MIN_AGE", getAge(true));
                editor.putInt("SELECTED_MAX_AGE", getAge(false));
                editor.putString("SELECTED_GENDER", getSelectedGender());
                // The raw progress is stored; onCreate runs it through Radius.getRadiusByProgress
                // again when it is read.
                editor.putInt("SELECTED_SEARCH_RADIUS_AS_PROGRESS", radiusSlider.getProgress());
                editor.commit();
		    }
		});
    	thread.run();
    }
    
    // *********************************************************************************************
    // clean up the pictures
    // *********************************************************************************************
    @Override
    protected void onStop() 
    {
    	// Clears both Photos caches whenever the screen leaves the foreground, including when it
    	// opens the search or map screens.
    	Photos.resetCache(true);
    	Photos.resetCache(false);
    	super.onStop();
    }
    
    @Override
	protected boolean isActivityDestroyed() 
	{
		// Reports the shared static flag that TemplateActivity reads through this hook.
		return isDestroyed;
	}

	@Override
	protected void setActivityDestroyed(boolean isDestroyed) 
	{
		SelectActivity.isDestroyed = isDestroyed;
	}
}
