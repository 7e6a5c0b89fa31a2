/*
 * Validates a login name and password, runs LoginTask, and on success restarts FriendService,
 * credits any energy bonus and moves on; a second path logs in anonymously with just a nickname.
 * goNextActivity and onBackPressed both branch on the fromInside extra: 1 means another screen
 * sent the user here, so this screen only finishes; otherwise login leads to
 * PublishLifeIndexActivity and back ends the process. The progress dialog is created in login and
 * dismissed in mHandler, so the handler expects login to have run first.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivevex.R;
import com.brivevex.asynctask.user.LoginTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.user.UserProfileParse;
import com.brivevex.service.FriendService;

/**
 * 
 * 登陆
 * 
 * 
 */
public class LoginActivity extends Activity {

	/**登录名或邮箱*/
	private EditText etLoginName;
	/**密码*/
	private EditText etPassword;
	/**dialog*/
	private Dialog progress;
	/** 
	 * handle message
	 * 
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progress.dismiss();
			// The result comes from LoginTask under the key result.
			UserProfileParse result = msg.getData().getParcelable("result");
			switch (result.getResultStatus()) {
				case ApplicationTools.OPERATION_SUCCESS:
					//启动好友服务
					Intent intent=new Intent(LoginActivity.this,FriendService.class);
					stopService(intent);
					startService(intent);
					// Navigation happens before the energy bonus is parsed, so a failure there
					// cannot block moving on.
					goNextActivity();
					
					//登录成功提示增加能量值
					try {
						// The bonus arrives as the string data.energy; "0", or no userProfile,
						// credits nothing. A missing key or a non-numeric value is caught and only
						// printed.
						String energy = result.getDataParser().getJSONObject("data").getString("energy");
						if(!"0".equals(energy) && ApplicationTools.userProfile != null){
							ApplicationTools.userProfile.setEnergyValue(ApplicationTools.userProfile.getEnergyValue() + Integer.parseInt(energy));
							SystemTools.showToast(LoginActivity.this, getResources().getString(R.string.toast_add_energy) + energy + getResources().getString(R.string.toast_num_energy));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					break;
				default:
					// Any other status goes to the shared error handler along with the server
					// message.
					ApplicationTools.handleError(result.getResultStatus(), result.getResultMsg(),
							LoginActivity.this);
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		try {
			etLoginName = (EditText) findViewById(R.id.et_activity_login_login_name);
			etPassword = (EditText) findViewById(R.id.et_activity_login_password);
			// 注册
			findViewById(R.id.bt_activity_login_register).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LoginActivity.this,
									RegisterActivity.class);
							startActivity(intent);
						}
					});
			// 找回密码
			findViewById(R.id.bt_activity_login_retrive_password)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(LoginActivity.this,
									RetrievePasswordActivity.class);
							startActivity(intent);
						}
					});

			findViewById(R.id.bt_activity_login_submit).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etLoginName.getWindowToken(), 0);
							imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
							login();
						}
					});
			findViewById(R.id.bt_activity_login_anonymity).setOnClickListener(anonymityLogin);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 获取
		SharedPreferences preferences = getSharedPreferences(ApplicationTools.GLOBALSP,
				LoginActivity.MODE_PRIVATE);
		// Runs on every return to this screen, so the saved values replace anything typed before
		// leaving. Only the password's hash is saved, so the password is typed again.
		etLoginName.setText(preferences.getString("username", ""));
		etPassword.setText("");
	}

	/**
	 * 
	 * 功能描述:登陆 <br/>
	 *
	 * <hr>
	 */
	public void login(){
		// Both values are trimmed, so surrounding spaces never reach validation or the task.
		String loginName = etLoginName.getText().toString().trim();
		String password = etPassword.getText().toString().trim();
		// Checks run in order and the first failure shows its toast: empty name, a name that is
		// neither an email nor a mobile number, empty password, then password format.
		if ("".equals(loginName)) {
			SystemTools.showToast(this, R.string.toast_loginname_null);
		} else if (!SystemTools.isEmail(loginName) && !SystemTools.isMobileNO(loginName)) {
			SystemTools.showToast(this, R.string.toast_loginname_invalid_format);
		} else if ("".equals(password)) {
			SystemTools.showToast(this, R.string.toast_password_null);
		} else if (!SystemTools.isPassword(password)) {
			SystemTools.showToast(this, R.string.toast_password_invalid_format);
		} else {
			progress = SystemTools.createLoadingDialog(this);
			// The dialog cannot be cancelled, so it stays until mHandler dismisses it.
			progress.setCancelable(false);
			LoginTask loginTask = new LoginTask(mHandler, this);
			loginTask.execute(loginName, password);
		}
	}
	/**
	 * 
	 * 功能描述:登陆成功后跳转页面 <br/>
	 *
	 * <hr>
	 */
	private void goNextActivity() {
		// A missing extra defaults to 0, the outer-entry case.
		int fromInside = getIntent().getIntExtra("fromInside", 0);
		if (fromInside == 1) {
			finish();
		} else {
			Intent backIntent = new Intent();
			backIntent.setClass(this, PublishLifeIndexActivity.class);
			startActivity(backIntent);
			finish();
		}
	}
	/**
	 * 
	 * 功能描述:点击返回 <br/>
	 *
	 * <hr>
	 */
	@Override
	public void onBackPressed() {
		int fromInside = getIntent().getIntExtra("fromInside", 0);
		if (fromInside == 1) {
			finish();
		} else {
			//停止好友服务
			Intent intent=new Intent(LoginActivity.this,FriendService.class);
			stopService(intent);
			// System.exit ends the whole process right after the friend service is asked to stop.
			System.exit(0);
		}
	}
	
	/**匿名登陆*/
	View.OnClickListener anonymityLogin = new View.OnClickListener() {
		

		@Override
		public void onClick(final View v) {
			SharedPreferences sp = getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
			AlertDialog.Builder builer = new AlertDialog.Builder(LoginActivity.this);
			final AlertDialog dialog = builer.create();
			dialog.setView(LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialog_nickname, null));
			dialog.show();
			// The dialog is sized after show to 90% of the display width and 40% of its height;
			// setContentView then replaces the view given to setView, so the views below are
			// looked up through the window.
			dialog.getWindow().setLayout((int)(LoginActivity.this.getWindowManager().getDefaultDisplay().getWidth()*0.9), (int)(LoginActivity.this.getWindowManager().getDefaultDisplay().getHeight()*0.4));
			dialog.getWindow().setContentView(R.layout.dialog_nickname);
			final EditText etInputNickname = (EditText)dialog.getWindow().findViewById(R.id.et_dialog_nickname_input_nickname);
			etInputNickname.setText(sp.getString("nickname", ""));
			//确认
			dialog.getWindow().findViewById(R.id.bt_dialog_nickname_submit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String nickname = etInputNickname.getText().toString().trim();
					// Rejected: empty, equal to the hint text, seven or more characters (so at
					// most six pass), or one fixed reserved name.
					if (nickname.equals("") || nickname.equals(getResources().getString(R.string.tip_input_nickname)) || nickname.length() >= 7 || nickname.equals("心理咨询师")) {
						SystemTools.showToast(LoginActivity.this, R.string.toast_nikename_invalid_format);
					}else {
						SharedPreferences lsp = LoginActivity.this.getSharedPreferences(ApplicationTools.GLOBALSP, Context.MODE_PRIVATE);
						SharedPreferences.Editor leditor = lsp.edit();
						leditor.putString("nickname", nickname);
						// The saved password is blanked, and commit writes synchronously before
						// the logout and navigation below.
						leditor.putString("password", "");
						leditor.commit();
						ApplicationTools.loginOut(LoginActivity.this);
						//停止好友服务
						Intent intent = new Intent(LoginActivity.this,FriendService.class);
						stopService(intent);
						dialog.dismiss();
						goNextActivity();
					}
				}
			});
			//取消
			dialog.getWindow().findViewById(R.id.bt_dialog_nickname_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	};
}
