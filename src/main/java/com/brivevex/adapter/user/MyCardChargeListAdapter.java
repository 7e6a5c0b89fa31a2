/*
 * Lists recharge orders, one card_chargeinfo_cell row each, showing a sentence built from the
 * order's money, id and status, plus its creation time. As in the call log list, every row shows
 * the head photo and sex icon of ApplicationTools.userProfile and not of the order. The photo
 * comes from ApplicationTools.userBitmap when set. Otherwise it is queued for download on an
 * ImageBatchUpdateTask, or falls back to default_user when the picture path is empty.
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
import com.brivevex.entity.user.ChargeInfo;

import java.util.ArrayList;

public class MyCardChargeListAdapter extends BaseAdapter implements
		OnClickListener {
	private static String tag = MyCardChargeListAdapter.class.getName();

	private Context context;

	private LayoutInflater inflater;

	private ArrayList<ChargeInfo> cardRecharges;

	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask
			.getInstance(R.drawable.head_loading, R.drawable.head_fail, true);

	public MyCardChargeListAdapter(Context context,
			ArrayList<ChargeInfo> cardRecharges) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cardRecharges = cardRecharges;
	}

	@Override
	public int getCount() {
		return cardRecharges == null ? 0 : cardRecharges.size();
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
		ChargeInfo cardRecharge = cardRecharges.get(position);
		// Each call inflates a new cell, and oldView is not reused.
		View convertView = inflater.inflate(R.layout.card_chargeinfo_cell,
				null);
		ImageView iv_card_chargeinfo_cell_head_photo = (ImageView) convertView
				.findViewById(R.id.iv_card_chargeinfo_cell_head_photo);
		// The cached bitmap is checked before the picture path, so it is shown even when the path
		// is empty; the call log adapter checks the path first.
		if (ApplicationTools.userBitmap != null) {
			iv_card_chargeinfo_cell_head_photo
					.setImageBitmap(ApplicationTools.userBitmap);
		} else if(!ApplicationTools.userProfile.getSecHeadPicture().equals("")){
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
				context, R.drawable.loading_animation);
		iv_card_chargeinfo_cell_head_photo
				.startAnimation(hyperspaceJumpAnimation);
		imageUpdateTask.addImageView(
				ApplicationTools.userProfile.getSecHeadPicture(),
				iv_card_chargeinfo_cell_head_photo, null,"");
	} else {
		// This fallback sets the background and not the image source, so the ImageView's
		// foreground drawable stays as the layout set it.
		iv_card_chargeinfo_cell_head_photo.setBackgroundResource(R.drawable.default_user);
	}
		ImageView iv_card_chargeinfo_cell_head_photo_sex = (ImageView) convertView
				.findViewById(R.id.iv_card_chargeinfo_cell_head_photo_sex);
		// Uses the same sex mapping as the call log cells: "0" is female, "1" is male, and other
		// values leave the icon unchanged.
		if (ApplicationTools.userProfile.getSex().equals("0")) {
			iv_card_chargeinfo_cell_head_photo_sex.setImageResource(R.drawable.userinfo_icon_female);
		} else if (ApplicationTools.userProfile.getSex().equals("1")) {
			iv_card_chargeinfo_cell_head_photo_sex.setImageResource(R.drawable.userinfo_icon_male);
		}
		TextView tv_card_chargeinfo_cell_content = (TextView) convertView
				.findViewById(R.id.tv_card_chargeinfo_cell_content);
		// Four string resources wrap the three order fields in this order: info1, money, info2,
		// id, info3, status, info4.
		tv_card_chargeinfo_cell_content.setText(context.getResources()
				.getString(R.string.tip_charge_info1)
				+ cardRecharge.getOrderMoney()
				+ context.getResources().getString(R.string.tip_charge_info2)
				+ cardRecharge.getOrderId()
				+ context.getResources().getString(R.string.tip_charge_info3)
				+ cardRecharge.getOrderStatus()
				+ context.getResources().getString(R.string.tip_charge_info4));
		TextView tv_card_chargeinfo_cell_time = (TextView) convertView
				.findViewById(R.id.tv_card_chargeinfo_cell_time);
		tv_card_chargeinfo_cell_time.setText(cardRecharge.getOrderCreateTime());
		return convertView;
	}

	public void onClick(View v) {

	}

}
