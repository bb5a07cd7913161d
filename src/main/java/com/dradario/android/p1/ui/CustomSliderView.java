package com.dradario.android.p1.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradario.android.p1.R;

/**
 * The trip progress bar: a track filled from the left to the share of the trip covered. The part
 * covered starts after the ruler thumb drawn on top of it, so the fill is offset by its width.
 */
public class CustomSliderView extends View {

	private final Paint trackPaint = new Paint();
	private final Paint progressPaint = new Paint();
	private volatile float percentValue = 0;
	private volatile int thumbWidth = 0;

	public CustomSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CustomSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CustomSliderView(Context context) {
		super(context);
		init();
	}

	private void init() {
		trackPaint.setColor(getResources().getColor(R.color.slider_track));
		progressPaint.setColor(getResources().getColor(R.color.slider_progress));
	}

	/**
	 * Called from a worker thread. The percent may be above 100, infinite or NaN (a trip of 0 km),
	 * so it is kept within 0 to 100.
	 */
	public void setPercentValue(float percent, int thumbWidthPx) {
		// NaN compares false with everything, so it is tested on its own. Negative infinity falls
		// to 0 and positive infinity to 100.
		if (Float.isNaN(percent) || percent < 0) {
			percent = 0;
		} else if (percent > 100) {
			percent = 100;
		}
		percentValue = percent;
		thumbWidth = thumbWidthPx;
		// postInvalidate works from any thread, unlike invalidate.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		canvas.drawRect(0, 0, width, height, trackPaint);
		// The fill starts after the thumb. For example, width 300, thumb 20 and 50% give 20 + 280
		// × 0.5 = 160.
		float covered = thumbWidth + (width - thumbWidth) * percentValue / 100f;
		// At 0% nothing is filled, not even the thumb width.
		if (percentValue > 0) {
			canvas.drawRect(0, 0, covered, height, progressPaint);
		}
	}
}
