/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Axes, grid, labels, titles and legend of an XY chart; each series is drawn by the subclass,
 * in the colour of the renderer at its position.
 */
public abstract class XYChart extends AbstractChart {

	protected XYMultipleSeriesDataset dataset;
	protected XYMultipleSeriesRenderer renderer;

	/* the plotted ranges */
	protected double minX, maxX, minY, maxY;

	/* the plot area */
	protected RectF plot;

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int width, int height, Paint paint) {
		paint.setAntiAlias(renderer.isAntialiasing());
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, width, height, paint);

		float label = renderer.getLabelsTextSize();
		float title = renderer.getAxisTitleTextSize();
		float legend = renderer.isShowLegend() ? renderer.getLegendTextSize() * 1.5f : 0;
		plot = new RectF(label * 3 + title * 1.5f, label, width - label,
				height - label * 1.5f - title * 1.5f - legend);
		findRanges();

		// grid, axes and numeric labels
		paint.setTextSize(label);
		// Always draws five bands and six Y labels. The library instead takes the label count from
		// the renderer's YLabels setting, which this chart never asks for.
		for (int i = 0; i <= 5; i++) {
			double y = minY + (maxY - minY) * i / 5;
			drawGrid(canvas, paint, plot.left, toY(y), plot.right, toY(y));
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(format(y), plot.left - label / 3, toY(y) + label / 3, paint);
		}
		paint.setTextAlign(renderer.getXLabelsAlign());
		for (int i = 0; i < renderer.getXLabels(); i++) {
			double x = minX + (maxX - minX) * i / Math.max(1, renderer.getXLabels() - 1);
			drawGrid(canvas, paint, toX(x), plot.top, toX(x), plot.bottom);
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(format(x), toX(x), plot.bottom + label * 1.2f, paint);
		}
		for (Map.Entry<Double, String> text : renderer.getTextLabels().entrySet()) {
			paint.setColor(renderer.getLabelsColor());
			canvas.drawText(text.getValue(), toX(text.getKey()), plot.bottom + label * 1.2f, paint);
		}
		paint.setColor(renderer.getAxesColor());
		paint.setStrokeWidth(1);
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);

		// axis titles
		paint.setTextSize(title);
		// Only the axis titles are drawn; the library also draws the renderer's chart title above
		// the plot.
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(renderer.getXTitle(), plot.centerX(), plot.bottom + label * 1.2f + title * 1.2f, paint);
		canvas.save();
		canvas.rotate(-90, title, plot.centerY());
		canvas.drawText(renderer.getYTitle(), title, plot.centerY(), paint);
		canvas.restore();

		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s
					% renderer.getSeriesRendererCount());
			XYSeries series = dataset.getSeriesAt(s);
			float[] points = new float[series.getItemCount() * 2];
			for (int i = 0; i < series.getItemCount(); i++) {
				points[i * 2] = toX(series.getX(i));
				points[i * 2 + 1] = toY(series.getY(i));
			}
			paint.setColor(seriesRenderer.getColor());
			paint.setStyle(Paint.Style.FILL);
			drawSeries(canvas, paint, points, series, seriesRenderer, s);
			if (renderer.isShowLegend()) {
				// Entries sit a third of the width apart whatever their text; the library lays
				// legend entries out by their measured width.
				float x = plot.left + s * width / 3f;
				float y = height - legend / 3;
				paint.setColor(seriesRenderer.getColor());
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(x, y - renderer.getLegendTextSize() / 2, x + renderer.getLegendTextSize(), y, paint);
				paint.setTextSize(renderer.getLegendTextSize());
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(series.getTitle(), x + renderer.getLegendTextSize() * 1.5f, y, paint);
			}
		}
	}

	protected abstract void drawSeries(Canvas canvas, Paint paint, float[] points,
			XYSeries series, SimpleSeriesRenderer seriesRenderer, int seriesIndex);

	private void drawGrid(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2) {
		if (renderer.isShowGrid()) {
			paint.setColor(renderer.getAxesColor());
			paint.setAlpha(80);
			canvas.drawLine(x1, y1, x2, y2, paint);
			paint.setAlpha(255);
		}
	}

	/** The renderer's range where it gives one, else the data's; never empty. */
	private void findRanges() {
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE;
		double dataMinY = Double.MAX_VALUE, dataMaxY = -Double.MAX_VALUE;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMinY = Math.min(dataMinY, series.getY(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		minX = pick(renderer.getXAxisMin(), dataMinX, 0);
		maxX = pick(renderer.getXAxisMax(), dataMaxX, minX + 1);
		minY = pick(renderer.getYAxisMin(), dataMinY, 0);
		maxY = pick(renderer.getYAxisMax(), dataMaxY, minY + 1);
		if (maxX <= minX)
			maxX = minX + 1;
		if (maxY <= minY)
			maxY = minY + 1;
	}

	private static double pick(double set, double data, double none) {
		if (!Double.isNaN(set))
			return set;
		return data == Double.MAX_VALUE || data == -Double.MAX_VALUE ? none : data;
	}

	protected float toX(double x) {
		return (float) (plot.left + (x - minX) / (maxX - minX) * plot.width());
	}

	protected float toY(double y) {
		return (float) (plot.bottom - (y - minY) / (maxY - minY) * plot.height());
	}

	protected static String format(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value)
				: String.format("%.1f", value);
	}
}
