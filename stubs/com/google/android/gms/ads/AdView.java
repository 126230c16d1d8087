// Stand-in for the ad service's AdView: a blank light banner 50dp high; nothing is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setBackgroundColor(0xFFEEEEEE);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// The height is fixed at 50dp, while the library's banner height follows its AdSize.
		int height = Math.round(50 * getResources().getDisplayMetrics().density);
		super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
