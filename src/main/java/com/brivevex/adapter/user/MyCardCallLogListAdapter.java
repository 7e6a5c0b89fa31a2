/*
 * Lists call log entries, one call_log_cell row each, with the in and end times and the calling
 * and called numbers. Every row shows the same head photo and sex icon, taken from
 * ApplicationTools.userProfile and not from the log entry. The photo comes from the shared
 * ApplicationTools.userBitmap when it is set. Otherwise a loading animation is started and the
 * picture path is queued on an ImageBatchUpdateTask.
 */
package com.brivevex.adapter.user;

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

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<CallLogInfo> callLogs;

	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);

	public MyCardCallLogListAdapter(Context context,
			ArrayList<CallLogInfo> callLogs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.callLogs = callLogs;
	}

	@Override
	public int getCount() {
		return callLogs == null ? 0 : callLogs.size();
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
	public View getView(int position, View oldView, ViewGroup parent) {
		CallLogInfo callLog = callLogs.get(position);
		// A fresh cell is inflated on each call, and the recycled view passed in as oldView is not
		// used.
		View convertView = inflater.inflate(R.layout.call_log_cell, null);
		ImageView iv_call_log_cell_head_photo = (ImageView) convertView
				.findViewById(R.id.iv_call_log_cell_head_photo);
		// An empty picture path means there is no photo, so default_user is shown and nothing is
		// queued for download.
		if (!ApplicationTools.userProfile.getSecHeadPicture().equals("")) {
			// A cached bitmap is reused directly, so no download is started for rows drawn after
			// it has been set.
			if (ApplicationTools.userBitmap != null) {
				iv_call_log_cell_head_photo
						.setImageBitmap(ApplicationTools.userBitmap);
			} else {
				// The loading animation is started before the picture is queued; the entry's call
				// end time goes in the last argument of addImageView.
				Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
						context, R.drawable.loading_animation);
				iv_call_log_cell_head_photo
						.startAnimation(hyperspaceJumpAnimation);
				imageUpdateTask.addImageView(
						ApplicationTools.userProfile.getSecHeadPicture(),
						iv_call_log_cell_head_photo, null,
						callLog.getCallEndTime());
			}

		} else {
			iv_call_log_cell_head_photo
					.setImageResource(R.drawable.default_user);
		}
		ImageView iv_call_log_cell_head_photo_sex = (ImageView) convertView
				.findViewById(R.id.iv_call_log_cell_head_photo_sex);
		// Sex "0" picks the female icon and "1" the male one; any other value leaves the image
		// that the layout set.
		if (ApplicationTools.userProfile.getSex().equals("0")) {
			iv_call_log_cell_head_photo_sex.setImageResource(R.drawable.userinfo_icon_female);
		} else if (ApplicationTools.userProfile.getSex().equals("1")) {
			iv_call_log_cell_head_photo_sex.setImageResource(R.drawable.userinfo_icon_male);
		}
		TextView tv_callintime = (TextView) convertView
				.findViewById(R.id.tv_call_log_cell_in_time);
		tv_callintime.setText(callLog.getCallInTime());
		TextView tv_callendtime = (TextView) convertView
				.findViewById(R.id.tv_call_log_cell_end_time);
		tv_callendtime.setText(callLog.getCallEndTime());
		TextView tv_callingno = (TextView) convertView
				.findViewById(R.id.tv_call_log_cell_calling_no);
		tv_callingno.setText(callLog.getCallingNo());
		TextView tv_calledno = (TextView) convertView
				.findViewById(R.id.tv_call_log_cell_called_no);
		tv_calledno.setText(callLog.getCalledNo());
		return convertView;
	}

	public void onClick(View v) {

	}

}
