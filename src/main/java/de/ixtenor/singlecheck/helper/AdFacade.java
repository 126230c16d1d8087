/*
 * Builds ad requests aimed at a gender and an age, and either puts a banner into a layout or loads
 * and shows an interstitial. Both paths share createRequest, which turns an age into a birthday
 * counted back from now.
 */
package de.ixtenor.singlecheck.helper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import de.ixtenor.singlecheck.FacebookMember;

import java.util.Calendar;

/**
 * The app's only contact with the ad service: a banner per screen and an interstitial per
 * profile dialog, both targeted at a gender and an age.
 */
public class AdFacade {

	public static View createAndInsertAdView(LinearLayout layout, Activity activity, boolean isMale, int age) {
		AdView adView = new AdView(activity);
		layout.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Banners only ever get male or female, chosen by isMale.
		adView.loadAd(createRequest(isMale ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE, age));
		return adView;
	}

	/**
	 * Takes null for a screen without an ad.
	 */
	public static void destroy(View adView) {
		// instanceof is false for null and for any other view, so those are ignored.
		if (adView instanceof AdView) {
			((AdView) adView).destroy();
		}
	}

	public static void showInterstitialAdForDialog(Activity activity, FacebookMember member) {
		// Any value other than exactly "male" or "female", null included, stays unknown.
		int gender = AdRequest.GENDER_UNKNOWN;
		if ("male".equals(member.getGender())) {
			gender = AdRequest.GENDER_MALE;
		} else if ("female".equals(member.getGender())) {
			gender = AdRequest.GENDER_FEMALE;
		}
		InterstitialAd ad = new InterstitialAd(activity);
		ad.loadAd(createRequest(gender, member.getAge()));
		ad.show();
	}

	// An age below 1 (-1 is unknown) sets no birthday.
	private static AdRequest createRequest(int gender, int age) {
		AdRequest.Builder builder = new AdRequest.Builder().setGender(gender);
		if (age > 0) {
			Calendar birthday = Calendar.getInstance();
			// An age of 26 puts the birthday 26 years before the current date and time.
			birthday.add(Calendar.YEAR, -age);
			builder.setBirthday(birthday.getTime());
		}
		return builder.build();
	}
}
