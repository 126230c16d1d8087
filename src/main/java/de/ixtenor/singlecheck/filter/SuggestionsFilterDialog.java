/*
 * Filter dialog variant that hides only the relationship status section, so that status is never
 * written back from here. After confirmation it reloads through showOtherSingles instead of
 * showSingles.
 */
package de.ixtenor.singlecheck.filter;

import android.view.View;
import android.widget.CheckBox;

import de.ixtenor.singlecheck.SingleCheckActivity;

public class SuggestionsFilterDialog extends FilterDialog {

	@Override
	protected void refreshResults(SingleCheckActivity singleCheckActivity) {
		singleCheckActivity.showOtherSingles();
	}
	
	@Override
	protected void hideCheckBoxes(CheckBox singleAddUnknownAge, View textRelationshipStatus, View groupRelationshipStatus,
			CheckBox localSearchCheckbox, View textSingleVerified,
			View groupSingleVerified) {
		 textRelationshipStatus.setVisibility(View.GONE);
		 groupRelationshipStatus.setVisibility(View.GONE);
	}

}
