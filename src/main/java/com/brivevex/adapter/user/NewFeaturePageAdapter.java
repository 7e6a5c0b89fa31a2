/*
 * Pages the given views for the new-feature introduction by reusing EmotionPagerAdapter unchanged.
 */
package com.brivevex.adapter.user;

import android.view.View;

import com.brivevex.redefine.emotion.EmotionPagerAdapter;

import java.util.ArrayList;

/**
 * 新功能介绍页面
 */
public class NewFeaturePageAdapter extends EmotionPagerAdapter {

	public NewFeaturePageAdapter(ArrayList<View> pageViews) {
		super(pageViews);
	}
}
