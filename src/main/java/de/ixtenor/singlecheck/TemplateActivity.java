/*
 * Shared base for the app's screens: it manages an ad view's lifetime, renders plain text into a
 * layout, builds button-less info dialogs, opens a help page in a browser, and drives a common
 * options menu. Subclasses supply the destroyed flag that isActive reads and that onDestroy sets.
 * The menu reads and writes two values in the private preferences file SINGLE_SEARCHER_INFO_FILE,
 * an alarm switch and a picture quality label. It also hides items according to the concrete
 * activity type.
 */
package de.ixtenor.singlecheck;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixtenor.singlecheck.helper.AdFacade;

import java.util.Locale;

public abstract class TemplateActivity  extends FragmentActivity{
	
	/**
	 * Held only so onDestroy can hand it back to AdFacade for teardown; it stays null if
	 * insertAdvertisment never runs.
	 */
	private View _adView;

	/**
	 * Takes two placeholders: first a language suffix, then a page anchor, both filled in by
	 * showHelpDialog.
	 */
	private final static String URL_HELP = "http://www.app-help.example/help/help%s.html%s";
	private final static String HELP_MARK_RESULT = "#result";
	private final static String HELP_MARK_MAPS = "#maps";
	private final static String HELP_MARK_SELECT = "#select";

	protected void insertAdvertisment(LinearLayout layout, boolean isMale, int age) {
		_adView = AdFacade.createAndInsertAdView(layout, this, isMale, age);
	}

	@Override
	public void onDestroy() {
		AdFacade.destroy(_adView);
		// The flag is set here, so isActive reports false from this point of the teardown on.
		setActivityDestroyed(true);
		super.onDestroy();
	}
	
	protected abstract boolean isActivityDestroyed();
	
	protected abstract void setActivityDestroyed(boolean value);

	public boolean isActive(){
		return !isActivityDestroyed();
	}
	
	/**
	 * Replaces every child of the LinearLayout with id resourceId by a single full-width,
	 * wrap-height TextView at text size 18.
	 */
	void showTextScreen(String text, int resourceId) {
		LinearLayout ll = (LinearLayout) findViewById(resourceId);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView text_view = new TextView(this);
		text_view.setLayoutParams(lp);
		text_view.setText(text);
		text_view.setTextSize(18);
		ll.removeAllViews();
		ll.addView(text_view);
	}

	void showHelpDialog() {
		try {
			String strLanguage = "";
			// Only a German default locale gets a suffix, which is "_" plus the language code;
			// every other language uses the unsuffixed page.
			if (Locale.GERMAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
				strLanguage = "_" + Locale.getDefault().getLanguage();
			}

			// The anchor defaults to the select section; SingleCheckActivity maps to result and
			// SelectLocationActivity to maps. Example: a German locale in SingleCheckActivity
			// formats the URL with "_de" and "#result".
			String strAnchor = HELP_MARK_SELECT;
			if (this instanceof SingleCheckActivity)
				strAnchor = HELP_MARK_RESULT;
			if (this instanceof SelectLocationActivity)
				strAnchor = HELP_MARK_MAPS;
			
			String url = String.format(URL_HELP, strLanguage, strAnchor);
			Intent inHelp = new Intent(Intent.ACTION_VIEW);
			inHelp.setData(Uri.parse(url));

			startActivity(inHelp);
		} catch (Exception e) {
			// If the viewer cannot be started, for example because no app handles ACTION_VIEW, an
			// error text is shown in the results layout instead.
			showTextScreen(getString(R.string.error_browser),R.id.Layout_results);
		}
	}

	/**
	 * Returns a dialog that is not yet shown and holds only a message view; the title is omitted
	 * when titleId is null. It has no buttons and outside touches do not close it, so the caller
	 * has to dismiss it in code.
	 */
	AlertDialog createErrorDialogWithoutButtons(Integer textId, Integer titleId) {

		AlertDialog dialog = new AlertDialog.Builder(this).create();
		
		if (titleId != null)
			dialog.setTitle(titleId);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView infoText = new TextView(this);
		infoText.setText(textId);
		infoText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
		infoText.setPadding(3, 3, 3, 3);
		infoText.setLayoutParams(params);

		LinearLayout ll = new LinearLayout(this);
		ll.addView(infoText, params);
		
		dialog.setView(ll);
		dialog.setCanceledOnTouchOutside(false);

		
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		// Back is hidden in SelectActivity and SelectLocationActivity, and distance in
		// SingleCheckActivity and SelectLocationActivity. Alarm and picture quality are hidden
		// only in SelectLocationActivity.
		menu.findItem(R.id.option_back).setVisible((this instanceof SelectActivity || this instanceof SelectLocationActivity) == false);
		menu.findItem(R.id.option_alarm).setVisible(this instanceof SelectLocationActivity == false);
		menu.findItem(R.id.option_distance).setVisible((this instanceof SingleCheckActivity || this instanceof SelectLocationActivity)  == false);
		menu.findItem(R.id.option_picture_quality).setVisible(this instanceof SelectLocationActivity == false);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to show, so the titles follow the stored values; the
		// alarm defaults to on and the quality to the auto label.
		boolean bStateOn = getApplication().getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getBoolean("IS_SINGLE_ALERT_ON", true);
		showAlarmState(bStateOn, menu.findItem(R.id.option_alarm));
		
		String selectedPictureQuality = getApplication().getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getString("SELECTED_PICTURE_QUALITY", getString(R.string.item_picture_quality_auto));
		menu.findItem(R.id.option_picture_quality).setTitle(selectedPictureQuality);
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean bRet = true;
		
		// One editor serves both branches that write preferences; commit writes synchronously
		// before the item title is updated.
		SharedPreferences.Editor editor = getApplication().getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).edit();
		
		switch (item.getItemId()) {
		case R.id.option_alarm:

			// Inverts the stored alarm flag, which defaults to on, so the first tap on a fresh
			// install stores false.
			boolean bStateOn = getApplication().getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getBoolean("IS_SINGLE_ALERT_ON", true);
			editor.putBoolean("IS_SINGLE_ALERT_ON", !bStateOn);
			editor.commit();
			
			showAlarmState(!bStateOn, item);
			break;
		case R.id.option_back:
			finish();
			break;
		case R.id.option_help:
			showHelpDialog();
			break;
		case R.id.option_picture_quality:
			String oldQuality = getApplication().getSharedPreferences("SINGLE_SEARCHER_INFO_FILE", MODE_PRIVATE).getString("SELECTED_PICTURE_QUALITY", getString(R.string.item_picture_quality_auto));
			String newQuality = getNewQuality(oldQuality);
			
			editor.putString("SELECTED_PICTURE_QUALITY", newQuality);
			editor.commit();
			
			item.setTitle(newQuality);
			break;
	
		default:
			// Ids not handled here fall through to the framework, and its result is returned.
			bRet = super.onOptionsItemSelected(item);
		}

		return bRet;
	}

	/**
	 * Cycles low → high → auto → low by comparing against the current localized labels. Any value
	 * matching neither low nor high becomes low, including auto or a label saved under another
	 * locale.
	 */
	private String getNewQuality(String oldQuality) {
		
		String newQuality;
		
		if (getString(R.string.item_picture_quality_low).equals(oldQuality))
			newQuality = getString(R.string.item_picture_quality_high);
		else if (getString(R.string.item_picture_quality_high).equals(oldQuality))
			newQuality = getString(R.string.item_picture_quality_auto);
		else
			newQuality = getString(R.string.item_picture_quality_low);
		
		return newQuality;
	}
	
	/**
	 * item_alarm is a format string that receives the localized on or off word as its argument.
	 */
	private void showAlarmState(boolean isOn, MenuItem alarmItem) {
		
		String strState = getString(R.string.off);
		
		if (isOn)
			strState = getString(R.string.on);
		
		alarmItem.setTitle(String.format(getString(R.string.item_alarm), strState));
	}
}
