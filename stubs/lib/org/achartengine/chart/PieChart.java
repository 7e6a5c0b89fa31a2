/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** One slice per value, in the colour of the renderer at its position, named beside it. */
public class PieChart extends AbstractChart {

	private CategorySeries series;
	private DefaultRenderer renderer;

	public PieChart(CategorySeries series, DefaultRenderer renderer) {
		this.series = series;
		this.renderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int width, int height, Paint paint) {
		paint.setAntiAlias(renderer.isAntialiasing());
		paint.setStyle(Paint.Style.FILL);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(0, 0, width, height, paint);
		}
		float legend = renderer.isShowLegend() ? renderer.getLabelsTextSize() * 1.5f : 0;
		float radius = Math.min(width, height - legend) / 2f - renderer.getLabelsTextSize() * 2;
		float cx = width / 2f, cy = (height - legend) / 2f;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
		double total = 0;
		for (int i = 0; i < series.getItemCount(); i++) {
			total += series.getValue(i);
		}
		float start = 0;
		paint.setTextSize(renderer.getLabelsTextSize());
		for (int i = 0; i < series.getItemCount(); i++) {
			float sweep = total == 0 ? 0 : (float) (series.getValue(i) / total * 360);
			paint.setColor(renderer.getSeriesRendererAt(i % renderer.getSeriesRendererCount()).getColor());
			canvas.drawArc(oval, start, sweep, true, paint);
			double middle = Math.toRadians(start + sweep / 2);
			float lx = (float) (cx + Math.cos(middle) * (radius + renderer.getLabelsTextSize()));
			float ly = (float) (cy + Math.sin(middle) * (radius + renderer.getLabelsTextSize()));
			paint.setColor(renderer.getLabelsColor());
			paint.setTextAlign(lx < cx ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(series.getCategory(i), lx, ly, paint);
			// The legend here shows names only; the library also draws each slice's colour as a
			// shape beside its name.
			if (renderer.isShowLegend()) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(series.getCategory(i), i * width / (float) series.getItemCount(),
						height - legend / 3, paint);
			}
			start += sweep;
		}
	}
}
