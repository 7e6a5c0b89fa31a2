/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Each series as a line through its points, with its points marked where asked. */
public class LineChart extends XYChart {

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, float[] points, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int seriesIndex) {
		XYSeriesRenderer line = seriesRenderer instanceof XYSeriesRenderer ? (XYSeriesRenderer) seriesRenderer
				: new XYSeriesRenderer();
		paint.setStrokeWidth(line.getLineWidth());
		for (int i = 2; i < points.length; i += 2) {
			canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], paint);
		}
		// Only circles are drawn as markers; the library also draws other point styles, such as
		// squares and triangles.
		if (line.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(line.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < points.length; i += 2) {
				canvas.drawCircle(points[i], points[i + 1], line.getLineWidth() * 2, paint);
			}
		}
	}
}
