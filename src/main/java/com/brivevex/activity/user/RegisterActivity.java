/*
 * Runs a three-panel phone registration. The first panel takes a mobile number and requests an SMS
 * code, the second takes the code, and the third takes an account and password and submits
 * everything. Click listeners check input and start background tasks that report back through the
 * codeHandler and regHandler Handlers. These dismiss the shared loading dialog and switch which
 * panel is visible. A java.util.Timer counts limitTime down from 60 once a second and posts to the
 * process Handler, so the button label changes on the UI thread, and an SMS receiver living from
 * onCreate to onDestroy fills the code field.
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
import com.brivevex.asynctask.user.RegisterTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class RegisterActivity extends Activity {

	private static final String tag = RegisterActivity.class.getName();
	/**
	 * Final step: checks account, password and confirmation locally in that order and shows only
	 * the first failing message; the mobile number and code are sent as typed and are not
	 * rechecked here.
	 */
	private View.OnClickListener submitRegister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mobile = etMobile.getText().toString().trim();
			String confirmCode = etConfirmCode.getText().toString().trim();
			String account = etNewAccount.getText().toString().trim();
			String newPassword = etNewPassword.getText().toString().trim();
			String confirmPassword = etConfirmPassword.getText().toString().trim();

			if (!SystemTools.isAccount(account)) {
				SystemTools.showToast(RegisterActivity.this, R.string.toast_account_invalid_format);
			} else if (!SystemTools.isPassword(newPassword)) {
				SystemTools.showToast(RegisterActivity.this, R.string.toast_password_invalid_format);
			} else if (!newPassword.equals(confirmPassword)) {
				SystemTools.showToast(RegisterActivity.this, R.string.toast_confirmpassword_invalid);
			} else {
				// Kept in progress so that regHandler can dismiss this dialog when the task
				// reports back.
				progress = SystemTools.createLoadingDialog(RegisterActivity.this);
				RegisterTask task = new RegisterTask(regHandler, RegisterActivity.this);
				task.execute(mobile, account, newPassword, confirmCode);
			}
		}
	};

	/**
	 * Receives RegisterTask's outcome as a parcelable BaseParse stored under the key "result" and
	 * branches on its status.
	 */
	Handler regHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog was opened by the click that started the task, so it is closed first
			// whatever the outcome.
			progress.dismiss();
			BaseParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				SystemTools.showToast(RegisterActivity.this, R.string.toast_register_sucess);
				// On success the mobile number, not the chosen account, is saved as "username" in
				// the GLOBALSP preferences; commit writes it synchronously before the activity
				// finishes.
				SharedPreferences preferences = getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("username", etMobile.getText().toString().trim());
				editor.commit();
				
				RegisterActivity.this.finish();
				break;
			case ApplicationTools.OPERATION_FAILURE:
				SystemTools.showToast(RegisterActivity.this, result.getResultMsg());
				// Starts empty so that, if the reply has no readable "code", none of the
				// comparisons below match and the panels stay as they are.
				String regInvalidId = "";
				try {
					regInvalidId = result.getDataParser().getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Server codes 4, 3 and 7 send the user back to the first panel to start again
				// from the mobile number; any other failure code leaves the current panel shown.
				if (regInvalidId.equals("4") || regInvalidId.equals("3") || regInvalidId.equals("7")) {
					llStep1.setVisibility(View.VISIBLE);
					llStep2.setVisibility(View.GONE);
					llStep3.setVisibility(View.GONE);
				}
				break;
			default:
				// Statuses other than success and failure go to the shared error handler.
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), RegisterActivity.this);
				break;
			}
		}
	};
	/**
	 * Receives GetMobileCodeTask's outcome; success moves the user from panel one to panel two.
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
				llStep3.setVisibility(View.GONE);
				break;
			default:
				ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(), RegisterActivity.this);
				// Resetting the cooldown lets the user retry at once; the running timer's next
				// tick takes limitTime to -1, cancels itself and restores the plain button label.
				limitTime = 0;
				break;
			}
		}
	};
	private EditText etMobile;
	private EditText etConfirmCode;
	private EditText etNewAccount;
	private EditText etNewPassword;
	private EditText etConfirmPassword;
	private LinearLayout llStep1;
	private LinearLayout llStep2;
	private LinearLayout llStep3;
	private Button btStep1;
	/**
	 * Seconds left before another code may be requested; 0 means no cooldown. It is decremented on
	 * the Timer thread and read by the click handler and by process.
	 */
	private int limitTime = 0;
	/**
	 * Loading dialog shared by both requests; each handler dismisses whichever dialog was created
	 * last.
	 */
	private Dialog progress;
	private SMSReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		etMobile = (EditText) findViewById(R.id.et_activity_register_mobile);
		etConfirmCode = (EditText) findViewById(R.id.et_activity_register_confirm_code);
		etNewAccount = (EditText) findViewById(R.id.et_activity_register_user_account);
		etNewPassword = (EditText) findViewById(R.id.et_activity_register_new_password);
		etConfirmPassword = (EditText) findViewById(R.id.et_activity_register_confirm_password);
		llStep1 = (LinearLayout) findViewById(R.id.ll_activity_register_step1);
		llStep2 = (LinearLayout) findViewById(R.id.ll_activity_register_step2);
		llStep3 = (LinearLayout) findViewById(R.id.ll_activity_register_step3);
		// Kept as a field because process rewrites its label on every timer tick.
		btStep1 = (Button) findViewById(R.id.bt_activity_register_step1);
		btStep1.setOnClickListener(sendConfirmCode);
		findViewById(R.id.bt_activity_register_submit).setOnClickListener(submitRegister);
		// Step two checks only the code's format; the code itself is sent with the final
		// submission.
		findViewById(R.id.bt_activity_register_step2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (SystemTools.isCode(etConfirmCode.getText().toString().trim())) {
					llStep1.setVisibility(View.GONE);
					llStep2.setVisibility(View.GONE);
					llStep3.setVisibility(View.VISIBLE);
				} else {
					SystemTools.showToast(RegisterActivity.this, R.string.toast_coce_invalid_format);
				}
				
			}
		});
		findViewById(R.id.iv_activity_register_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		// Listens for incoming SMS so the code can be filled in without typing.
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		smsReceiver = new SMSReceiver();
		registerReceiver(smsReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate; leaving it registered would leak the receiver
		// after the activity is gone.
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
					// Each entry of "pdus" is one raw SMS PDU as a byte array, and one broadcast
					// can carry several of them.
					Object[] pdus = (Object[]) bundle.get("pdus");
					SmsMessage[] messages = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}
					for (SmsMessage sm : messages) {
						String sms = sm.getMessageBody();
						Log.d(tag, "--" + sms.contains("示例平台"));
						// Only messages containing the fixed marker text are searched, so
						// unrelated SMS do not overwrite the field.
						if (sms.contains("示例平台")) {
							// Takes the first run of six digits: for a body containing "4821937",
							// find returns "482193".
							Pattern p = Pattern.compile("([0-9]{6})",Pattern.CASE_INSENSITIVE);
							Matcher m = p.matcher(sms);
							String code = "";
							if (m.find()) {
								code = m.group(1);
							}
							// An empty code means no six-digit run was found, so the field is left
							// unchanged.
							if (!("".equals(code))) {
								etConfirmCode.setText(code);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Step one: checks the mobile format, then either reports the remaining cooldown or starts a
	 * 60-second cooldown and requests a code.
	 */
	private View.OnClickListener sendConfirmCode = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (SystemTools.isMobileNO(etMobile.getText().toString().trim())) {
				if (limitTime > 0) {
					SystemTools.showToast(
							RegisterActivity.this,
							getResources().getString(R.string.toast_wait_time)
									+ limitTime + "s");
				} else {
					final Timer timer = new Timer();
					limitTime = 60;
					// Delay 0 and period 1000 ms mean the first tick runs at once, so the label
					// shows 59s right away and reaches 0 on the sixtieth tick, about 59 seconds
					// later.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							limitTime--;
							if (limitTime <= 0) {
								// Cancelling inside run stops later ticks, but this tick still
								// posts so that process can restore the plain label.
								timer.cancel();
							}
							process.sendEmptyMessage(0);
						}
					}, 0, 1000);
					progress = SystemTools.createLoadingDialog(RegisterActivity.this);
					GetMobileCodeTask task = new GetMobileCodeTask(codeHandler, RegisterActivity.this);
					// "1" is the request kind sent by this screen; the password recovery screen
					// sends "2" instead.
					task.execute(etMobile.getText().toString().trim(), "1");
				}
			} else {
				SystemTools.showToast(RegisterActivity.this, R.string.toast_mobile_invalid_format);
			}
		}
	};

	/**
	 * Runs on the main thread because the Timer thread cannot touch views; it shows the label with
	 * the seconds left, such as "(42s)", and the bare label once the count reaches 0 or below.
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
