// Stand-in for the kankan wheel widget's WheelViewAdapter: supplies the wheel's item views.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, ViewGroup parent);
}
