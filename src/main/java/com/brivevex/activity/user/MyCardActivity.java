/*
 * Shows the user's card on three tabs: base info, call log and charge records. onCreate loads the
 * card info at once through MyCardCardInfoTask. Choosing the call or charge tab starts that tab's
 * task each time it is picked. Each task gets its own Handler, and all three handlers share the
 * one dialog field and close it when their result arrives. They all branch on the result status
 * the same way: success fills the views, NO_LOGIN opens LoginActivity and finishes, and any other
 * status goes to ApplicationTools.handleError. onClick resets all three tab buttons, then
 * highlights the chosen one and switches which content view is visible.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevex.R;
import com.brivevex.adapter.user.MyCardCallLogListAdapter;
import com.brivevex.adapter.user.MyCardChargeListAdapter;
import com.brivevex.asynctask.user.MyCardCallLogsTask;
import com.brivevex.asynctask.user.MyCardCardInfoTask;
import com.brivevex.asynctask.user.MyCardChargeInfosTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.entity.user.CardInfo;
import com.brivevex.parse.user.MyCardCallLogParse;
import com.brivevex.parse.user.MyCardChargeParse;
import com.brivevex.parse.user.MyCardInfoParse;

/**
 * 显示我的卡信息界面的类
 *
 */
public class MyCardActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener{
	private TextView txtCardNo;
	private TextView txtStatus;
	private TextView txtPoints;
	private LinearLayout llMenuBase;
	private LinearLayout llMenuCall;
	private LinearLayout llMenuCharge;
	private ListView lvChargeList;
	private ListView lvCallList;
	private LinearLayout llBase;
	/**
	 * This field is reassigned just before each task starts. Each handler closes whatever dialog
	 * the field holds when its message arrives.
	 */
	Dialog dialog;
	/**
	 * Receives the card-info result started in onCreate and fills the card number, status and
	 * money fields on success.
	 */
	Handler baseHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			MyCardInfoParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
				case ApplicationTools.OPERATION_SUCCESS:
					CardInfo card = result.getCardInfo();
					txtCardNo.setText(card.getCardNo());
					txtStatus.setText(card.getCardStatus());
					// The money text is String.valueOf of the card money followed directly by the
					// tip_rmb string, with no separator.
					txtPoints.setText(String.valueOf(card.getCardMoney())+getResources().getString(R.string.tip_rmb));
					break;
				case ApplicationTools.NO_LOGIN:
					Intent intent = new Intent(MyCardActivity.this,LoginActivity.class);
					intent.putExtra("fromInside", 1);
					startActivity(intent);
					finish();
					break;
				default:
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), MyCardActivity.this);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Receives the call-log result. Each success sets a new adapter, which replaces whatever the
	 * list showed before.
	 */
	Handler logHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			MyCardCallLogParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
				case ApplicationTools.OPERATION_SUCCESS:
					lvCallList.setAdapter(new MyCardCallLogListAdapter(MyCardActivity.this,result.getCallLogs()));
					break;
				case ApplicationTools.NO_LOGIN:
					Intent intent = new Intent(MyCardActivity.this,LoginActivity.class);
					intent.putExtra("fromInside", 1);
					startActivity(intent);
					finish();
					break;
				default:
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), MyCardActivity.this);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Receives the charge-record result. Like logHandler, it sets a fresh adapter on every
	 * success.
	 */
	Handler chargeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			MyCardChargeParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
				case ApplicationTools.OPERATION_SUCCESS:
					lvChargeList.setAdapter(new MyCardChargeListAdapter(MyCardActivity.this,result.getChargeInfos()));
					break;
				case ApplicationTools.NO_LOGIN:
					Intent intent = new Intent(MyCardActivity.this,LoginActivity.class);
					intent.putExtra("fromInside", 1);
					startActivity(intent);
					finish();
					break;
				default:
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), MyCardActivity.this);
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycard);
		// The back icon and the card-password text share this activity's onClick with the three
		// tab buttons, and the switch on view id tells them apart.
		findViewById(R.id.iv_activity_mycard_back).setOnClickListener(this);
		findViewById(R.id.tv_activity_mycard_card_password).setOnClickListener(this);
		
		txtStatus = (TextView) findViewById(R.id.tv_activity_mycard_card_status);
		txtPoints = (TextView) findViewById(R.id.tv_activity_mycard_card_money);
		txtCardNo = (TextView) findViewById(R.id.tv_activity_mycard_card_no);
		llMenuBase = (LinearLayout) findViewById(R.id.ll_activity_mycard_menu_base);
		llMenuCall = (LinearLayout) findViewById(R.id.ll_activity_mycard_menu_call);
		llMenuCharge = (LinearLayout) findViewById(R.id.ll_activity_mycard_menu_charge);
		llMenuCharge.setOnClickListener(this);
		llMenuBase.setOnClickListener(this);
		llMenuCall.setOnClickListener(this);
		lvChargeList = (ListView) findViewById(R.id.lv_activity_mycard_charge_list);
		lvCallList = (ListView) findViewById(R.id.lv_activity_mycard_call_list);
		llBase = (LinearLayout) findViewById(R.id.ll_activity_mycard_base);
		//产生Loading对话框
		dialog = SystemTools.createLoadingDialog(this);
		//查看我的卡信息
		new MyCardCardInfoTask(baseHandler,this).execute();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}

	@Override
	public void onClick(View v) {
		// Every click first resets all three tabs to blue with white text, and the matching case
		// then highlights one. Even the back click resets them before finish.
		llMenuCharge.setBackgroundResource(R.drawable.common_button_big_blue);
		llMenuBase.setBackgroundResource(R.drawable.common_button_big_blue);
		llMenuCall.setBackgroundResource(R.drawable.common_button_big_blue);
		((TextView)llMenuBase.findViewById(R.id.tv_activity_mycard_menu_base_text)).setTextColor(getResources().getColor(R.color.app_font_white));
		((TextView)llMenuCall.findViewById(R.id.tv_activity_mycard_menu_call_text)).setTextColor(getResources().getColor(R.color.app_font_white));
		((TextView)llMenuCharge.findViewById(R.id.tv_activity_mycard_menu_charge_text)).setTextColor(getResources().getColor(R.color.app_font_white));
		Intent intent = null;
		switch (v.getId()) {
		case R.id.iv_activity_mycard_back:
			finish();
			break;
		// The base tab only switches views and does not reload. Card info is fetched once, in
		// onCreate.
		case R.id.ll_activity_mycard_menu_base:
			llMenuBase.setBackgroundResource(R.drawable.common_button_big_white);
			((TextView)llMenuBase.findViewById(R.id.tv_activity_mycard_menu_base_text)).setTextColor(getResources().getColor(R.color.app_font_black));
			
			lvChargeList.setVisibility(View.GONE);
			lvCallList.setVisibility(View.GONE);
			llBase.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_activity_mycard_menu_call:
			llMenuCall.setBackgroundResource(R.drawable.common_button_big_white);
			((TextView)llMenuCall.findViewById(R.id.tv_activity_mycard_menu_call_text)).setTextColor(getResources().getColor(R.color.app_font_black));
			
			// The call list is shown at once, but its contents are fetched again every time this
			// tab is picked.
			lvCallList.setVisibility(View.VISIBLE);
			llBase.setVisibility(View.GONE);
			lvChargeList.setVisibility(View.GONE);
			
			//产生Loading对话框
			dialog = SystemTools.createLoadingDialog(this);
			//查看通话记录
			new MyCardCallLogsTask(logHandler,this).execute();
			break;
		case R.id.ll_activity_mycard_menu_charge:
			llMenuCharge.setBackgroundResource(R.drawable.common_button_big_white);
			((TextView)llMenuCharge.findViewById(R.id.tv_activity_mycard_menu_charge_text)).setTextColor(getResources().getColor(R.color.app_font_black));
			
			// Like the call tab, this shows the charge list first and then starts a new fetch on
			// every selection.
			lvChargeList.setVisibility(View.VISIBLE);
			llBase.setVisibility(View.GONE);
			lvCallList.setVisibility(View.GONE);
			//产生Loading对话框
			dialog = SystemTools.createLoadingDialog(this);
			//查看充值信息
			new MyCardChargeInfosTask(chargeHandler,this).execute();
			break;
		// This highlights the base tab and opens ModifyCardPasswordActivity, but it leaves the
		// content views as they are.
		case R.id.tv_activity_mycard_card_password:
			llMenuBase.setBackgroundResource(R.drawable.common_button_big_white);
			((TextView)llMenuBase.findViewById(R.id.tv_activity_mycard_menu_base_text)).setTextColor(getResources().getColor(R.color.app_font_black));
			intent = new Intent(MyCardActivity.this,ModifyCardPasswordActivity.class);
			startActivity(intent);
			break;
		}
	}
}
