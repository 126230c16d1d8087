// Stand-in for the kankan wheel widget's AbstractWheelTextAdapter: one centred TextView per item.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	protected Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, ViewGroup parent) {
		TextView view = new TextView(context);
		view.setText(getItemText(index));
		view.setGravity(Gravity.CENTER);
		view.setTextSize(24);
		view.setPadding(0, 4, 0, 4);
		view.setTextColor(0xFF101010);
		configureTextView(view, index);
		return view;
	}

	// Hook for subclasses to style the item at index.
	protected void configureTextView(TextView view, int index) {
	}
}
