/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

/** How one line is drawn. */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private float lineWidth = 1;
	private boolean fillPoints = false;
	/**
	 * Null in this stub; AChartEngine starts it at PointStyle.POINT.
	 */
	private PointStyle pointStyle = null;

	public float getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}
}
