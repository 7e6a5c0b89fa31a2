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

/** A bar from the X axis up to each point; the series of an x stand side by side. */
public class BarChart extends XYChart {

	public enum Type {
		DEFAULT
	}

	/**
	 * The type is ignored, so series always stand side by side. The library's STACKED type,
	 * missing from this enum, piles them instead.
	 */
	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, float[] points, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int seriesIndex) {
		float slot = (float) (plot.width() / (maxX - minX) * 0.6f);
		float width = slot / dataset.getSeriesCount();
		float base = toY(Math.max(minY, Math.min(0, maxY)));
		for (int i = 0; i < points.length; i += 2) {
			float left = points[i] - slot / 2 + seriesIndex * width;
			canvas.drawRect(left, Math.min(points[i + 1], base), left + width,
					Math.max(points[i + 1], base), paint);
			if (seriesRenderer.isDisplayChartValues()) {
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTextSize(renderer.getLabelsTextSize());
				canvas.drawText(format(series.getY(i / 2)), left + width / 2,
						points[i + 1] - renderer.getLabelsTextSize() / 3, paint);
			}
		}
	}
}
