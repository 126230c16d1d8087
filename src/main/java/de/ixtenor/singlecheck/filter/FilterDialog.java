/*
 * Template for a modal filter dialog on SingleCheckActivity. showDialog inflates the filters
 * layout, presets each control from the passed values, then lets the subclass hide sections
 * through hideCheckBoxes. On confirm, only controls still shown are written back to the activity,
 * so hidden sections leave its settings untouched. refreshResults then reloads results in the
 * subclass's own way, while cancel discards all edits.
 */
package de.ixtenor.singlecheck.filter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import de.ixtenor.singlecheck.R;
import de.ixtenor.singlecheck.Radius;
import de.ixtenor.singlecheck.RelationshipStatus;
import de.ixtenor.singlecheck.SingleCheckActivity;
import de.ixtenor.singlecheck.SingleVerifiedTime;
import de.ixtenor.singlecheck.helper.Common;

public abstract class FilterDialog {

	/**
	 * Called after the positive button has stored the chosen filters and dismissed the dialog.
	 */
	protected abstract void refreshResults(SingleCheckActivity singleCheckActivity);
	
	public void showDialog(final SingleCheckActivity activity,
			RelationshipStatus relationshipStatus, boolean addUnknownAge, boolean localSearch, double radius, SingleVerifiedTime singleVerifiedTime) {
		final LayoutInflater inflater = (LayoutInflater) activity
				.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.filters, (ViewGroup) activity
						.findViewById(R.id.layout_filters));
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle(activity.getString(R.string.dialog_filter_title));
		dialog.setView(layout);
		// Outside taps do not close the dialog, so edits end only through its buttons or back.
		dialog.setCanceledOnTouchOutside(false);

		final CheckBox singleAddUnknownAge = (CheckBox) layout
				.findViewById(R.id.checkBox_add_unknown_age);
		singleAddUnknownAge.setChecked(addUnknownAge);

		final CheckBox localSearchCheckbox = (CheckBox) layout
				.findViewById(R.id.checkBox_local_search);
		localSearchCheckbox.setChecked(localSearch);
		
		// The label names the search centre: the device position when no map location is selected,
		// otherwise the chosen map point. It is followed by the radius text for the given value.
		if (Common.getSelectedLatLng(activity)==null){
			localSearchCheckbox.setText(activity.getString(R.string.text_arround_me)+" "
					+ Radius.getRadiusByValue(radius).toString(activity));
		}else{
			localSearchCheckbox.setText(activity.getString(R.string.text_arround_map)+" "
					+ Radius.getRadiusByValue(radius).toString(activity));

		}

		
		final RadioButton radioSingle = (RadioButton) layout
				.findViewById(R.id.radio_single);
		// At most one relationship radio is preset; a status matching none of the three leaves all
		// of them unchecked.
		if (RelationshipStatus.Single.equals(relationshipStatus))
			radioSingle.setChecked(true);
		final RadioButton radioUnknow = (RadioButton) layout
				.findViewById(R.id.radio_unknown);
		if (RelationshipStatus.Unknown.equals(relationshipStatus))
			radioUnknow.setChecked(true);
		final RadioButton radioRelationship = (RadioButton) layout
				.findViewById(R.id.radio_relationship);
		if (RelationshipStatus.InRelationsship.equals(relationshipStatus))
			radioRelationship.setChecked(true);
		
		
		final RadioButton radioSingleWhenever = (RadioButton) layout
				.findViewById(R.id.radio_whenever);
		// Only WHENEVER is preset here; any other verified-time value leaves this button
		// unchecked.
		if (SingleVerifiedTime.WHENEVER.equals(singleVerifiedTime))
			radioSingleWhenever.setChecked(true);
		
		// Runs after the presets and before show, so the subclass decides which sections the
		// positive handler treats as visible.
		hideCheckBoxes(singleAddUnknownAge, layout.findViewById(R.id.text_filter_list_by_relationshipstatus), layout.findViewById(R.id.group_relationship_status), localSearchCheckbox, layout.findViewById(R.id.text_filter_single_verified), layout.findViewById(R.id.group_single_verified));
		
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				activity.getString(R.string.button_set),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// isShown is false when the view or any ancestor is not visible, which is
						// how hidden sections are skipped.
						if (singleAddUnknownAge.isShown())
							activity.setAddUnknownAge(singleAddUnknownAge
									.isChecked());

						// The single radio stands in for the whole group. When neither single nor
						// unknown is checked, InRelationsship is stored, even if no radio was
						// selected.
						if (radioSingle.isShown()) {
							if (radioSingle.isChecked())
								activity.setListsRelationshipStatus(RelationshipStatus.Single);
							else if (radioUnknow.isChecked())
								activity.setListsRelationshipStatus(RelationshipStatus.Unknown);
							else
								activity.setListsRelationshipStatus(RelationshipStatus.InRelationsship);
						}

						if (localSearchCheckbox.isShown())
							activity.setLocalSearch(localSearchCheckbox.isChecked());

						if (radioSingleWhenever.isShown() && radioSingleWhenever.isChecked())
							activity.setSingleVerifiedTime(SingleVerifiedTime.WHENEVER);
						
						// The dialog is dismissed before the refresh, so the reload runs with the
						// dialog already gone.
						dialog.dismiss();
						refreshResults(activity);
					}

				});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				activity.getString(R.string.button_cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		dialog.show();

	}

	/**
	 * Subclass hook that receives the dialog's optional controls. Setting a view to GONE removes
	 * it both from the layout and from the write-back on confirm.
	 */
	protected abstract void hideCheckBoxes(CheckBox singleAddUnknownAge, View textRelationshipStatus, View groupRelationshipStatus,
			CheckBox localSearchCheckbox, View textSingleVerified,
			View groupSingleVerified);

}
