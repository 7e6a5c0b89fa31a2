/*
 * Lists call log entries as call_log_cell rows, one per CallLogInfo, each showing the call's in
 * and end times and the calling and called numbers. Every row shows the current user's head
 * picture and sex from ApplicationTools rather than anything from the log entry. A missing cached
 * picture is queued on the ImageBatchUpdateTask with the call end time.
 */
package com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.entity.user.CallLogInfo;

import java.util.ArrayList;

public class MyCardCallLogListAdapter extends BaseAdapter implements
		OnClickListener {
	private static String tag = MyCardCallLogListAdapter.class.getName();
	private ArrayList<CallLogInfo> callLogs;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Receives the head picture URL, the target ImageView and the call end time whenever the
	 * cached bitmap is missing.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);

	public MyCardCallLogListAdapter(Context context,
			ArrayList<CallLogInfo> callLogs) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.callLogs = callLogs;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return callLogs == null ? 0 : callLogs.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and fills it from the entry at position. getView is only
		// reached for positions below getCount, so the list is non-null here.
		final CallLogInfo log = callLogs.get(position);
		View view = inflater.inflate(R.layout.call_log_cell, null);
		ImageView ivHead = (ImageView) view
				.findViewById(R.id.iv_call_log_cell_head_photo);
		// An empty getSecHeadPicture() shows the default image. Otherwise the cached bitmap is used,
		// or the picture is loaded with the call end time as the third argument.
		if (!ApplicationTools.userProfile.getSecHeadPicture().equals("")) {
			if (ApplicationTools.userBitmap != null) {
				ivHead.setImageBitmap(ApplicationTools.userBitmap);
			} else {
				// 显示动画
				Animation loadingAnimation = AnimationUtils.loadAnimation(
						context, R.drawable.loading_animation);
				ivHead.startAnimation(loadingAnimation);
				// 懒加载
				imageUpdateTask.addImageView(
						ApplicationTools.userProfile.getSecHeadPicture(),
						ivHead, null, log.getCallEndTime());
			}
		} else {
			ivHead.setImageResource(R.drawable.default_user);
		}
		ImageView ivHeadsex = (ImageView) view
				.findViewById(R.id.iv_call_log_cell_head_photo_sex);
		// Sex is compared as a string here: "0" gives the female icon and "1" the male one, while
		// anything else leaves the layout image. A null sex throws.
		if (ApplicationTools.userProfile.getSex().equals("0")) {
			ivHeadsex.setImageResource(R.drawable.userinfo_icon_female);
		} else if (ApplicationTools.userProfile.getSex().equals("1")) {
			ivHeadsex.setImageResource(R.drawable.userinfo_icon_male);
		}
		TextView tv_callintime = (TextView) view
				.findViewById(R.id.tv_call_log_cell_in_time);
		tv_callintime.setText(log.getCallInTime());
		TextView tv_callendtime = (TextView) view
				.findViewById(R.id.tv_call_log_cell_end_time);
		tv_callendtime.setText(log.getCallEndTime());
		TextView tv_callingno = (TextView) view
				.findViewById(R.id.tv_call_log_cell_calling_no);
		tv_callingno.setText(log.getCallingNo());
		TextView tv_calledno = (TextView) view
				.findViewById(R.id.tv_call_log_cell_called_no);
		tv_calledno.setText(log.getCalledNo());
		// Colour value 0 is fully transparent ARGB, so whatever lies behind the row shows through.
		view.setBackgroundColor(0);
		return view;
	}

	@Override
	public void onClick(View arg0) {
	}
}
