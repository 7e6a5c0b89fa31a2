/*
 * Stand-in for the analytics service's client (not served by any registry): the calls the app
 * makes, doing nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}
}
