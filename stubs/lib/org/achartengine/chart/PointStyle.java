/*
 * Stand-in for the chart library the app draws with (not served by any registry): only the
 * members the app calls, written for this project; the charts are drawn plainly.
 */
package org.achartengine.chart;

/** How the points of a line are marked. */
public enum PointStyle {
	/**
	 * Only CIRCLE here; the library has other styles too.
	 */
	CIRCLE
}
