/*
 * Fills each row of a recharge history list. Every row shows the current user's head picture and
 * sex icon, both taken from ApplicationTools' shared state. It also shows a sentence built from
 * one ChargeInfo's money, order id and status, plus its creation time. Rows are read by position
 * straight from the list passed in, while getItem and getItemId carry no data.
 */
package com.brivevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * 卡充值记录适配器
 */
public class MyCardChargeListAdapter extends BaseAdapter implements View.OnClickListener{
	private static String tag = MyCardChargeListAdapter.class.getName();
	private Context context;
	private ArrayList<ChargeInfo> cardRecharges;
	private LayoutInflater inflater;
	/**
	 * One shared image loader from ImageBatchUpdateTask.getInstance, given the drawables for the
	 * loading and failed states; remote head pictures are queued on it.
	 */
	private ImageBatchUpdateTask imageUpdateTask = ImageBatchUpdateTask.getInstance(R.drawable.head_loading,
			R.drawable.head_fail, true);
	public MyCardChargeListAdapter(Context context,ArrayList<ChargeInfo> cardRecharges){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cardRecharges = cardRecharges;
	}
	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows no rows instead of failing.
		return cardRecharges==null?0:cardRecharges.size();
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
	public View getView(int position, View convertview, ViewGroup arg2) {
		final ChargeInfo cardRecharge = cardRecharges.get(position);
		// A new row is inflated on every call and convertview is not reused, so each row's views
		// start from the layout's defaults.
		convertview = inflater.inflate(R.layout.card_chargeinfo_cell, null);
		ImageView ivHead = (ImageView) convertview
				.findViewById(R.id.iv_card_chargeinfo_cell_head_photo);
		
		// Head picture order: a user bitmap already held wins; otherwise a non-empty second head
		// picture URL is loaded asynchronously while a loading animation plays; otherwise the
		// default avatar is set as background.
		if (ApplicationTools.userBitmap != null) {
			ivHead.setImageBitmap(ApplicationTools.userBitmap);
		} else if (!ApplicationTools.userProfile.getSecHeadPicture()
				.equals("")) {//异步加载

			Animation hyperspaceJumpAnimation = AnimationUtils
					.loadAnimation(context,
							R.drawable.loading_animation);
			ivHead.startAnimation(hyperspaceJumpAnimation);
			imageUpdateTask.addImageView(
					ApplicationTools.userProfile.getSecHeadPicture(),
					ivHead, null, "");
		} else {
			ivHead.setBackgroundResource(R.drawable.default_user);
		}

		ImageView ivHeadsex = (ImageView) convertview
				.findViewById(R.id.iv_card_chargeinfo_cell_head_photo_sex);

		// Sex code "0" shows the female icon and "1" the male icon; any other code leaves the icon
		// from the layout.
		if (ApplicationTools.userProfile.getSex().equals("0"))//women
		{
			ivHeadsex.setImageResource(R.drawable.userinfo_icon_female);
		} else if (ApplicationTools.userProfile.getSex().equals("1"))//men
		{
			ivHeadsex.setImageResource(R.drawable.userinfo_icon_male);
		} 
		
		TextView tvContent = (TextView)convertview.findViewById(R.id.tv_card_chargeinfo_cell_content);
		// The text alternates four resource strings with the values: info1 + money + info2 + order
		// id + info3 + status + info4.
		tvContent.setText(context.getResources().getString(R.string.tip_charge_info1)+cardRecharge.getOrderMoney()+
				context.getResources().getString(R.string.tip_charge_info2)+cardRecharge.getOrderId()+
				context.getResources().getString(R.string.tip_charge_info3)+cardRecharge.getOrderStatus()+
				context.getResources().getString(R.string.tip_charge_info4));
		TextView tvTime = (TextView)convertview.findViewById(R.id.tv_card_chargeinfo_cell_time);
		tvTime.setText(cardRecharge.getOrderCreateTime());
		
		// Color 0 is fully transparent, which clears any row background.
		convertview.setBackgroundColor(0);
		return convertview;
	}


	@Override
	public void onClick(View point) {
	}

}
