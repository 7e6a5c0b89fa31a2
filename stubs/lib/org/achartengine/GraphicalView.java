/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.AbstractChart;

/** A view that draws its chart over its whole area. */
public class GraphicalView extends View {

	private AbstractChart chart;
	private Paint paint = new Paint();

	public GraphicalView(Context context, AbstractChart chart) {
		super(context);
		this.chart = chart;
	}

	/**
	 * Only draws; the library's view also pans and zooms on touch.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, getWidth(), getHeight(), paint);
	}
}
