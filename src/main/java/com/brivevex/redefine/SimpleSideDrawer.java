/*
 * Moves the activity's content view into a FrameLayout above a hidden menu container and slides
 * the content sideways to uncover the menu. The constructor must run after the activity has its
 * content, since it takes whatever is the decor view's first child. setLeftBehindContentView must
 * add the menu before openLeftSide, which measures that first menu child.
 */
package com.brivevex.redefine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A menu behind the activity's content: the content slides right to show it and back to hide
 * it. The menu stays inside the activity's window, so Activity.findViewById finds its views.
 */
public class SimpleSideDrawer extends FrameLayout {

	/* the drawer's duration of a slide, in ms */
	private static final int SLIDE_MS = 250;

	private LinearLayout behind;
	private View above;
	private boolean opened = false;

	public SimpleSideDrawer(Activity activity) {
		super(activity);
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		above = decor.getChildAt(0);
		// The content is removed first because a view that has a parent cannot be added to another
		// one. It is added last so the FrameLayout draws it above the menu.
		decor.removeView(above);
		behind = new LinearLayout(activity);
		behind.setVisibility(View.INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		addView(above);
		decor.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View setLeftBehindContentView(int layoutId) {
		View menu = LayoutInflater.from(getContext()).inflate(layoutId, behind,
				false);
		behind.addView(menu);
		return menu;
	}

	public void openLeftSide() {
		opened = true;
		behind.setVisibility(View.VISIBLE);
		int width = behind.getChildAt(0).getWidth();
		// Before the first layout the menu's width is 0, so the width from its layout params is
		// used instead.
		if (width == 0) {
			width = behind.getChildAt(0).getLayoutParams().width;
		}
		above.animate().translationX(width).setDuration(SLIDE_MS);
	}

	private void closeLeftSide() {
		opened = false;
		above.animate().translationX(0).setDuration(SLIDE_MS)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// Skips hiding the menu if the drawer was reopened while this slide was
						// running.
						if (!opened) {
							behind.setVisibility(View.INVISIBLE);
						}
					}
				});
	}

	public void toggleLeftDrawer() {
		if (opened) {
			closeLeftSide();
		} else {
			openLeftSide();
		}
	}
}
