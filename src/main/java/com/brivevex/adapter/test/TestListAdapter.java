/*
 * Renders a list of Test entries, one test_item row each, with a photo, a numbered title, a count
 * line and an indented description. Photos are queued on an ImageBatchUpdateTask obtained when the
 * adapter is built. cancelUpdateImage finishes that task and resumeUpdateImage obtains one again,
 * so a caller that pauses image loading calls them in that order.
 */
package com.brivevex.adapter.test;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.entity.test.Test;

import java.util.ArrayList;

public class TestListAdapter extends BaseAdapter implements OnClickListener {
	private static String tag = TestListAdapter.class.getName();

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<Test> testList;

	/**
	 * The loading image is head_loading and the fallback is default_user; resumeUpdateImage passes
	 * head_fail as the fallback instead.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.default_user, true);

	public TestListAdapter(Context context, ArrayList<Test> testList) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.testList = testList;
	}

	@Override
	public int getCount() {
		return testList == null ? 0 : testList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// The row is rebuilt from test_item on each call, and any recycled view passed in is
		// discarded.
		view = inflater.inflate(R.layout.test_item, null);
		Test test = testList.get(position);
		String picPath = test.getImage();
		ImageView iv_test_item_photo = (ImageView) view
				.findViewById(R.id.iv_test_item_photo);
		// The tag holds the path last queued for this ImageView, so a view already tagged with the
		// same path is not queued a second time.
		if (iv_test_item_photo.getTag() == null
				|| !iv_test_item_photo.getTag().equals(picPath)) {
			imageUpdateTask.addImageView(picPath, iv_test_item_photo, null, "");
			iv_test_item_photo.setTag(picPath);
		}
		TextView tv_test_item_title = (TextView) view
				.findViewById(R.id.tv_test_item_title);
		// Titles are 1-based: position 0 shows "1、" followed by the test name.
		tv_test_item_title.setText((position + 1) + "、" + test.getName());
		TextView tv_test_item_count = (TextView) view
				.findViewById(R.id.tv_test_item_count);
		Resources resources = context.getResources();
		tv_test_item_count.setText(resources
				.getString(R.string.tip_has_tested_account) + test.getCount());
		TextView tv_test_item_intro = (TextView) view
				.findViewById(R.id.tv_test_item_intro);
		// Eight leading spaces indent the first line of the description.
		String introStr = "        " + test.getDesc();
		tv_test_item_intro.setText(introStr);
		return view;
	}

	public void onClick(View v) {
	}

	public void cancelUpdateImage() {
		imageUpdateTask.Finish();
	}

	public void resumeUpdateImage() {
		imageUpdateTask = ImageBatchUpdateTask.getInstance(
				R.drawable.head_loading, R.drawable.head_fail, true);
	}

}
