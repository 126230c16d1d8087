// Stand-in for the kankan wheel widget's WheelView: shows the previous, current and next item; drag or fling turns it.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends LinearLayout {
	private WheelViewAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private float dragged; // drag distance not yet turned into whole items
	private final GestureDetector detector;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				dragged = 0;
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				dragged += dy;
				int steps = (int) (dragged / itemHeight());
				dragged -= steps * itemHeight();
				turn(steps);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				turn(Math.round(-vy / (8 * itemHeight())));
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		rebuild();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) return;
		// Out-of-range indexes on a non-cyclic wheel are clamped to the ends here, while the
		// kankan WheelView ignores them and keeps the current item.
		currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		rebuild();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	// Dragging up (positive steps) moves on to later items.
	private void turn(int steps) {
		if (steps != 0) setCurrentItem(currentItem + steps);
	}

	private float itemHeight() {
		View current = getChildAt(1);
		return current == null || current.getHeight() == 0 ? 40 : current.getHeight();
	}

	private void rebuild() {
		removeAllViews();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) return;
		// Only three rows are built, where the kankan WheelView shows five by default.
		for (int i = currentItem - 1; i <= currentItem + 1; i++) {
			int index = cyclic ? (i + count) % count : i;
			View item;
			if (index < 0 || index >= count) {
				// Past the end of a non-cyclic wheel: a hidden placeholder keeps the height.
				item = adapter.getItem(currentItem, this);
				item.setVisibility(INVISIBLE);
			} else {
				item = adapter.getItem(index, this);
			}
			if (i == currentItem) {
				item.setBackgroundColor(0x3300AAFF);
			} else {
				item.setAlpha(0.5f);
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}
