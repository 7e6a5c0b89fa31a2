/*
 * Binds a list of ConsultantInfo records to rows of a PullListView, inflating one consultant_cell
 * view per call to getView. Each row shows a photo queued on an ImageBatchUpdateTask, a gender
 * icon, a star rating, contact and price text, and buttons whose tags hold the row position so the
 * click handlers can find the consultant again. The call and more-time buttons appear only for a
 * cloud status of "3", and a fold strip toggles the extra details and scrolls the list back to
 * that row. cancelUpdateImage finishes the image task and resumeUpdateImage fetches one again
 * through getInstance.
 */
package com.brivevex.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.activity.ConsultantMoreTimeActivity;
import com.brivevex.asynctask.ImageBatchUpdateTask;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.ConsultantInfo;
import com.brivevex.redefine.PullListView;

import java.util.ArrayList;

public class ConsultantListAdapter extends BaseAdapter {

	private Context context;
	private static String tag = ConsultantListAdapter.class.getName();
	private LayoutInflater inflater;
	private ArrayList<ConsultantInfo> consultants;
	/**
	 * The list that holds these rows; the fold handler calls setSelection on it so a row that was
	 * just expanded or collapsed is scrolled into place.
	 */
	private PullListView mvList;
	/**
	 * Image loader for every row, built with head_loading shown while a photo downloads and
	 * head_fail shown when the download fails.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);

	public ConsultantListAdapter(Context context,
			ArrayList<ConsultantInfo> consultants, PullListView mvList) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.consultants = consultants;
		this.mvList = mvList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return (consultants == null) ? 0 : consultants.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Rows are not exposed through getItem; getView and the click handlers read consultants
		// directly by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ConsultantInfo consultant = consultants.get(position);
		// Each call inflates a new row rather than filling convertView, so every listener below is
		// bound to this row's own views.
		View consultantView = inflater.inflate(R.layout.consultant_cell, null);

		// 加载照片
		ImageView ivHeadPhoto = (ImageView) consultantView
				.findViewById(R.id.iv_consultant_cell_head_photo);
		String photoUrl = consultant.getThumbnailUrl();
		// The literal text "null" is handled like a missing URL, so such consultants get the
		// default_user picture without any download.
		if (photoUrl == null || photoUrl.equals("null") || photoUrl.equals("")) {
			ivHeadPhoto.setImageResource(R.drawable.default_user);
		} else {
			// The tag holds the URL last queued for this ImageView; the loading animation and a
			// download start only when it differs, so one view does not queue the same URL twice.
			if (ivHeadPhoto.getTag() == null
					|| !ivHeadPhoto.getTag().equals(photoUrl)) {
				// 动画
				Animation hyperspaceJumpAnimation = AnimationUtils
						.loadAnimation(context, R.drawable.loading_animation);
				ivHeadPhoto.startAnimation(hyperspaceJumpAnimation);
				// 多线程加载
				imageUpdateTask.addImageView(photoUrl, ivHeadPhoto,
						null, "");
				// 新增加tag，用以判断是否与上一次相同
				ivHeadPhoto.setTag(photoUrl);
			}
		}

		ImageView ivHeadPhotoSex = (ImageView) consultantView
				.findViewById(R.id.iv_consultant_cell_head_photo_sex);
		// "0" selects the female icon and "1" the male icon; any other value leaves the layout's
		// own image. getSex must not be null here, or equals throws.
		if (consultant.getSex().equals("0")) {
			ivHeadPhotoSex.setImageResource(R.drawable.userinfo_icon_female);
		} else {
			if (consultant.getSex().equals("1")) { // 0代表女,1代表男
				ivHeadPhotoSex.setImageResource(R.drawable.userinfo_icon_male);
			}
		}
		/* 星型码 */
		switch (consultant.getStar() == 0 ? 1 : consultant.getStar()) {
		case 5:
			((ImageView) consultantView
					.findViewById(R.id.iv_consultant_cell_xx5))
					.setImageResource(R.drawable.xingxing);
		case 4:
			((ImageView) consultantView
					.findViewById(R.id.iv_consultant_cell_xx4))
					.setImageResource(R.drawable.xingxing);
		case 3:
			((ImageView) consultantView
					.findViewById(R.id.iv_consultant_cell_xx3))
					.setImageResource(R.drawable.xingxing);
		case 2:
			((ImageView) consultantView
					.findViewById(R.id.iv_consultant_cell_xx2))
					.setImageResource(R.drawable.xingxing);
		case 1:
			((ImageView) consultantView
					.findViewById(R.id.iv_consultant_cell_xx1))
					.setImageResource(R.drawable.xingxing);
		}
		((TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_name)).setText(consultant
				.getName());
		((TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_level)).setText(consultant
				.getLevel());
		((TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_cloudtel))
				.setText(context.getResources().getString(
						R.string.tip_cloud_number)
						+ consultant.getCloudTel());

		Button btCloudStatus = (Button) consultantView
				.findViewById(R.id.bt_consultant_cel_cloud_status);
		Button btMoreTime = (Button) consultantView
				.findViewById(R.id.bt_consultant_cel_more_time);
		btMoreTime.setBackgroundResource(R.drawable.common_tag_blue);
		btCloudStatus.setTag(position);
		// Both buttons carry the row position so their listeners look the consultant up in the
		// list at click time. The price text built next multiplies
		// Integer.valueOf(getCloudPrice()) by 60 and puts it between tip_cloud_price and
		// tip_cloud_price_hour, so a price of 3 reads as 180.
		btMoreTime.setTag(position);

		((TextView) consultantView
				.findViewById(R.id.et_consultant_cell_clour_price))
				.setText(context.getResources().getString(
						R.string.tip_cloud_price)
						+ Integer.valueOf(consultant.getCloudPrice()) * 60
						+ context.getResources().getString(
								R.string.tip_cloud_price_hour));

		btMoreTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The position comes from the button's tag, and the consultant id is sent as a
				// string extra named consultantId.
				int position = (Integer) arg0.getTag();
				Intent intent = new Intent(context,
						ConsultantMoreTimeActivity.class);
				intent.putExtra("consultantId", ""
						+ consultants.get(position).getId());
				context.startActivity(intent);
			}
		});

		// Only a cloud status of "3" keeps the call and more-time buttons; any other status hides
		// them along with the price row.
		if (consultant.getCloudStatus().equals("3")) {
			if (consultant.getCurStatus().equals("1")) { // 1代表空闲状态
				btCloudStatus.setBackgroundResource(R.drawable.common_tag_green);
				// Only the free state gets a listener: the busy branch below paints the button red
				// and sets the busy text but binds no click.
				btCloudStatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// With a position tag the click opens the dialer through ACTION_DIAL with
						// a tel: URI of the consultant's cloud number, which lets the user confirm
						// before calling; without a tag it shows the not-free toast instead.
						if (arg0.getTag() == null) {
							SystemTools.showToast(context,
									R.string.toast_not_free_time);
						} else {
							int position = (Integer) arg0.getTag();
							Intent dialIntent = new Intent(Intent.ACTION_DIAL,
									Uri.parse("tel:"
											+ consultants.get(position)
													.getCloudTel()));
							context.startActivity(dialIntent);
						}
					}
				});
			} else {
				btCloudStatus.setBackgroundResource(R.drawable.common_tag_red);
				btCloudStatus.setText(context.getResources().getString(
						R.string.tip_busy_now));
			}
			btCloudStatus.setPadding(5, 5, 5, 5);
			btMoreTime.setPadding(5, 5, 5, 5);
		} else {
			((LinearLayout) consultantView
					.findViewById(R.id.ll_consultant_cell_cloud_price))
					.setVisibility(View.GONE);

			btCloudStatus.setVisibility(View.GONE);
			btMoreTime.setVisibility(View.GONE);
		}
		((TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_consulting_type))
				.setText(consultant.getConsultingType());
		final LinearLayout llMoreContent = (LinearLayout) consultantView
				.findViewById(R.id.ll_consultant_cell_more_content);
		((TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_consulting_speciality))
				.setText(consultant.getSpeciality());

		((TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_intro)).setText(consultant
				.getIntro());
		((TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_honor)).setText(consultant
				.getHonour());

		LinearLayout llFlex = (LinearLayout) consultantView
				.findViewById(R.id.ll_consultant_cell_flex);
		// The strip's tag is the row position, which the fold handler passes to setSelection.
		llFlex.setTag(position);
		final ImageView ivFlex = (ImageView) consultantView
				.findViewById(R.id.iv_consultant_cell_flex);
		final TextView tvFlex = (TextView) consultantView
				.findViewById(R.id.tv_consultant_cell_flex);
		llFlex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Each tap flips the extra content between shown and hidden, swapping the arrow
				// icon and label to match, then scrolls the list to this row.
				if (llMoreContent.getVisibility() == View.VISIBLE) {
					ivFlex.setImageResource(R.drawable.common_down);
					tvFlex.setText(context.getResources().getString(
							R.string.tip_open_more_content));
					llMoreContent.setVisibility(View.GONE);
				} else {
					ivFlex.setImageResource(R.drawable.common_up);
					tvFlex.setText(context.getResources().getString(
							R.string.tip_close_more_content));
					llMoreContent.setVisibility(View.VISIBLE);
				}
				mvList.setSelection((Integer) view.getTag());
			}
		});
		return consultantView;
	}

	// 退出多线程加载图片
	public void cancelUpdateImage() {
		// Stops the task held in imageUpdateTask; resumeUpdateImage replaces that field with a
		// task obtained again from getInstance.
		imageUpdateTask.Finish();
	}

	// 重新启动图片加载
	public void resumeUpdateImage(){
		// Uses the same loading and failure drawables as the field initialiser, so rows drawn
		// after resuming look as before.
		imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);
	}
}
