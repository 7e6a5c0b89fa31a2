/*
 * Feeds one page of Emotion items to a grid, showing each item's id as a drawable resource in a
 * recycled emotion_item view; the delete key at the end of a page is shown the same way. The list
 * is held rather than copied, and item ids are simply positions.
 */
package com.brivevex.redefine.emotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivevex.R;
import com.brivevex.entity.Emotion;

import java.util.List;

/**
 * One page of emoticons in the grid.
 */
public class EmotionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<Emotion> emotions;

	public EmotionAdapter(Context context, List<Emotion> emotions) {
		this.inflater = LayoutInflater.from(context);
		this.emotions = emotions;
	}

	@Override
	public int getCount() {
		return emotions.size();
	}

	@Override
	public Object getItem(int position) {
		return emotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated only when no recycled one is given; a reused view just gets a new
		// picture.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.emotion_item, null);
		}
		ImageView face = (ImageView) convertView.findViewById(R.id.item_iv_face);
		face.setImageResource(emotions.get(position).getId());
		return convertView;
	}
}
