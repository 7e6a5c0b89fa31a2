/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Named values, one slice each in a pie. */
public class CategorySeries {

	private String title;
	private List<String> categories = new ArrayList<String>();
	private List<Double> values = new ArrayList<Double>();

	public CategorySeries(String title) {
		this.title = title;
	}

	public void add(String category, double value) {
		categories.add(category);
		values.add(value);
	}

	public int getItemCount() {
		return values.size();
	}

	public String getCategory(int index) {
		return categories.get(index);
	}

	public double getValue(int index) {
		return values.get(index);
	}
}
