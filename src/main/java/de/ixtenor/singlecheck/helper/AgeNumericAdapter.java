/*
 * Gives the wheel one text item per age in the array, written as its decimal value, and colours
 * the item at the index passed to the constructor.
 */
package de.ixtenor.singlecheck.helper;

import android.content.Context;
import android.widget.TextView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Wheel adapter over the age values. The item at the saved index is coloured to stand out.
 */
public class AgeNumericAdapter extends AbstractWheelTextAdapter {
	private final Integer[] values;
	private final int savedIndex;

	public AgeNumericAdapter(Context context, Integer[] values, int index) {
		super(context);
		this.values = values;
		this.savedIndex = index;
	}

	@Override
	public int getItemsCount() {
		return values.length;
	}

	@Override
	protected CharSequence getItemText(int index) {
		return String.valueOf(values[index]);
	}

	@Override
	protected void configureTextView(TextView view, int index) {
		// This override sets a colour only for the saved index and does nothing for the others.
		if (index == savedIndex) {
			view.setTextColor(0xFF0066CC);
		}
	}
}
