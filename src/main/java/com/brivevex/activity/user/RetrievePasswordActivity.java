/*
 * Runs a two-panel password recovery by phone. The first panel takes a mobile number and requests
 * an SMS code, and the second sends the mobile number and the code to RetrievePasswordTask.
 * Replies come back through Handlers that dismiss the shared loading dialog and switch panels. A
 * Timer-driven 60-second cooldown in limitTime, shown on the button through the process Handler,
 * limits how often codes can be requested. An SMS receiver registered for the activity's lifetime
 * fills the code field from a matching message.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brivevex.R;
import com.brivevex.asynctask.user.GetMobileCodeTask;
import com.brivevex.asynctask.user.RetrievePasswordTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RetrievePasswordActivity extends Activity {
	private static final String tag = RetrievePasswordActivity.class.getName();
	/**
	 * Checks only the code's format before submitting; the mobile number is sent as typed and is
	 * not rechecked here.
	 */
	private View.OnClickListener submitRetrieve = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mobile = etMobile.getText().toString().trim();
			String confirmCode = etConfirmCode.getText().toString().trim();

			if (!SystemTools.isCode(confirmCode)) {
				SystemTools.showToast(RetrievePasswordActivity.this, R.string.toast_coce_invalid_format);
			} else {
				// Stored in progress so that retrieveHandler can dismiss it when the task replies.
				progress = SystemTools.createLoadingDialog(RetrievePasswordActivity.this);
				RetrievePasswordTask task = new RetrievePasswordTask(retrieveHandler, RetrievePasswordActivity.this);
				task.execute(mobile, confirmCode);
			}
		}
	};

	/**
	 * Handles RetrievePasswordTask's reply, which arrives as a BaseParse under the key "result".
	 */
	Handler retrieveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.dismiss();
			BaseParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				SystemTools.showToast(RetrievePasswordActivity.this, R.string.toast_retrieve_password_sucess);
				// On success the mobile number is saved as "username" in the GLOBALSP preferences,
				// and commit completes before the activity finishes.
				SharedPreferences preferences = getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("username", etMobile.getText().toString().trim());
				editor.commit();
				
				RetrievePasswordActivity.this.finish();
				break;
			case ApplicationTools.OPERATION_FAILURE:
				// On failure the server's message is shown and panel two stays visible, so the
				// code can be corrected and submitted again.
				SystemTools.showToast(RetrievePasswordActivity.this, result.getResultMsg());
				llStep1.setVisibility(View.GONE);
				llStep2.setVisibility(View.VISIBLE);
				break;
			default:
				// Any status other than success or failure goes to the shared error handler.
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), RetrievePasswordActivity.this);
				break;
			}
		}
	};
	/**
	 * Success of the code request replaces panel one with panel two.
	 */
	Handler codeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.dismiss();
			BaseParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				llStep1.setVisibility(View.GONE);
				llStep2.setVisibility(View.VISIBLE);
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), RetrievePasswordActivity.this);
				// Clears the cooldown so a new code can be requested at once; the timer's next
				// tick drops the count below 0 and stops it.
				limitTime = 0;
				break;
			}
		}
	};
	private EditText etMobile;
	private EditText etConfirmCode;
	private LinearLayout llStep1;
	private LinearLayout llStep2;
	private Button btStep1;
	/**
	 * Seconds remaining in the cooldown; 0 allows a new request. It is decremented by the Timer
	 * thread.
	 */
	private int limitTime = 0;
	private Dialog progress;
	private SMSReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrieve_password);
		etMobile = (EditText) findViewById(R.id.et_activity_retrieve_password_mobile);
		etConfirmCode = (EditText) findViewById(R.id.et_activity_retrieve_password_confirm_code);
		llStep1 = (LinearLayout) findViewById(R.id.ll_activity_retrieve_password_step1);
		llStep2 = (LinearLayout) findViewById(R.id.ll_activity_retrieve_password_step2);
		btStep1 = (Button) findViewById(R.id.bt_activity_retrieve_password_step1);
		btStep1.setOnClickListener(sendConfirmCode);
		findViewById(R.id.bt_activity_retrieve_password_submit).setOnClickListener(submitRetrieve);
		findViewById(R.id.iv_activity_retrieve_password_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RetrievePasswordActivity.this.finish();
			}
		});
		
		// Registered here and unregistered in onDestroy, so codes are filled in only while this
		// screen exists.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver = new SMSReceiver();
		registerReceiver(smsReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(smsReceiver);
		super.onDestroy();
	}

	// Fills in the 6-digit confirmation code from the service's SMS
	private class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// Each raw PDU is rebuilt into a message, and only bodies containing the
					// marker text are searched for their first six consecutive digits; a body with
					// "739105" yields "739105".
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					for (SmsMessage sm : messages) {
						String sms = sm.getMessageBody();
						Log.d(tag, "--" + sms.contains("示例平台"));
						if (sms.contains("示例平台")) {
							Pattern p = Pattern.compile("([0-9]{6})",Pattern.CASE_INSENSITIVE);
							Matcher m = p.matcher(sms);
							String code = "";
							if (m.find()) {
								code = m.group(1);
							}
							// No six-digit run leaves code empty, and the field is then not
							// touched.
							if (!("".equals(code))) {
								etConfirmCode.setText(code);
							}
						}
					}
				}
			}
		}
	}
	
	private View.OnClickListener sendConfirmCode = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemTools.isMobileNO(etMobile.getText().toString().trim())) {
				// While the cooldown runs, the toast reports the seconds left, for example 37s.
				if (limitTime > 0) {
					SystemTools.showToast(
							RetrievePasswordActivity.this,
							getResources().getString(R.string.toast_wait_time)
									+ limitTime + "s");
				} else {
					final Timer timer = new Timer();
					limitTime = 60;
					// The first tick runs immediately and then every second: 60 becomes 59 at
					// once, and the sixtieth tick reaches 0 and cancels the timer.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							limitTime--;
							if (limitTime <= 0) {
								timer.cancel();
							}
							process.sendEmptyMessage(0);
						}
					}, 0, 1000);
					progress = SystemTools.createLoadingDialog(RetrievePasswordActivity.this);
					GetMobileCodeTask task = new GetMobileCodeTask(codeHandler, RetrievePasswordActivity.this);
					// "2" is the request kind used by this screen; registration sends "1".
					task.execute(etMobile.getText().toString().trim(), "2");
				}
			} else {
				SystemTools.showToast(RetrievePasswordActivity.this, R.string.toast_mobile_invalid_format);
			}
		}
	};

	/**
	 * Updates the button on the main thread with the remaining seconds and restores the plain
	 * label when the count reaches 0.
	 */
	Handler process = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			btStep1.setText(getResources().getString(R.string.tip_get_confirm_code) + "(" + limitTime + "s)");
			if (limitTime <= 0) {
				btStep1.setText(getResources().getString(R.string.tip_get_confirm_code));
			}
		}
	};
}
