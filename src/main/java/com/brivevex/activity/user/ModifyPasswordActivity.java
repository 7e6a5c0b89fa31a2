/*
 * Lets the user change their password. The save button hides the keyboard and checks the three
 * fields. If they pass, it opens a loading dialog and starts ModifyPasswordTask with the old and
 * new password and mHandler. mHandler then closes that dialog and acts on the result status. On
 * success it stores the MD5 of the new password and closes the screen. On NO_LOGIN it sends the
 * user to LoginActivity, and on any other status it hands the result to
 * ApplicationTools.handleError. The dialog field is set in modifyPassword before the task starts,
 * and the handler relies on that order.
 */
package com.brivevex.activity.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.brivevex.common.MD5;
import com.brivevex.R;
import com.brivevex.asynctask.user.ModifyPasswordTask;
import com.brivevex.common.ApplicationTools;
import com.brivevex.common.SystemTools;
import com.brivevex.parse.BaseParse;

public class ModifyPasswordActivity extends Activity{
	private EditText etOldPassword;
	private EditText etNewPassword;
	private EditText etConfirmPassword;
	private Dialog dialog;
	
	/**
	 * 
	 * 处理修改密码返回数据的Handler
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The dialog was created in modifyPassword just before the task started, so it is
			// closed first, whatever the outcome.
			dialog.dismiss();
			//获取修改密码返回的数据信息
			Bundle mbundle = msg.getData();
			// The result is read back from the message Bundle under the key "result", and its
			// status picks one of three branches.
			BaseParse baseParse = mbundle.getParcelable("result");
			switch (baseParse.getResultStatus()) {
			case ApplicationTools.OPERATION_SUCCESS:
				// The hash goes into the app-wide GLOBALSP preferences under "password". The new
				// password is read again from its field and trimmed the same way as when it was
				// sent.
				SharedPreferences mShared = getSharedPreferences(ApplicationTools.GLOBALSP,Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mShared.edit();
				// only the password's hash is kept, as at login
		     	editor.putString("password", MD5.getMD5(etNewPassword.getText().toString().trim()));
		     	// commit() writes synchronously, so the stored hash is saved before the toast
		     	// appears and the screen finishes.
		     	editor.commit();  //提交
		     	SystemTools.showToast(ModifyPasswordActivity.this,R.string.toast_password_update_sucess);
		     	finish();
				break;
			case ApplicationTools.NO_LOGIN:
				Intent intent = new Intent(ModifyPasswordActivity.this,LoginActivity.class);
				// The same "fromInside" extra of 1 is set when MyCardActivity meets NO_LOGIN.
				intent.putExtra("fromInside", 1);
				startActivity(intent);
				finish();
				break;
			default:
				// Any other status keeps this screen open, and handleError gets the status code,
				// the server message and this activity.
				ApplicationTools.handleError(baseParse.getResultStatus(), baseParse.getResultMsg(), ModifyPasswordActivity.this);
			}
			super.handleMessage(msg);
		}
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		// An exception while binding views or listeners is printed and swallowed, so onCreate
		// still completes.
		try {
			etOldPassword = (EditText) findViewById(R.id.et_activity_modify_password_old_password);
			etNewPassword = (EditText) findViewById(R.id.et_activity_modify_password_new_password);
			etConfirmPassword = (EditText) findViewById(R.id.et_activity_modify_password_confirm_password);
			//保存键绑定事件
			findViewById(R.id.bt_activity_modify_password_save).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//先隐藏键盘
					InputMethodManager imm  = (InputMethodManager)ModifyPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etOldPassword.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(etNewPassword.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(etConfirmPassword.getWindowToken(), 0);
					//调用修改密码方法
					modifyPassword();
				}
			});
			//返回键绑定事件
			findViewById(R.id.iv_activity_modify_password_back).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 修改密码点击事件触发
	 */
	public void modifyPassword() {
		String oldPassword = etOldPassword.getText().toString().trim();
		String newPassword = etNewPassword.getText().toString().trim();
		String confirmPassword = etConfirmPassword.getText().toString().trim();
		// All three values must pass SystemTools.isPassword. The format check runs first, so if
		// only the confirm field is malformed, the format toast shows and not the mismatch toast.
		if (!SystemTools.isPassword(oldPassword) 
				|| !SystemTools.isPassword(newPassword)
				|| !SystemTools.isPassword(confirmPassword)){
			SystemTools.showToast(this,R.string.toast_password_invalid_format);	
		}
		else if(!newPassword.equals(confirmPassword)){
			SystemTools.showToast(this,R.string.toast_confirmpassword_invalid);	
		}
		else{
			//产生Loading对话框
			dialog = SystemTools.createLoadingDialog(this);
			//启动修改密码线程
			ModifyPasswordTask task = new ModifyPasswordTask(mHandler,this);
			// Only the old and new passwords are passed, in that order. The confirm value is
			// checked only on this screen.
			task.execute(oldPassword,newPassword);
		}
	}
}
