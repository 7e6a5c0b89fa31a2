/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/** How one series (or one pie slice) is drawn. */
public class SimpleSeriesRenderer {

	private int color = Color.BLUE;
	private boolean displayChartValues = false;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public boolean isDisplayChartValues() {
		return displayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}
}
