/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** The series of one XY chart, drawn in the order they were added. */
public class XYMultipleSeriesDataset {

	private List<XYSeries> series = new ArrayList<XYSeries>();

	public void addSeries(XYSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
