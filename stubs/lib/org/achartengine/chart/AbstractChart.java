/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

/** A chart that draws itself into a given area. */
public abstract class AbstractChart {

	/**
	 * Takes no x, y origin, unlike the library's draw.
	 */
	public abstract void draw(Canvas canvas, int width, int height, Paint paint);
}
