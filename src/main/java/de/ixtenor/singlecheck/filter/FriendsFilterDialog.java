/*
 * Filter dialog variant that hides local search and the single-verified section, leaving unknown
 * age and relationship status editable, and reloads results with showSingles(1) after
 * confirmation.
 */
package de.ixtenor.singlecheck.filter;

import android.view.View;
import android.widget.CheckBox;

import de.ixtenor.singlecheck.SingleCheckActivity;

public class FriendsFilterDialog extends FilterDialog {

	@Override
	protected void refreshResults(SingleCheckActivity singleCheckActivity) {
		singleCheckActivity.showSingles(1);
	}
	
	@Override
	protected void hideCheckBoxes(CheckBox singleAddUnknownAge,
			View textRelationshipStatus, View groupRelationshipStatus,
			CheckBox localSearchCheckbox, View textSingleVerified,
			View groupSingleVerified) {
		localSearchCheckbox.setVisibility(View.GONE);
		textSingleVerified.setVisibility(View.GONE);
		groupSingleVerified.setVisibility(View.GONE);
		
	}

}
