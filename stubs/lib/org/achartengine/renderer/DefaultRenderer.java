/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** How a chart is drawn: its series renderers, labels, legend and background. */
public class DefaultRenderer {

	private List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
	private float labelsTextSize = 10;
	private int labelsColor = Color.LTGRAY;
	private int axesColor = Color.LTGRAY;
	private boolean showLegend = true;
	private boolean antialiasing = true;
	private boolean applyBackgroundColor = false;
	private int backgroundColor = Color.BLACK;

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		renderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return renderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return renderers.get(index);
	}

	public float getLabelsTextSize() {
		return labelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		this.labelsTextSize = size;
	}

	public int getLabelsColor() {
		return labelsColor;
	}

	public void setLabelsColor(int color) {
		this.labelsColor = color;
	}

	public int getAxesColor() {
		return axesColor;
	}

	public void setAxesColor(int color) {
		this.axesColor = color;
	}

	public boolean isShowLegend() {
		return showLegend;
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public boolean isAntialiasing() {
		return antialiasing;
	}

	public void setAntialiasing(boolean antialiasing) {
		this.antialiasing = antialiasing;
	}

	public boolean isApplyBackgroundColor() {
		return applyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		this.applyBackgroundColor = apply;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}

	/* This stand-in draws still charts: no panning, zooming or chart title. */

	public void setPanEnabled(boolean enabled) {
	}

	/**
	 * AChartEngine keeps this flag, with a getter, for its chart view's zooming; this stub ignores
	 * the argument, as it does in the pan, zoom-buttons and title-size setters.
	 */
	public void setZoomEnabled(boolean enabled) {
	}

	public void setZoomButtonsVisible(boolean visible) {
	}

	public void setChartTitleTextSize(float size) {
	}
}
