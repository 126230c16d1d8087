/*
 * Filter dialog variant that keeps only the unknown-age checkbox visible, hiding local search and
 * the relationship status and single-verified sections. Confirming therefore writes back just the
 * unknown-age choice and then reloads through showSingles(1).
 */
package de.ixtenor.singlecheck.filter;

import android.view.View;
import android.widget.CheckBox;

import de.ixtenor.singlecheck.SingleCheckActivity;

public class BreakupNotificationFilterDialog extends FilterDialog {

	@Override
	protected void refreshResults(SingleCheckActivity singleCheckActivity) {
		singleCheckActivity.showSingles(1);
	}
	
	@Override
	protected void hideCheckBoxes(CheckBox singleAddUnknownAge, View textRelationshipStatus, View groupRelationshipStatus,
			CheckBox localSearch, View textSingleVerified, View groupSingleVerified) {
		 
		localSearch.setVisibility(View.GONE);
		
		textRelationshipStatus.setVisibility(View.GONE);
		groupRelationshipStatus.setVisibility(View.GONE);
		
		textSingleVerified.setVisibility(View.GONE);
		groupSingleVerified.setVisibility(View.GONE);
		
	}

}
