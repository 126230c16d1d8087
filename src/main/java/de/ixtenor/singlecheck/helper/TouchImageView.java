/*
 * Draws its picture through a matrix that is first fitted to the view and then scaled by pinch
 * gestures, keeping the total zoom between 1 and 4. Every touch goes to both a scale detector and
 * a fling detector. A new picture or a new size resets the zoom and fits the picture again. A
 * horizontal fling asks the attached PhotoDialog for the neighbouring picture.
 */
package de.ixtenor.singlecheck.helper;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import de.ixtenor.singlecheck.PhotoDialog;

/**
 * Image view with pinch zoom (1x to 4x of the fitted size). A horizontal fling pages the
 * attached dialog's pictures: to the right the previous one, to the left the next one.
 */
public class TouchImageView extends ImageView {
	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted size, kept within 1 to 4.
	 */
	private float zoom = 1;
	private PhotoDialog swipeDialog;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector swipeDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Clamps the factor so the product stays in range: at zoom 2 a factor of 3 becomes
				// 2 (zoom 4), and a factor of 0.3 becomes 0.5 (zoom 1).
				float factor = Math.max(1 / zoom, Math.min(detector.getScaleFactor(), 4 / zoom));
				zoom *= factor;
				// Near 1 the matrix is fitted again instead of scaled, which clears any offsets
				// the earlier scaling built up.
				if (zoom <= 1.01f) {
					fitToScreen();
				} else {
					// postScale keeps the earlier scaling and scales around the point between the
					// fingers.
					matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(matrix);
				}
				return true;
			}
		});
		swipeDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// Does nothing without a dialog, during a pinch, or when the fling is at least as
				// vertical as it is horizontal.
				if (swipeDialog == null || scaleDetector.isInProgress() || Math.abs(vx) <= Math.abs(vy)) {
					return false;
				}
				// Positive vx is a fling to the right, which passes true.
				swipeDialog.loadNextPicture(vx > 0);
				return true;
			}
		});
	}

	/**
	 * Null detaches swiping.
	 */
	public void setExecuteSwipeInThisDialog(PhotoDialog dialog) {
		swipeDialog = dialog;
	}

	/**
	 * Scales the picture to fit the view, centred. A newly set picture is fitted as well.
	 */
	public void fitToScreen() {
		zoom = 1;
		Drawable drawable = getDrawable();
		// The superclass constructor can call setImageDrawable before this class's fields are set,
		// so matrix can be null here. A width of 0 means there is no layout yet; onSizeChanged
		// fits the picture later.
		if (matrix == null || drawable == null || getWidth() == 0) {
			return;
		}
		// CENTER keeps the aspect ratio and centres the picture.
		matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToScreen();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitToScreen();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		swipeDetector.onTouchEvent(event);
		// Always consumes the event, so both detectors receive the rest of the gesture.
		return true;
	}
}
